/*
 * Supplies a vertical list of audio tracks to a vlayout DelegateAdapter in one of two row layouts
 * chosen by listType. Types 1 and 3 use the topic-list layout; any other value uses the own-tracks
 * layout, which also shows a review status and hides the share button unless the track is
 * published. Every row wires a share button, an info button and a row tap; the tap marks one track
 * as playing, copies the whole list into the application's voiceList, records its voice URL and
 * broadcasts a local play request. The list starts null, so no rows appear until setData is
 * called.
 */
package com.ts.zlzs.adapter.docmusic;

import android.app.Activity;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.catalog.Album.Track;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.utils.ShareHelper;
import com.ts.zlzs.utils.TimeUtils2;
import com.ts.zlzs.views.adapter.CommonViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DocMusicListAdapter extends DelegateAdapter.Adapter<CommonViewHolder> {
    private ZlzsApplication app;
    private Activity activity;
    private LayoutInflater inflater;
    private List<Track> items;
    /**
     * Fixed at construction; it decides both the inflated layout and which view ids
     * onBindViewHolder writes to, so the two must agree.
     */
    private int listType;

    public DocMusicListAdapter(ZlzsApplication app, Activity activity, int listType) {
        this.app = app;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.listType = listType;
    }

    /**
     * Keeps the caller's list rather than copying it; the row tap later changes the playing flag
     * on these same Track objects.
     */
    public void setData(List<Track> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row of this adapter uses the one layout chosen by
        // listType.
        return this.listType != 1 && this.listType != 3?new CommonViewHolder(this.inflater.inflate(R.layout.adapter_docmusic_mine_item_layout, parent, false)):new CommonViewHolder(this.inflater.inflate(R.layout.adapter_docmusic_all_topics_list_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, final int position) {
        // The final position and track are captured by the click listeners created below.
        final Track track = items.get(position);
        // The three branches fill the same fields (title, labelled duration, publish date) but
        // target ids from the layout chosen in onCreateViewHolder, so a branch used with the other
        // layout would find no views.
        if(listType == 1) {
            holder.setText(R.id.adapter_docmusic_all_topics_list_item_tv_title, track.getTitle()).setText(R.id.adapter_docmusic_all_topics_list_item_tv_time_long, "时长 " + TimeUtils2.getTimeLongToString(track.getTimelong())).setText(R.id.adapter_docmusic_all_topics_list_item_tv_date, TimeUtils2.getTimeToString(track.getPubdate())).click(R.id.adapter_docmusic_all_topics_list_item_iv_share, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobclickAgent.onEvent(DocMusicListAdapter.this.activity, "v953_docmusic_share_click");
                    // The share link embeds the track id, and this branch uses a different path
                    // segment from the other two.
                    String shareUrl = "https://m.sample.example/radio/s-2-" + track.getId() + ".html";
                    String shareText = "我正在#示例电台#上收听 " + track.getTitle() + "，快来听一听吧! " + shareUrl + "（分享自 @示例科技 ）";
                    // The ShareHelper singleton is configured with share targets and a long
                    // description right before showShareDialog, so those settings apply to this
                    // dialog.
                    ShareHelper.getInstance().setShareType("1:2:3:13");
                    ShareHelper.getInstance().setSinaShareDescription(shareText);
                    ShareHelper.getInstance().showShareDialog(DocMusicListAdapter.this.activity, shareUrl, track.getTitle(), "诊疗助手-示例电台", track.getCover());
                }
            }).click(R.id.adapter_docmusic_all_topics_list_item_iv_player_info, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobclickAgent.onEvent(DocMusicListAdapter.this.activity, "v953_docmusic_audio_info_click");
                    ActivityNavigator.toAPPWeb(DocMusicListAdapter.this.activity, track.getInfoUrl(), track.getTitle());
                }
            });
        } else if(listType == 3) {
            // Same bindings as the listType 1 branch except for the share link path.
            holder.setText(R.id.adapter_docmusic_all_topics_list_item_tv_title, track.getTitle()).setText(R.id.adapter_docmusic_all_topics_list_item_tv_time_long, "时长 " + TimeUtils2.getTimeLongToString(track.getTimelong())).setText(R.id.adapter_docmusic_all_topics_list_item_tv_date, TimeUtils2.getTimeToString(track.getPubdate())).click(R.id.adapter_docmusic_all_topics_list_item_iv_share, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobclickAgent.onEvent(DocMusicListAdapter.this.activity, "v953_docmusic_share_click");
                    String shareUrl = "https://m.sample.example/radio/s-1-" + track.getId() + ".html";
                    String shareText = "我正在#示例电台#上收听 " + track.getTitle() + "，快来听一听吧! " + shareUrl + "（分享自 @示例科技 ）";
                    ShareHelper.getInstance().setShareType("1:2:3:13");
                    ShareHelper.getInstance().setSinaShareDescription(shareText);
                    ShareHelper.getInstance().showShareDialog(DocMusicListAdapter.this.activity, shareUrl, track.getTitle(), "诊疗助手-示例电台", track.getCover());
                }
            }).click(R.id.adapter_docmusic_all_topics_list_item_iv_player_info, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobclickAgent.onEvent(DocMusicListAdapter.this.activity, "v953_docmusic_audio_info_click");
                    ActivityNavigator.toAPPWeb(DocMusicListAdapter.this.activity, track.getInfoUrl(), track.getTitle());
                }
            });
        } else {
            // Own-tracks layout: the same title, duration and date fields under its own ids,
            // followed by the status label.
            holder.setText(R.id.adapter_docmusic_mine_tv_title, track.getTitle()).setText(R.id.adapter_docmusic_mine_tv_time_long, "时长 " + TimeUtils2.getTimeLongToString(track.getTimelong())).setText(R.id.adapter_docmusic_mine_tv_date, TimeUtils2.getTimeToString(track.getPubdate())).click(R.id.adapter_docmusic_mine_iv_share, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobclickAgent.onEvent(DocMusicListAdapter.this.activity, "v953_docmusic_share_click");
                    String shareUrl = "https://m.sample.example/radio/s-1-" + track.getId() + ".html";
                    String shareText = "我正在#示例电台#上收听 " + track.getTitle() + "，快来听一听吧! " + shareUrl + "（分享自 @示例科技 ）";
                    ShareHelper.getInstance().setShareType("1:2:3:13");
                    ShareHelper.getInstance().setSinaShareDescription(shareText);
                    ShareHelper.getInstance().showShareDialog(DocMusicListAdapter.this.activity, shareUrl, track.getTitle(), "诊疗助手-示例电台", track.getCover());
                }
            }).click(R.id.adapter_docmusic_mine_iv_player_info, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobclickAgent.onEvent(DocMusicListAdapter.this.activity, "v953_docmusic_audio_info_click");
                    ActivityNavigator.toAPPWeb(DocMusicListAdapter.this.activity, track.getInfoUrl(), track.getTitle());
                }
            });
            // Status 1 and 2 each get their own label, color and share-button state; every other
            // value falls into the last branch. The share button is made INVISIBLE rather than
            // GONE, so it keeps its space in the row.
            TextView stateView = holder.getTextView(R.id.adapter_docmusic_mine_tv_state);
            if(track.getStatus() == 1) {
                stateView.setText("审核中");
                stateView.setTextColor(androidx.core.content.ContextCompat.getColor(this.activity, R.color.color_ff6c00));
                holder.invisible(R.id.adapter_docmusic_mine_iv_share);
            } else if(track.getStatus() == 2) {
                stateView.setText("已发布");
                stateView.setTextColor(androidx.core.content.ContextCompat.getColor(this.activity, R.color.color_blue_368ecc));
                holder.visible(R.id.adapter_docmusic_mine_iv_share);
            } else {
                stateView.setText("未通过");
                stateView.setTextColor(androidx.core.content.ContextCompat.getColor(this.activity, R.color.color_333333));
                holder.invisible(R.id.adapter_docmusic_mine_iv_share);
            }
        }

        // The selected state mirrors isPlaying so the row can be highlighted, and it is refreshed
        // by the notifyDataSetChanged in the tap handler.
        holder.itemView.setSelected(track.isPlaying());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears every flag first so at most one track is marked playing; tapping row 2
                // after row 0 leaves only row 2 set.
                for(int index = 0; index < DocMusicListAdapter.this.items.size(); ++index) {
                    DocMusicListAdapter.this.items.get(index).setPlaying(false);
                }

                DocMusicListAdapter.this.items.get(position).setPlaying(true);
                // The application-wide voiceList is replaced with this adapter's tracks in the
                // same order.
                DocMusicListAdapter.this.app.voiceList.clear();
                DocMusicListAdapter.this.app.voiceList.addAll(DocMusicListAdapter.this.items);
                // The URL is stored before the broadcast, so a receiver handling the play action
                // can already read it from the application.
                DocMusicListAdapter.this.app.currentVoiceUrl = DocMusicListAdapter.this.items.get(position).getVoice_url();
                // Sent through LocalBroadcastManager, so only receivers inside this app process
                // get it.
                Intent intent = new Intent("intent_action_voice_play_changed");
                intent.putExtra("action", "action_play");
                LocalBroadcastManager.getInstance(DocMusicListAdapter.this.activity).sendBroadcast(intent);
                // Re-binds all rows so the selected highlight moves to the tapped track.
                DocMusicListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero rows until setData supplies a non-null list.
        return this.items == null?0:this.items.size();
    }
}
