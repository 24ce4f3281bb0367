/*
 * Lists forum threads the user posted or replied to. Each row shows the author's avatar, the
 * title, the author, a time formatted with an AM/PM marker, the forum name and the reply count.
 * The application object supplies the shared image display options used for loading avatars. Rows
 * are recycled through a holder kept in each row view's tag, so the six views are looked up only
 * once per inflated row.
 */
package com.ts.zlzs.adapters.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivel.libs.util.TimeUtil;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.forum.ThreadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：用户回帖和发帖列表
 */
@SuppressLint("InflateParams")
public class ForumThemeAdapter extends BaseAdapter {
    /**
     * The empty default is replaced by the constructor's argument, which may be null. getCount
     * treats null as zero rows.
     */
    private List<ThreadInfo> themes = new ArrayList<ThreadInfo>();
    private LayoutInflater inflater;
    /**
     * Used only for its imageDisplayOptions when loading avatars.
     */
    private ZlzsApplication app;

    public ForumThemeAdapter(Context context, List<ThreadInfo> themes, ZlzsApplication app) {
        this.inflater = LayoutInflater.from(context);
        this.themes = themes;
        this.app = app;
    }

    @Override
    public int getCount() {
        return themes == null ? 0 : themes.size();
    }

    @Override
    public Object getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeViewHolder holder;
        // The six views are found only when a row is first inflated. Recycled rows get them back
        // from the tag, which must therefore always be set.
        if (convertView == null) {
            holder = new ThemeViewHolder();
            convertView = inflater.inflate(R.layout.adapter_luntan_theme_item_layout, null);
            holder = new ThemeViewHolder();
            holder.avatarView = (ImageView) convertView
                    .findViewById(R.id.adapter_luntan_theme_item_iv_head);
            holder.replyCountView = (TextView) convertView
                    .findViewById(R.id.adapter_luntan_theme_item_tv_num);
            holder.sourceView = (TextView) convertView
                    .findViewById(R.id.adapter_luntan_theme_item_tv_from);
            holder.authorView = (TextView) convertView
                    .findViewById(R.id.adapter_luntan_theme_item_tv_author);
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.adapter_luntan_theme_item_tv_time);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.adapter_luntan_theme_item_tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ThemeViewHolder) convertView.getTag();
        }
        // The avatar is bound on every call, so a recycled row's ImageView is pointed at this
        // thread's avatar URL with the app's shared display options.
        ImageLoader.getInstance().displayImage(themes.get(position).getAvatar(),
                holder.avatarView, app.imageDisplayOptions);
        holder.titleView.setText(themes.get(position).getTitle());
        holder.authorView.setText(themes.get(position).getAuthor());
        // The thread's dateline is formatted by TimeUtil with an AM/PM marker.
        holder.timeView.setText(TimeUtil.getTimeWithAmOrPm(themes.get(position).getDateline()));
        holder.sourceView.setText(themes.get(position).getForumname());
        // The reply count from the thread is set as the row's text.
        holder.replyCountView.setText(themes.get(position).getReplies());
        return convertView;
    }

    /**
     * Caches the six views of one inflated thread row.
     */
    private static class ThemeViewHolder {
        ImageView avatarView = null;
        TextView titleView = null;
        TextView authorView = null;
        TextView timeView = null;
        TextView replyCountView = null;
        TextView sourceView = null;
    }
}
