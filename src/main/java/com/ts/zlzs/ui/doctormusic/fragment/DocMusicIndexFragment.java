/*
 * Builds the doctor-radio home screen as one RecyclerView whose stacked sections are child
 * adapters of a vlayout DelegateAdapter. On view creation it registers a local receiver for
 * play-state broadcasts and posts a single request for the main data. bindData splits that JSON
 * into the banner ads, the album list and the department tags. It fills the adapters and the
 * app-wide playlist and category list, and sends a prepared broadcast for the first track.
 * Play-state broadcasts then only trigger a redraw of the album section, and the banner
 * auto-scroll follows onStart and onStop.
 */
package com.ts.zlzs.ui.doctormusic.fragment;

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
import android.widget.LinearLayout;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.http.HttpClient;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.docmusic.BannerAdapter;
import com.ts.zlzs.adapter.docmusic.DocMusicDeptAdapter;
import com.ts.zlzs.adapter.docmusic.DocMusicLineAdapter;
import com.ts.zlzs.adapter.docmusic.DocMusicMoreAdapter;
import com.ts.zlzs.adapter.docmusic.DocMusicThematicAdapter;
import com.ts.zlzs.catalog.Album;
import com.ts.zlzs.catalog.LinkItem;
import com.ts.zlzs.catalog.Tag;

import java.util.LinkedList;
import java.util.List;

public class DocMusicIndexFragment extends BaseFragment {


    private View rootView;

    private RecyclerView recyclerView;

