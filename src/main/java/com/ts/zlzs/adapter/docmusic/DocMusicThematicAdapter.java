/*
 * Renders a vertical list of albums for the vlayout page. Each row holds the album title, a "more"
 * link to all its topics, and a nested RecyclerView of its tracks. Before each nested list is
 * built, attachInfoUrls flags every track as playing or not by comparing it with the application's
 * playStatus and currentVoiceUrl, and gives it an info page address. Tapping a track makes it the
 * only flagged one, copies the album's tracks into the application's voiceList, sets
 * currentVoiceUrl, sends a local play broadcast, and rebinds every row.
 */
package com.ts.zlzs.adapter.docmusic;

import android.app.Activity;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.catalog.Album;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.views.adapter.CommonViewHolder;

import java.util.List;

public class DocMusicThematicAdapter extends DelegateAdapter.Adapter<CommonViewHolder>{
    private Activity activity;
    private List<Album> thematics;

    private LayoutInflater inflater;
    private ZlzsApplication app;

    public DocMusicThematicAdapter(Activity activity, ZlzsApplication app, List<Album> thematics){
        this.activity = activity;
        this.thematics = thematics;
        this.app = app;
        this.inflater = LayoutInflater.from(activity);
    }

    public void setData(List<Album> thematics){
        this.thematics = thematics;
        notifyDataSetChanged();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_docmusic_index_thematic_layout, parent, false);
        return new CommonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        // Only reached with a non-null list, because getItemCount reports zero for null.
        final Album album = thematics.get(position);
        holder.setText(R.id.docmuic_recommend_title_tv_name, album.getName());

        // The "more" link passes the album's id and name to the all-topics screen.
        holder.click(R.id.docmuic_recommend_title_tv_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.toDocMusicAllTopicsActivity(activity,album.getId(),album.getName());
            }
        });

        RecyclerView recycleview = (RecyclerView)holder.getView(R.id.docmusic_index_recommend_recycleview);
        // Each bind creates a fresh layout manager and inner adapter, so a recycled row never
        // keeps the previous album's tracks.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleview.setLayoutManager(linearLayoutManager);
        // Turning focus off stops the nested list from taking focus away from the outer list.
        recycleview.setFocusable(false);
        DocMusicThematicListAdapter recycleAdapter = new DocMusicThematicListAdapter(
                activity,attachInfoUrls(album.getDetail()),app
        );
        recycleAdapter.setOnItemClickListener(new DocMusicThematicListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The same list object that attachInfoUrls flagged, because that method mutates
                // the tracks in place and returns its argument.
                List<Album.Track> detail = album.getDetail();
                // All flags are cleared first so exactly one track is playing; tapping the third
                // of four tracks leaves the flags false, false, true, false.
                for (int i = 0; i < detail.size(); i++) {
                    detail.get(i).setPlaying(false);
                }
                detail.get(position).setPlaying(true);

                // voiceList is replaced wholesale by this album's tracks, so any earlier playlist
                // is dropped.
                app.voiceList.clear();
                app.voiceList.addAll(detail);
                app.currentVoiceUrl = detail.get(position).getVoice_url();
                // 通知zlzs更新播放状态
                Intent intent = new Intent("intent_action_voice_play_changed");
                // Receivers in this app match the action string and read the "action" extra;
                // LocalBroadcastManager keeps the intent inside the process.
                intent.putExtra("action", "action_play");
                LocalBroadcastManager.getInstance(
                        activity).sendBroadcast(intent);
                // Rebinding every album row rebuilds the nested adapters and reruns
                // attachInfoUrls. That recomputes each track's flag from app.playStatus and
                // currentVoiceUrl, overriding the flags set just above.
                notifyDataSetChanged();
            }
        });
        recycleview.setAdapter(recycleAdapter);

    }

    /**
     * Mutates each track in place and returns the same list. A track counts as playing only when
     * playStatus equals "status_play" and its voice URL equals currentVoiceUrl; TextUtils.equals
     * treats two nulls as equal. The info address is a fixed prefix, then the track id, then
     * ".html".
     */
    private List<Album.Track> attachInfoUrls(List<Album.Track> detail) {
        for (int i = 0; i < detail.size(); i++) {
            Album.Track track = detail.get(i);
            String url = "https://m.clinichub.example/radio/d-2-" + track.getId() + ".html";
            if (TextUtils.equals("status_play", app.playStatus) && TextUtils.equals(app.currentVoiceUrl, track.getVoice_url())) {
                track.setPlaying(true);
            } else {
                track.setPlaying(false);
            }
            track.setInfoUrl(url);
        }
        return detail;
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows until setData supplies albums.
        return thematics==null? 0 : thematics.size();
    }
}
