/*
 * Lists the topics the signed-in user has replied to, loaded 20 at a time from the myreply
 * endpoint into a pull-to-refresh list view. The page field tracks the current page: onRefresh and
 * the retry button reset it to 1, onLoadMore moves it forward, and loadReplies posts that page
 * under request code 3. onSuccessData clears the replies list on page 1, appends the new rows and
 * decides whether more pages can load. The two error handlers either step page back or show the
 * status panel, and tapping a row opens the reply details for that topic.
 */
package com.ts.zlzs.ui.offline;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Response;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.offline.adapter.MyReplyAdapter;
import com.ts.zlzs.model2.TopicSummary;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

public class OfflineMyReplyFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullableViewListener {

    private JKYRefreshListView listView;
    private MyReplyAdapter replyAdapter;

    private LinearLayout statusLayout;
    private TextView statusMessage;
    private TextView retryButton;
    private ImageView refreshIcon;

    /**
     * The one list the adapter shows; page 1 clears its contents in place and later pages append
     * to it.
     */
    private List<TopicSummary> replies = new ArrayList<>();
    /**
     * Holds only the latest page, which is used to judge whether more pages exist.
     */
    private List<TopicSummary> newReplies = new ArrayList<>();
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.frag_offline_advisory_department_layout);
        setViews();
        return rootView;
    }

    @Override
    protected void initVariable() {
        replyAdapter = new MyReplyAdapter(getActivity(), replies);
    }

    @Override
    protected void initViews() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        statusLayout = (LinearLayout) rootView.findViewById(R.id.flay_offline_lay_status);
        statusMessage = (TextView) rootView.findViewById(R.id.flay_offline_tv_msg);
        retryButton = (TextView) rootView.findViewById(R.id.flay_offline_lay_tv_retry);
        refreshIcon = (ImageView) rootView.findViewById(R.id.frag_offline_advisory_iv_refresh);
        refreshIcon.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        listView = (JKYRefreshListView) rootView.findViewById(R.id.view_listview_pull2refresh);
        listView.setPullableViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(replyAdapter);

        // The first page loads, with the loading dialog, as soon as the views are bound.
        loadReplies(1, true);
    }

    @Override
    protected void onViewClick(int v) {
        super.onViewClick(v);
        if (v == R.id.flay_offline_lay_tv_retry) {
            page = 1;
            loadReplies(1, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is ignored and later positions are shifted down by one to index replies,
        // because the list view counts one row ahead of the data.
        if (position != 0) {
            ActivityNavigator.toOfflineReplyDetailsActivity(getActivity(), replies.get(position - 1).getTid());
        }
    }

    /**
     * The page parameter hides the field of the same name; every caller passes the field's value,
     * so the two agree.
     */
    private void loadReplies(int page, boolean showDialog) {
        // loadingFlags[3] stops a second code-3 request while one is in flight; it is set here and
        // not cleared in this class.
        if (loadingFlags[3]) {
            return;
        }
        loadingFlags[3] = true;
        if (showDialog)
            showLoadingDialog();
        HttpParams params = new HttpParams();
        params.put("sid", app.userInfo.kuaiwen_sid);
        params.put("page", page + "");
        // A count of 20 matches the page-size check in onSuccessData.
        params.put("count", "20");
        HttpClient.post("https://service.example/im/ask/myreply", params, 3, this);
    }

    @Override
    protected void onSuccessData(int requestCode, String json) {
        super.onSuccessData(requestCode, json);
        statusLayout.setVisibility(View.GONE);
        // Both indicators are stopped because the reply does not say whether a refresh or a
        // load-more started it.
        listView.onFinishLoadMore();
        listView.onFinishRefresh();
        switch (requestCode) {
            case 3:
                String list = JSONObject.parseObject(json).getString("list");
                // The page field, not the request, decides whether old rows are dropped, so a
                // page-1 reply rebuilds the list from scratch.
                if (page == 1) {
                    replies.clear();
                }
                newReplies = JSONArray.parseArray(list, TopicSummary.class);
                // A page shorter than the requested 20 is taken as the last one, so pull-up
                // loading is turned off; a full page of 20 turns it on.
                if (newReplies.size() < 20) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
                replies.addAll(newReplies);
                replyAdapter.setDatas(replies);
                // The empty panel shows only when page 1 came back empty; an empty later page
                // leaves the existing rows visible.
                if (replies.size() == 0 && page == 1) {
                    statusLayout.setVisibility(View.VISIBLE);
                    statusMessage.setText("暂无相关数据");
                    retryButton.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    protected void showLoadError(Response response, int callFlag) {
        super.showLoadError(response, callFlag);
        listView.onFinishLoadMore();
        listView.onFinishRefresh();
        // A failed load-more undoes its page step (page 3 back to 2, for example), while a failed
        // first page shows the status panel with the retry button.
        if (page > 1) {
            page--;
        } else {
            statusLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCodeError(int flag, String desc) {
        super.onCodeError(flag, desc);
        listView.onFinishLoadMore();
        listView.onFinishRefresh();
        // Uses the same rollback as for network errors, but a first-page failure shows the
        // server's message and hides retry.
        if (page > 1) {
            page--;
        } else {
            statusLayout.setVisibility(View.VISIBLE);
            statusMessage.setText(desc);
            retryButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // The reload runs one second later through a Handler, and page is reset inside the delayed
        // task.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadReplies(page, false);
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // page moves forward before the request, and the error handlers step it back if the
        // request fails.
        page++;
        loadReplies(page, false);
    }
}
