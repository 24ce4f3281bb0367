/*
 * Shows one tab of a department's tracks, loaded ten per page for the id and type given to
 * newInstance, and passes the department image up to its host DocMusicDeptAudioActivity.
 * onCreateView takes the base content view, fills it, wires the refresh layout and list, registers
 * for play-state broadcasts and starts the first-page request. Request code 0 is the first page
 * and code 1 the next page. The codes index loadingFlags, decide whether onSuccessData clears or
 * appends, and pick the animation onAfter ends. refreshPlayState marks the playing track in
 * deptItems and hands the list to the adapter after each load and each play-state change.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import okhttp3.Response;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.docmusic.DocMusicListAdapter;
import com.ts.zlzs.catalog.Album;
import com.ts.zlzs.catalog.DeptResponse;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DocMusicDeptAudioListFragment extends BaseFragment {

    private String id;
    private String type;
    private View contentView;
    private int page;
    /**
     * Host activity, used to pass the department image up through setImageUrl.
     */
    private DocMusicDeptAudioActivity deptAudioActivity;

    private TwinklingRefreshLayout refreshLayout;
    private View emptyView;
    private List<DelegateAdapter.Adapter> adapters;
    private DocMusicListAdapter listAdapter;
    private List<Album.Track> deptItems;

    /**
     * Reacts to the same four play-state actions as the topic list and ignores any other action.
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

    /**
     * The id and type go into a Bundle so the framework can restore them if it recreates the
     * fragment; initVariable reads them back.
     */
    public static DocMusicDeptAudioListFragment newInstance(String id, String type) {
        DocMusicDeptAudioListFragment fragment = new DocMusicDeptAudioListFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is kept so that setViews can find the list, the refresh layout and the
        // empty view inside it.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.view_base_refresh_recyclerview_layout);
        // This cast throws ClassCastException if any other activity hosts the fragment.
        deptAudioActivity = (DocMusicDeptAudioActivity) getActivity();
        setViews();

        registerAudioPlayChanged();

        // The first page is requested as soon as the view is built, not when the tab becomes
        // visible.
        loadFirstPage();

        return contentView;
    }

    @Override
    protected boolean isVisibilityTracked() {
        return true;
    }

    @Override
    protected void initVariable() {
        if (getArguments() != null) {
            id = getArguments().getString("id");
            type = getArguments().getString("type");
        }
        deptItems = new ArrayList<>();
        adapters = new LinkedList<>();
        listAdapter = new DocMusicListAdapter(app, activity, 3);
        adapters.add(listAdapter);
    }

    @Override
    protected void initViews() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        emptyView = contentView.findViewById(R.id.common_refresh_recycler_view_empty);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.common_refresh_recycler_view_rv);
        refreshLayout = (TwinklingRefreshLayout) contentView.findViewById(R.id.common_refresh_view);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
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

        VirtualLayoutManager layoutManager = new VirtualLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        DelegateAdapter delegateAdapter = new DelegateAdapter(layoutManager);
        delegateAdapter.setAdapters(adapters);
        recyclerView.setAdapter(delegateAdapter);
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(viewPool);
        // Only view type 0 is capped, at ten spare views.
        viewPool.setMaxRecycledViews(0, 10);
    }

    private void registerAudioPlayChanged() {
        LocalBroadcastManager.getInstance(this.activity)//
                .registerReceiver(playStateReceiver, new IntentFilter(
                        "intent_action_voice_play_changed"));
    }

    private void loadFirstPage() {
        // loadingFlags[0] drops a new first-page request while one is still in flight.
        if (loadingFlags[0]) return;
        // Resetting to 1 makes pull-to-refresh start paging over.
        page = 1;
        loadingFlags[0] = true;
        HttpParams params = new HttpParams();
        params.put("id", id);
        params.put("type", type);
        params.put("page", page);
        params.put("limit", 10);
        HttpClient.post("https://api.medical.example/zlzs/v9/radio/depts_list", params, 0, this);
    }

    private void loadNextPage() {
        if (loadingFlags[1]) return;
        // Raised before posting; rollbackPage undoes it on failure, so a failed page 3 returns
        // page to 2 and the next pull asks for 3 again.
        page++;
        loadingFlags[1] = true;
        HttpParams params = new HttpParams();
        params.put("id", id);
        params.put("type", type);
        params.put("page", page);
        params.put("limit", 10);
        HttpClient.post("https://api.medical.example/zlzs/v9/radio/depts_list", params, 1, this);
    }

    @Override
    protected void onSuccessData(int requestCode, String result) {
        super.onSuccessData(requestCode, result);

        DeptResponse response = JSONObject.parseObject(result, DeptResponse.class);
        if (response != null && response.getDept() != null) {
            // Every successful page passes the image to the host, which closes its loading dialog.
            deptAudioActivity.setImageUrl(response.getDept().getImg());
            // Only the first page clears the list and decides the empty view: an empty first page
            // shows it and turns pull-to-refresh off, while later pages only append.
            if (requestCode == 0) {
                deptItems.clear();
                if (response.getDept().getList() == null || response.getDept().getList().isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setEnableRefresh(false);
                } else {
                    emptyView.setVisibility(View.GONE);
                    refreshLayout.setEnableRefresh(true);
                }
            }
            // A page shorter than ten ends paging: 4 items turn load-more off, while exactly 10
            // keep it on.
            if (response.getDept().getList() == null || response.getDept().getList().isEmpty() || response.getDept().getList().size() < 10)
                refreshLayout.setEnableLoadmore(false);
            else refreshLayout.setEnableLoadmore(true);
            // A null list adds nothing, but refreshPlayState still runs so the adapter gets the
            // current list.
            if (response.getDept().getList() != null) deptItems.addAll(response.getDept().getList());
            refreshPlayState();
        } else {
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableLoadmore(false);
        }
    }

    /**
     * 刷新播放状态
     */
    private void refreshPlayState() {
        for (int i = 0; i < deptItems.size(); i++) {
            Album.Track track = deptItems.get(i);
            // The info URL is built from the track id, using a different path prefix than the
            // topic list screen.
            track.setInfoUrl("https://m.medical.example/radio/d-1-" + track.getId() + ".html");
            // A track is marked playing only while the app status is status_play and the app's
            // current voice URL equals this track's.
            if (TextUtils.equals("status_play", app.playStatus) &&
                    TextUtils.equals(app.currentVoiceUrl, track.getVoice_url())) {
                track.setPlaying(true);
            } else track.setPlaying(false);
        }

        if (listAdapter != null) listAdapter.setData(deptItems);
    }

    @Override
    protected void showNetError() {
        super.showNetError();
        // Steps back only from pages above 1, so this handler never takes page below 1.
        if (page > 1) page--;
    }

    @Override
    protected void onCodeError(int requestCode, String errorMsg) {
        super.onCodeError(requestCode, errorMsg);
        // Only a failed next-page request (code 1) moves page back.
        rollbackPage(requestCode);
    }

    @Override
    public void handleNetErr(okhttp3.Call netCall, Response errorInfo, Exception exception, int requestCode) {
        super.handleNetErr(netCall, errorInfo, exception, requestCode);
        rollbackPage(requestCode);
    }

    private void rollbackPage(int requestCode) {
        if (requestCode == 1) {
            page--;
        }
    }

    @Override
    public void onAfter(String s, Exception e, int requestCode) {
        super.onAfter(s, e, requestCode);
        // Ends the animation that matches the request code, after success or failure.
        if (requestCode == 0) refreshLayout.finishRefreshing();
        else if (requestCode == 1) refreshLayout.finishLoadmore();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregister failures are caught and printed so that destruction carries on.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(playStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
