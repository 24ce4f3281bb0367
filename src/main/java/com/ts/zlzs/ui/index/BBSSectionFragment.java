/*
 * Shows one forum board from the shared app.messageCache list, chosen by a section index that the
 * constructor stores in the fragment arguments and initVariable reads back. setViews binds a
 * BbsAdapter to the board's post list and shows today's new-thread count as highlighted HTML. When
 * the cached board has no posts yet, onCreateView or setUserVisibleHint posts the board's fid
 * once, guarded by loadingFlags[0]. onSuccessData then replaces the cached board with the first
 * element of the returned JSON array and keeps the old name.
 */
package com.ts.zlzs.ui.index;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.views.NOScrollListView;
import com.ixvivel.http.HttpClient;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.bean.forum.ForumBoard;
import com.ts.zlzs.content.adapter.BbsAdapter;
import com.ts.zlzs.ui.ActivityNavigator;

/**
 * 首页帖子板块
 */
public class BBSSectionFragment extends BaseFragment {

    private NOScrollListView listView;
    private BbsAdapter adapter;
    private TextView numText;

    /**
     * The index is kept both in the field and in the arguments Bundle, so a fragment recreated
     * through the empty constructor gets the same index back in initVariable.
     */
    @SuppressLint("ValidFragment")
    public BBSSectionFragment(int index) {
        this.sectionIndex = index;
        Bundle args = new Bundle();
        args.putInt("index", index);
        setArguments(args);
    }

    /**
     * Used when the framework recreates the fragment; the index then comes only from the
     * arguments.
     */
    public BBSSectionFragment() {
    }

    /**
     * Rebinds this fragment to another cached board. Nothing changes, sectionIndex included, when
     * the index is past the cache size, when the board or its list is null, or when the views and
     * adapter are not built yet.
     */
    public void setData(int index) {
        if (app.messageCache.size() > index) {
            final ForumBoard board = app.messageCache.get(index);
            if (board != null && board.getList() != null && adapter != null && rootView != null && listView != null) {
                sectionIndex = index;
                adapter.setData(board.getList());
                if (numText != null) {
                    if (board != null)
                        numText.setText(Html.fromHtml(String.format("(今日最新：<font color=\"#ff5c5c\">%s</font>)", board.newthread == null ? "0" : board.newthread)));
                }
            }
        }
    }

    private View rootView;
    private int sectionIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the shell view first; setContentLayout and setViews must follow
        // so rootView is set before their findViewById calls.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.frag_index_bbsssection);
        setViews();
        final ForumBoard board = app.messageCache.get(sectionIndex);

        // Fetches only while the flag is clear and the cached board has a null or empty list;
        // request code 0 sends the reply to onSuccessData.
        if (!loadingFlags[0] && board != null && (board.list == null || board.list.size() == 0)) {
            loadingFlags[0] = true;
            HttpParams params = new HttpParams();
            params.put("fids", board.fid);
            HttpClient.post("https://iapp.example/zlzs/v9/forum/attention_data", params, 0, this);
        }

        return rootView;
    }

    @Override
    protected void initVariable() {
        if (getArguments() != null) {
            // Restores the index written by the one-argument constructor.
            sectionIndex = getArguments().getInt("index");
        }
    }

    @Override
    protected void initViews() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        listView = (NOScrollListView) rootView.findViewById(R.id.frag_bbs_listview);
        numText = (TextView) rootView.findViewById(R.id.frag_bbs_tv_bbs_num);

        final ForumBoard board = app.messageCache.get(sectionIndex);
        if (board == null) {
            Logger.e("BBSSectionFragment的Data空了");
            return;
        }

        adapter = new BbsAdapter(activity, board.getList(), app);
        listView.setAdapter(adapter);
        numText.setText(Html.fromHtml((String.format("(今日最新：<font color=\"#ff5c5c\">%s</font>)", board.newthread == null ? "0" : board.newthread))));

        rootView.findViewById(R.id.frag_bbs_goto_bbs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Boards with getFixed() == 1 open a details list that also gets the board name;
                // all others open the ordinary list by fid. The board used is the one captured
                // when setViews ran.
                if (board.getFixed() == 1) {
                    ActivityNavigator.toBBSListOtherDetailsActivity(activity, board.fid, board.getName());
                } else {
                    ActivityNavigator.toBBSList(activity, board.fid);
                }

            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility hints can arrive before the view exists, so loading waits until getView() is
        // non-null; the size check keeps get within the cache.
        if (getView() != null) {
            if (sectionIndex < app.messageCache.size()) {
                final ForumBoard board = app.messageCache.get(sectionIndex);

                if (!loadingFlags[0] && isVisibleToUser && board != null && (board.list == null || board.list.size() == 0)) {
                    loadingFlags[0] = true;
                    HttpParams params = new HttpParams();
                    params.put("fids", board.fid);
                    HttpClient.post("https://iapp.example/zlzs/v9/forum/attention_data", params, 0, this);
                }
            }
        }
    }


    @Override
    protected void onSuccessData(int requestCode, String data) {
        super.onSuccessData(requestCode, data);
        try {
            JSONArray array = JSONArray.parseArray(data);
            // The reply replaces the whole cached board, so the earlier name is saved here and
            // written back after the swap, and getTitle keeps returning it.
            String oldName = app.messageCache.get(sectionIndex).name;
            app.messageCache.set(sectionIndex, JSONObject.parseObject(array.getJSONObject(0).toJSONString(), ForumBoard.class));
            adapter.setData(app.messageCache.get(sectionIndex).getList());
            app.messageCache.get(sectionIndex).name = oldName;

            // The count text changes only when the reply carries newthread; otherwise the earlier
            // text stays.
            if (numText != null)
                if (app.messageCache.get(sectionIndex).newthread != null) {
                    numText.setText(Html.fromHtml((String.format("(今日最新：<font color=\"#ff5c5c\">%s</font>)", app.messageCache.get(sectionIndex).newthread == null ? "0" : app.messageCache.get(sectionIndex).newthread))));
                }
        } catch (Exception e) {
        }
    }

    public String getTitle() {
        // Falls back to a fixed label when the index is not inside the cache, e.g. index 3 with
        // only 3 cached boards.
        return app.messageCache.size() <= sectionIndex ? "版块" : app.messageCache.get(sectionIndex).name;
    }

}
