/*
 * Binds a list of ThreadInfo topics to list rows showing avatar, title, author, time, forum name
 * and reply count. A recycled row is reused through a holder stored in its tag, and a new row is
 * inflated only when none is given. The avatar goes through the shared ImageLoader with the
 * application's display options. getItem returns the topic itself, while getCount treats a null
 * list as empty.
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
import com.ts.zlzs.forum.ThreadInfo;

import java.util.List;

public class ThemeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ThreadInfo> themes ;
	protected ZlzsApplication app;
	
	public ThemeAdapter(Context context, List<ThreadInfo> themes, ZlzsApplication app) {
		inflater = LayoutInflater.from(context);
		this.themes = themes;
		this.app = app;
	}
	
	@Override
	public int getCount() {
		return themes == null ? 0: themes.size();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThemeViewHolder holder;
		// Only on first use is the layout inflated and the holder filled; the holder then rides
		// along in the row's tag for every later position that row displays.
		if(null == convertView) {
			ThemeViewHolder themeViewHolder = new ThemeViewHolder();
			convertView = inflater.inflate(R.layout.adapter_luntan_theme_item_layout, null);
			holder = new ThemeViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.adapter_luntan_theme_item_iv_head);
			holder.replyNum = (TextView) convertView.findViewById(R.id.adapter_luntan_theme_item_tv_num);
			holder.from = (TextView) convertView.findViewById(R.id.adapter_luntan_theme_item_tv_from);
			holder.author = (TextView) convertView.findViewById(R.id.adapter_luntan_theme_item_tv_author);
			holder.time = (TextView) convertView.findViewById(R.id.adapter_luntan_theme_item_tv_time);
			holder.title = (TextView) convertView.findViewById(R.id.adapter_luntan_theme_item_tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ThemeViewHolder) convertView.getTag();
		}
		//display image
		ImageLoader.getInstance().displayImage(themes.get(position).getAvatar(), holder.image, app.imageDisplayOptions);
		holder.title.setText(themes.get(position).getTitle());
		holder.author.setText(themes.get(position).getAuthor());
		// The dateline is formatted by TimeUtil into an AM/PM style time, the same way
		// CommentAdapter formats its posts.
		holder.time.setText(TimeUtil.getTimeWithAmOrPm(themes.get(position).getDateline()));
		holder.from.setText(themes.get(position).getForumname());
		holder.replyNum.setText(themes.get(position).getReplies());
		
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this does not guard against a null list, so it relies on the list being
		// present whenever rows exist.
		return themes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart and callers should rely on the
		// position instead.
		return 0;
	}
	
	/**
	 * Holds the six child views of a topic row so they are found only once per inflated row.
	 */
	private static class ThemeViewHolder {
		ImageView image = null;
		TextView title = null;
		TextView author = null;
		TextView time = null;
		TextView replyNum = null;
		TextView from = null;
	}
}
