/*
 * Displays forum posts with avatar, title, reply count and a relative posting time, and opens a
 * post in the in-app web view when its row is tapped. Rows are recycled through a view holder kept
 * in each view's tag. Every field is rebound on each call, so reused rows show the current post.
 * getItem and getItemId return fixed placeholder values, so a row's post is only read inside
 * getView.
 */
package com.ts.zlzs.adapter3;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.libs.util.TimeUtil;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.bean.forum.ForumPost;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.List;

public class BbsOtherListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ForumPost> posts;
    private Activity activity;
    private ZlzsApplication app;

    public BbsOtherListAdapter(Activity context, List<ForumPost> posts, ZlzsApplication app) {
        inflater = LayoutInflater.from(context);
        this.posts = posts;
        this.activity = context;
        this.app = app;
    }

    /**
     * Swaps in a new list and redraws; passing null empties the list.
     */
    public void setDatas(List<ForumPost> posts) {
        this.posts = posts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return posts == null ? 0 : posts.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OtherListViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_bbs_other_list_layout, null);
            viewHolder = new OtherListViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (OtherListViewHolder) convertView.getTag();
        final ForumPost post = posts.get(position);
        viewHolder.titleView.setText(post.getTitle());
        viewHolder.repliesView.setText(post.getReplies());
        // dateline is parsed as seconds and multiplied up to milliseconds before formatting, so
        // "1500000000" becomes 1500000000000; text that is not a number makes Long.parseLong throw
        // NumberFormatException.
        viewHolder.timeView.setText(TimeUtil.getDescriptionTimeFromTimestamp(Long.parseLong(post.getDateline()) * 1000L));
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(post.getAvatar(), viewHolder.avatarView, app.imageDisplayOptions);
        // Only the last row gets the solid divider and the others get the dashed one: with 3
        // posts, rows 0 and 1 are dashed and row 2 is solid. Both branches set both views, so a
        // recycled row doesn't carry the wrong divider.
        if (position == getCount() - 1) {
            viewHolder.line.setVisibility(View.VISIBLE);
            viewHolder.dashedLine.setVisibility(View.GONE);
        } else {
            viewHolder.dashedLine.setVisibility(View.VISIBLE);
            viewHolder.line.setVisibility(View.GONE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page address is built from the post's tid, and the page is titled with the
                // post title.
                ActivityNavigator.toAPPWeb(activity,
                        "https://forum.example/zlzs/v9/forum/show?tid=" + post.getTid(), post.getTitle());
            }
        });
        return convertView;
    }

    public class OtherListViewHolder {
        ImageView avatarView;
        TextView titleView;
        TextView timeView;
        TextView repliesView;
        View line, dashedLine;

        public OtherListViewHolder(View v) {
            titleView = (TextView) v.findViewById(R.id.tv_title);
            timeView = (TextView) v.findViewById(R.id.tv_time);
            repliesView = (TextView) v.findViewById(R.id.tv_comment_num);
            avatarView = (ImageView) v.findViewById(R.id.iv_head);
            line = v.findViewById(R.id.line);
            dashedLine = v.findViewById(R.id.line_dashed);
        }
    }


}
