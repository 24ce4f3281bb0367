/*
 * Binds a list of ThreadPost comments to list rows. getCount reports the list size, or zero when
 * the list is null. getView reuses a recycled row through the holder kept in its tag, or inflates
 * a new one, and then fills it from the post at that position. The avatar is loaded asynchronously
 * by the shared ImageLoader using the application's display options.
 */
package com.ts.zlzs.forum.adapter;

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
import com.ts.zlzs.forum.ThreadPost;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * The empty list here is always overwritten by the constructor, so passing null leaves this
	 * field null; getCount guards for that, but getView does not.
	 */
	private List<ThreadPost> comments = new ArrayList<ThreadPost>();
	private ZlzsApplication app;
	
	public CommentAdapter(Context context, List<ThreadPost> comments, ZlzsApplication app) {
		inflater = LayoutInflater.from(context);
		this.comments = comments;
		this.app = app;
	}
	
	@Override
	public int getCount() {
		return comments == null ? 0: comments.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ThreadPost, so a caller must read the post from the
		// list it passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder; 
		// A fresh row is inflated without a parent, which is why the lint warning is suppressed.
		// Its child views are looked up once and cached in a holder stored as the tag, so later
		// reuse of the row skips findViewById.
		if(null == convertView) {
			convertView = inflater.inflate(R.layout.adapter_luntan_comment_layout, null);
			holder = new CommentViewHolder();
			holder.headImage = (ImageView) convertView.findViewById(R.id.adapter_iiyi_dynamics_iv_head);
			holder.name = (TextView) convertView.findViewById(R.id.adapter_iiyi_dynamics_tv_name);
			holder.content = (TextView) convertView.findViewById(R.id.adapter_notification_tv_content);
			holder.forumNum = (TextView) convertView.findViewById(R.id.adapter_iiyi_dynamics_tv_fornum);
			holder.articleContent = (TextView) convertView.findViewById(R.id.adapter_notification_tv_article_content);
			holder.from = (TextView) convertView.findViewById(R.id.adapter_notification_tv_name);
			holder.time = (TextView) convertView.findViewById(R.id.adapter_notification_tv_time);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		//display image
		ImageLoader.getInstance().displayImage(comments.get(position).getAvatar(), holder.headImage, app.imageDisplayOptions);
		holder.name.setText(comments.get(position).getAuthor());
		holder.content.setText(comments.get(position).getContent());
		holder.forumNum.setText(comments.get(position).getForumname());
		holder.articleContent.setText(comments.get(position).getThreadcontent());
		holder.from.setText(comments.get(position).getFrom());
		// The raw dateline value is handed to TimeUtil unchanged for an AM/PM style time string.
		holder.time.setText(TimeUtil.getTimeWithAmOrPm(comments.get(position).getDateline()));
		
		return convertView;
	}

	/**
	 * Caches the child views of one row; every field is assigned when the row is inflated and is
	 * reused on every later bind.
	 */
	private static class CommentViewHolder {
		ImageView headImage = null;
		TextView name = null;
		TextView content = null;
		TextView from = null;
		TextView articleContent = null;
		TextView forumNum = null;
		TextView time = null;
	}
}
