/*
 * Shows one topic's track list under a header image and intro, loaded ten tracks per page and kept
 * in step with the app's audio player. initVariable reads the topic id and name from the intent
 * and builds the header and list adapters that setViews hands to a vlayout DelegateAdapter, so it
 * has to run before setViews. Request code 0 is the first page and code 1 the next page. The same
 * codes index requestFlags, decide how showDataView merges a result and choose which animation
 * onAfter ends. Play-state broadcasts and every successful load go through refreshPlayState, which
 * re-marks the playing track in musicList and pushes the list to the list adapter.
 */
package com.ts.zlzs.ui.doctormusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import okhttp3.Response;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.docmusic.DocMusicListAdapter;
import com.ts.zlzs.adapter.docmusic.DocMusicTopAdapter;
import com.ts.zlzs.catalog.Album;
import com.ts.zlzs.catalog.Section;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * @Function : 话题列表页
 */
public class DocMusicAllTopicsActivity extends BaseActivity {
    /**
     * Topic id sent as the id parameter of every page request; it stays null if there is no
     * intent.
     */
    private String topicId;
    private String topicName;

    private View emptyView;
    private TwinklingRefreshLayout refreshLayout;
    private List<DelegateAdapter.Adapter> adapters;
    private DocMusicTopAdapter headerAdapter;
    private DocMusicListAdapter listAdapter;
    private List<Album.Track> musicList;
    /**
     * Page number last requested: set to 1 by loadFirstPage, raised by loadNextPage and lowered
     * again by the error handlers when a next-page request fails.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.view_base_refresh_recyclerview_layout);
        setViews();

        // The receiver stays registered for the life of the screen, and onDestroy unregisters it.
        registerAudioPlayChanged();

    }

    /**
     * 音频播放切换播广播
     */
    private void registerAudioPlayChanged() {
        LocalBroadcastManager.getInstance(this)//
                .registerReceiver(playStateReceiver, new IntentFilter(
                        "intent_action_voice_play_changed"));
    }

