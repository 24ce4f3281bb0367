/*
 * Shows the user's own uploaded voice tracks as a paged list with pull-to-refresh and load-more.
 * Pages of ten are fetched with request flag 0 for the first page and 1 for each next page.
 * onSuccessData appends each page to voiceList and turns load-more on only when a full page
 * arrives. refreshPlayState then rebuilds each track's playing flag and detail address and pushes
 * the whole list to the adapter. Local broadcasts for play-state changes and for a successful
 * submission re-mark the list or reload it from page one. The error callbacks roll currentPage
 * back after a failed page.
 */
package com.ts.zlzs.ui.doctormusic.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Response;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.libs.util.TextUtil;
import com.ixvivel.http.HttpClient;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.docmusic.DocMusicListAdapter;
import com.ts.zlzs.catalog.Album;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 我的声音
 */
public class DocMusicMineFragment extends BaseFragment {

    private View rootView;

    /**
     * Holds the single list adapter handed to the DelegateAdapter in setViews.
     */
    private List<DelegateAdapter.Adapter> adapters;

    /**
     * All pages loaded so far in server order; it is cleared only when a first-page response
     * arrives.
     */
    private List<Album.Track> voiceList;
    private DocMusicListAdapter voiceAdapter;

    /**
     * The last page requested, starting at 1; loadNextPage raises it before sending and the
     * failure handlers lower it again.
     */
    private int currentPage;
    private View emptyView;
    private TwinklingRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.view_base_refresh_recyclerview_layout);
        setViews();
        // Both receivers are registered when the view is created and unregistered only in
        // onDestroy.
        LocalBroadcastManager.getInstance(activity).registerReceiver(playChangedReceiver, new IntentFilter("intent_action_voice_play_changed"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(submitSuccessReceiver, new IntentFilter("intent_action_voice_submit_success"));
        loadFirstPage();
        return rootView;
    }

    private BroadcastReceiver submitSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A successful submission reloads from page one so the new track appears, but not
            // while a first-page request is still flagged as loading.
            loadFirstPage();
        }
    };

    @Override
    protected void initVariable() {
        voiceList = new ArrayList<>();

        adapters = new LinkedList<>();
        voiceAdapter = new DocMusicListAdapter(app, activity, 2);
        adapters.add(voiceAdapter);

    }

    @Override
    protected void initViews() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {

        emptyView = rootView.findViewById(R.id.common_refresh_recycler_view_empty);
        TextView textView= (TextView) rootView.findViewById(R.id.view_base_recycleview_empty_tv_msg);
        // The empty-state hint spans three lines, and the line spacing is set before the text.
        String content="快点击右上角录制音频，\n与数十万医生分享你的医学心得体会\n一经采用，即可获得5-10元现金奖励哦";
        textView.setLineSpacing(0,1.5f);
        // The range passed runs from the last newline to the end of the text, so only the final
        // line of the hint gets the orange color.
        textView.setText(TextUtil.getString(content,content.lastIndexOf("\n"),content.length(), ContextCompat.getColor(activity,R.color.color_ff6c00)));

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.common_refresh_recycler_view_rv);

        refreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.common_refresh_view);
        refreshLayout.setEnableRefresh(true);
        // Load-more starts off and is switched on only after a full page arrives in onSuccessData.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshView) {
                loadFirstPage();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshView) {
                loadNextPage();
            }
        });

        final VirtualLayoutManager layoutManager = new VirtualLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        final DelegateAdapter delegateAdapter = new DelegateAdapter(layoutManager);

        delegateAdapter.setAdapters(adapters);

        recyclerView.setAdapter(delegateAdapter);

        //通过这种方式把Adapter添加进去


        //设置布局缓存开关
        final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(viewPool);
        // Only view type 0 gets a cap here, keeping up to ten spare holders, which covers one page
        // of ten rows.
        viewPool.setMaxRecycledViews(0, 10);
    }

    private void loadFirstPage() {
        if (!loadingFlags[0]) {
            // Going back to page 1 while the previous pages are still in voiceList is fine,
            // because the flag 0 response clears the list before adding to it.
            currentPage = 1;
            loadingFlags[0] = true;

            HttpParams httpParams = new HttpParams();
            httpParams.put("page", currentPage);
            // The page size of 10 must match the size < 10 check in onSuccessData, which decides
            // whether more pages exist.
            httpParams.put("limit", 10);
            HttpClient.post("https://api.docradio.example/zlzs/v9/radio/myvoice", httpParams, 0, this);
        }
    }

    private void loadNextPage() {
        if (!loadingFlags[1]) {
            // The page number is raised before sending; if the request fails, onLoadMoreFailed
            // lowers it so the same page is asked for again.
            currentPage++;
            loadingFlags[1] = true;
            HttpParams httpParams = new HttpParams();
            httpParams.put("page", currentPage);
            httpParams.put("limit", 10);
            HttpClient.post("https://api.docradio.example/zlzs/v9/radio/myvoice", httpParams, 1, this);
        }
    }

    @Override
    protected void onSuccessData(int flag, String data) {
        super.onSuccessData(flag, data);
        // The whole response is read as an array of tracks, which may come back null or empty.
        List<Album.Track> tempVoiceList = JSONObject.parseArray(data, Album.Track.class);

        if (flag == 0) {
            voiceList.clear();
            if (null == tempVoiceList || tempVoiceList.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                // With no tracks at all, pull-to-refresh is turned off so only the empty view is
                // shown.
                refreshLayout.setEnableRefresh(false);
            } else {
                emptyView.setVisibility(View.GONE);
                refreshLayout.setEnableRefresh(true);
            }
        }


        // A page with fewer than ten tracks counts as the last one; for example, a first page of 7
        // turns load-more off, while exactly 10 keeps it on.
        if (null == tempVoiceList || tempVoiceList.isEmpty() || tempVoiceList.size() < 10) {
            refreshLayout.setEnableLoadmore(false);
        } else {
            refreshLayout.setEnableLoadmore(true);
        }

        if (null != tempVoiceList) {
            voiceList.addAll(tempVoiceList);
        }
        // Play flags are rebuilt over the whole list, not only the new page, and the adapter gets
        // the full list each time.
        refreshPlayState();
    }

    private void refreshPlayState() {
        for (int i = 0; i < voiceList.size(); i++) {
            Album.Track voice = voiceList.get(i);
            // The detail-page address is built from the track id, with a different path prefix
            // from the one the index screen uses.
            voice.setInfoUrl("https://m.docradio.example/radio/d-1-" + voice.getId() + ".html");

            // Unlike the index screen, only status_play marks a track as playing here, so a paused
            // track shows as not playing.
            if (TextUtils.equals("status_play", app.playStatus) && android.text.TextUtils.equals(app.currentVoiceUrl, voice.getVoice_url())) {
                voice.setPlaying(true);
            } else {
                voice.setPlaying(false);
            }
        }
        if (null != voiceAdapter) {
            voiceAdapter.setData(voiceList);
        }
    }

    @Override
    protected void showNetError() {
        super.showNetError();
        // The page number is never lowered below 1, so a failed first-page load still leaves the
        // first page as the one to retry.
        if (currentPage > 1) {
            currentPage--;
        }
    }

    @Override
    protected void onCodeError(int flag, String data) {
        super.onCodeError(flag, data);
        // onLoadMoreFailed lowers the page number only for flag 1. For example, a failed request
        // for page 3 sets currentPage back to 2, so the next load-more asks for page 3 again.
        onLoadMoreFailed(flag);
    }

    @Override
    public void handleNetErr(Call call, Response err, Exception e, int flag) {
        super.handleNetErr(call, err, e, flag);
        onLoadMoreFailed(flag);
    }

    @Override
    public void onAfter(String data, Exception e, int flag) {
        // This runs after both success and failure and stops only the spinner that belongs to the
        // request's flag: refresh for 0, load-more for 1.
        super.onAfter(data, e, flag);
        dismissLoadingDialog();
        if (flag == 0) {
            refreshLayout.finishRefreshing();
        } else if (flag == 1) {
            refreshLayout.finishLoadmore();
        }
    }

    private void onLoadMoreFailed(int flag) {
        if (flag == 1) {
            currentPage--;
        }
    }

    private BroadcastReceiver playChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            // The same four play-state actions as on the index screen trigger a re-mark of every
            // loaded track's playing flag.
            if (android.text.TextUtils.equals(action, "status_play")
                    || android.text.TextUtils.equals(action, "status_pause")
                    || android.text.TextUtils.equals(action, "status_complete")
                    || android.text.TextUtils.equals(action, "status_error")) {
                refreshPlayState();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered in its own try block, so a failure on the first one still
        // lets the second be removed.
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(playChangedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(submitSuccessReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