    /**
     * The order of this list is the order the DelegateAdapter stacks the sections from top to
     * bottom: banner, album list, more, departments, then the line adapter.
     */
    private List<DelegateAdapter.Adapter> adapters;
    private BannerAdapter bannerAdapter;
    private DocMusicThematicAdapter radioListAdapter;
    private DocMusicMoreAdapter toolAdapter;
    private DocMusicDeptAdapter deptAdapter;
    private DocMusicLineAdapter localAdapter;
    private LinearLayout contentLayout2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class creates the root view and setContentLayout inflates this screen into it,
        // so setViews must come after both to find its views; setViews also reads adapters, which
        // initVariable must already have filled.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.act_docmusic_index_layout);
        setViews();
        // Registered once per view creation and unregistered only in onDestroy, so the album
        // section repaints on play-state broadcasts for as long as the fragment lives.
        LocalBroadcastManager.getInstance(activity).registerReceiver(voicePlayReceiver, new IntentFilter("intent_action_voice_play_changed"));
        loadMainData();
        return rootView;
    }


    @Override
    protected void initVariable() {
        adapters = new LinkedList<>();
        // The adapters start with null data and are filled later by bindData, so the sections stay
        // empty until the main request succeeds.
        bannerAdapter = new BannerAdapter(activity, null, app);
        radioListAdapter = new DocMusicThematicAdapter(activity,app,null);
        toolAdapter = new DocMusicMoreAdapter(activity);
        deptAdapter = new DocMusicDeptAdapter(activity,null);
        localAdapter = new DocMusicLineAdapter(activity);
        adapters.add(bannerAdapter);
        adapters.add(radioListAdapter);
        adapters.add(toolAdapter);
        adapters.add(deptAdapter);
        adapters.add(localAdapter);
    }

    @Override
    protected void initViews() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.docmusic_index_recycleview);
        contentLayout2 = (LinearLayout) rootView.findViewById(R.id.lay_content);
        // The content area stays hidden until bindData runs, so a failed request leaves only the
        // recycler area shown.
        contentLayout2.setVisibility(View.GONE);

        final VirtualLayoutManager layoutManager = new VirtualLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        final DelegateAdapter delegateAdapter = new DelegateAdapter(layoutManager);

        // DelegateAdapter maps each global position to one of the child adapters in list order, so
        // adapters must be complete before this call.
        delegateAdapter.setAdapters(adapters);

        recyclerView.setAdapter(delegateAdapter);

        //通过这种方式把Adapter添加进去


        //设置布局缓存开关
        final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(viewPool);
        // View types 0 and 2 keep one spare holder each and type 1 keeps three.
        viewPool.setMaxRecycledViews(0, 1);
        viewPool.setMaxRecycledViews(1, 3);
        viewPool.setMaxRecycledViews(2, 1);
    }

    private void loadMainData() {
        // loadingFlags[0] is set before posting, so a repeated call while it is still set sends no
        // second request.
        if (!loadingFlags[0]) {
            loadingFlags[0] = true;

            showLoadingDialog();
            HttpParams httpParams = new HttpParams();
            // The 0 passed here comes back as the flag in onSuccessData, which is how that method
            // routes the response to bindData.
            HttpClient.post("https://api.docradio.example/zlzs/v9/radio/main", httpParams, 0, this);
        }
    }

    @Override
    protected void onSuccessData(int flag, String data) {
        super.onSuccessData(flag, data);
        switch (flag) {
            case 0:
                bindData(data);
                break;
        }
    }
    private void bindData(final String data) {
        // The content is made visible before any parsing, so it shows even if one of the JSON
        // fields turns out to be empty.
        contentLayout2.setVisibility(View.VISIBLE);
        // The response is parsed once per field; ads fill the banner, list fills the albums and
        // depts fill the department section.
        List<LinkItem> promotion = JSONObject.parseArray(JSONObject.parseObject(data).getString("ads"), LinkItem.class);
        bannerAdapter.setDatas(promotion);

        List<Album> albums = JSONObject.parseArray(JSONObject.parseObject(data).getString("list"), Album.class);
        radioListAdapter.setData(albums);
        if (null != albums && albums.size() > 0) {
            // Only the first album's tracks become the playlist, with their playing flags matched
            // against the current player state first.
            List<Album.Track> voices = markPlayingVoices(albums.get(0).getDetail());
            // The shared app playlist is replaced rather than appended to, so a reload never
            // duplicates tracks.
            app.voiceList.clear();
            app.voiceList.addAll(voices);

            if (voices.size() > 0) {
                // The first track becomes the current one and the prepared broadcast announces it;
                // this fragment's own receiver ignores action_prepared, since it only reacts to
                // the four status actions.
                app.currentVoiceUrl = voices.get(0).getVoice_url();
                Intent intent = new Intent("intent_action_voice_play_changed");
                intent.putExtra("action", "action_prepared");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        }
        List<Tag> tags = JSONObject.parseArray(JSONObject.parseObject(data).getString("depts"), Tag.class);
        // The shared category list is replaced with the department tags, which also feed the
        // department section.
        app.musicClassifies.clear();
        app.musicClassifies.addAll(tags);
        deptAdapter.setDatas(tags);
    }

    /**
     * Sets each track's detail-page address from its id and marks it playing when the player is
     * playing or paused and its voice URL equals the current one. For example, a track whose URL
     * matches while playStatus is status_pause is still marked playing. The same list object is
     * changed in place and returned.
     */
    private List<Album.Track> markPlayingVoices(List<Album.Track> voices)
    {
        for (int i = 0; i < voices.size(); i++) {
            Album.Track voice = voices.get(i);
            String url = "https://m.docradio.example/radio/d-2-" + voice.getId() + ".html";
            if ((TextUtils.equals("status_play", app.playStatus) || TextUtils.equals("status_pause", app.playStatus))
                    && android.text.TextUtils.equals(app.currentVoiceUrl, voice.getVoice_url())) {
                voice.setPlaying(true);
            } else {
                voice.setPlaying(false);
            }
            voice.setInfoUrl(url);
        }
        return voices;
    }


    private BroadcastReceiver voicePlayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            // The check on radioListAdapter guards against a broadcast that arrives before
            // initVariable has created the adapter.
            if ((android.text.TextUtils.equals(action, "status_complete")
                    || android.text.TextUtils.equals(action, "status_error")
                    || android.text.TextUtils.equals(action, "status_pause")
                    || android.text.TextUtils.equals(action, "status_play"))
                    && null != radioListAdapter) {
                // The album adapter is redrawn without re-marking tracks, so it shows whatever
                // playing flags the track objects hold at that moment.
                radioListAdapter.notifyDataSetChanged();
            }
        }
    };

    public void onStart() {
        super.onStart();
        // Banner auto-scroll runs only between onStart and onStop, so it is paused while the
        // fragment is off screen.
        if (bannerAdapter != null){
            bannerAdapter.startAutoPlay();
        }
    }

    public void onResume() {
        super.onResume();
    }

    public void onStop() {
        super.onStop();
        if (bannerAdapter != null){
            bannerAdapter.stopAutoPlay();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {

            // Unregistering is wrapped so that a failure here is only printed and does not break
            // the rest of the destroy sequence.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(voicePlayReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