    /**
     * Only the four play-state actions trigger a refresh; any other action value in the broadcast
     * is ignored.
     */
    private BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            if (TextUtils.equals(action, "status_play") || TextUtils.equals(action, "status_pause") ||
                    TextUtils.equals(action, "status_complete") || TextUtils.equals(action, "status_error")) {
                refreshPlayState();
            }
        }
    };

    @Override
    protected void initVariable() {
        if (getIntent() != null) {
            topicId = getIntent().getStringExtra("id");
            topicName = getIntent().getStringExtra("name");
        }
        musicList = new ArrayList<>();
        adapters = new LinkedList<>();
        headerAdapter = new DocMusicTopAdapter(this, application);
        listAdapter = new DocMusicListAdapter(application, this, 1);
        // Header first, list second: DelegateAdapter lays the adapters out in list order, so the
        // header sits above the tracks.
        adapters.add(headerAdapter);
        adapters.add(listAdapter);
    }

    @Override
    protected void setTitleViews() {
        titleRightIcon.setVisibility(View.INVISIBLE);
        titleText.setText(topicName);
    }

    @Override
    protected void setViews() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.common_refresh_recycler_view_rv);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.common_refresh_view);
        emptyView = findViewById(R.id.common_refresh_recycler_view_empty);
        // Load-more is on from the start, but refresh stays off until showDataView parses a
        // response, so the user cannot pull to refresh before the first page arrives.
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // 下拉刷新
                loadFirstPage();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // 上拉加载更多
                loadNextPage();
            }
        });

        // VirtualLayoutManager and DelegateAdapter stack the header and list adapters in one
        // RecyclerView.
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DelegateAdapter delegateAdapter = new DelegateAdapter(layoutManager);
        delegateAdapter.setAdapters(adapters);
        recyclerView.setAdapter(delegateAdapter);
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(viewPool);
        // The pool caps spare views per view type: at most one for type 0 and ten for type 1.
        viewPool.setMaxRecycledViews(0, 1);
        viewPool.setMaxRecycledViews(1, 10);

        // The loading indicator shown next is dismissed in onAfter, whether the request succeeds
        // or fails.
        loadFirstPage();
        showLoading();
    }

    private void loadFirstPage() {
        // requestFlags[0] is set before posting, so a second pull while a first-page request is in
        // flight is dropped.
        if (requestFlags[0]) return;
        // Resetting to 1 makes a refresh restart paging, however far the user had scrolled.
        page = 1;
        requestFlags[0] = true;
        HttpParams params = new HttpParams();
        params.put("id", topicId);
        params.put("page", page);
        params.put("limit", 10);
        HttpClient.post("https://api.medical.example/zlzs/v9/radio/everyzt_list", params, 0, this);
    }

    private void loadNextPage() {
        if (requestFlags[1]) return;
        // Raised before the request, so a failure must undo it: a failed page 2 is rolled back to
        // 1 by rollbackPage, and the next load-more asks for page 2 again.
        page++;
        requestFlags[1] = true;
        HttpParams params = new HttpParams();
        params.put("id", topicId);
        params.put("page", page);
        params.put("limit", 10);
        HttpClient.post("https://api.medical.example/zlzs/v9/radio/everyzt_list", params, 1, this);
    }

    @Override
    protected void showDataView(int requestCode, String result) {
        super.showDataView(requestCode, result);
        // A null parse result shows the empty view and turns off both gestures.
        Section section = JSONObject.parseObject(result, Section.class);
        if (section != null) {
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            refreshLayout.setEnableRefresh(true);
            // The header image and intro are reset from every page, not only from the first.
            headerAdapter.setData(section.getImg(), section.getIntro());
            // Only a first-page result (code 0) clears the list; next-page results are appended.
            if (requestCode == 0) musicList.clear();
            // Fewer than ten tracks means the last page was reached: a reply of 7 turns load-more
            // off, while a full 10 leaves it on in case more exist.
            if (section.getList() == null || section.getList().isEmpty() || section.getList().size() < 10)
                refreshLayout.setEnableLoadmore(false);
            else refreshLayout.setEnableLoadmore(true);
            if (section.getList() != null) musicList.addAll(section.getList());
            refreshPlayState();
        } else {
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setEnableLoadmore(false);
            refreshLayout.setEnableRefresh(false);
        }
    }

    /**
     * 刷新播放状态
     */
    private void refreshPlayState() {
        for (int i = 0; i < musicList.size(); i++) {
            Album.Track track = musicList.get(i);
            // Each track's info URL is rebuilt from its id on every pass.
            track.setInfoUrl("https://m.medical.example/radio/d-2-" + track.getId() + ".html");
            // A track counts as playing only when the app status is status_play and the app's
            // current voice URL equals the track's; paused, completed or failed audio leaves every
            // track unmarked.
            if (TextUtils.equals("status_play", application.playStatus) &&
                    TextUtils.equals(application.currentVoiceUrl, track.getVoice_url())) {
                track.setPlaying(true);
            } else track.setPlaying(false);
        }

        if (listAdapter != null) listAdapter.setData(musicList);
    }

    @Override
    protected void showNetworkErrorMessage() {
        super.showNetworkErrorMessage();
        // Only pages above 1 are stepped back, so this handler never takes page below 1.
        if (page > 1) page--;
    }

    @Override
    protected void showErrorMessage(int requestCode, String message) {
        super.showErrorMessage(requestCode, message);
        // rollbackPage acts only for request code 1, so a failed first page keeps page at 1.
        rollbackPage(requestCode);
    }

    @Override
    public void handleNetErr(okhttp3.Call call, Response errorInfo, Exception exception, int requestCode) {
        super.handleNetErr(call, errorInfo, exception, requestCode);
        rollbackPage(requestCode);
    }

    @Override
    public void onAfter(String s, Exception e, int requestCode) {
        super.onAfter(s, e, requestCode);
        // This runs after every request, success or failure, so the loading indicator and the pull
        // animation are always ended.
        dismissLoading();
        // Code 0 ends the refresh animation and code 1 the load-more animation, matching the
        // gesture that started the request.
        if (requestCode == 0) refreshLayout.finishRefreshing();
        else if (requestCode == 1) refreshLayout.finishLoadmore();
    }

    /**
     * 请求出错时page回滚
     */
    private void rollbackPage(int requestCode) {
        if (requestCode == 1) {
            page--;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Exceptions from unregistering are caught and printed so teardown continues.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(playStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
