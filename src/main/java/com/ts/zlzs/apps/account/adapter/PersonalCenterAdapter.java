/*
 * Rows of posts on a doctor's home page, reusing the forum theme row layout. Each row shows the
 * title, the forum name, the reply count, the message in the author slot and a formatted time.
 */
package com.ts.zlzs.apps.account.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivel.libs.util.TimeUtil;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.account.bean.ThreadItemBean;

import java.util.List;

/**
 * 医生主页的帖子列表：每行帖子标题、所在版块、回复数和时间；回复的帖子另显示回复内容。
 */
public class PersonalCenterAdapter extends BaseAdapter {
	private final Context context;
	private final List<ThreadItemBean> threads;

	public PersonalCenterAdapter(Context context, List<ThreadItemBean> threads) {
		this.context = context;
		this.threads = threads;
	}

	@Override
	public int getCount() {
		return threads.size();
	}

	@Override
	public Object getItem(int position) {
		return threads.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_luntan_theme_item_layout, parent, false);
			// The head image is hidden only when a row is first inflated; recycled rows stay
			// hidden because nothing here shows it again.
			convertView.findViewById(R.id.adapter_luntan_theme_item_iv_head).setVisibility(View.GONE);
		}
		ThreadItemBean thread = threads.get(position);
		((TextView) convertView.findViewById(R.id.adapter_luntan_theme_item_tv_title)).setText(thread.title);
		((TextView) convertView.findViewById(R.id.adapter_luntan_theme_item_tv_from)).setText(thread.forumname);
		((TextView) convertView.findViewById(R.id.adapter_luntan_theme_item_tv_num)).setText(thread.replies);
		((TextView) convertView.findViewById(R.id.adapter_luntan_theme_item_tv_author)).setText(thread.message);
		String time = "";
		// dateline is used only when it is non-empty and all digits, and is read as seconds. For
		// example, 1500000000 times 1000 gives milliseconds for yyyy-MM-dd HH:mm, while a blank or
		// signed value leaves the time empty.
		if (!TextUtils.isEmpty(thread.dateline) && TextUtils.isDigitsOnly(thread.dateline)) {
			time = TimeUtil.timeFormat(Long.parseLong(thread.dateline) * 1000, "yyyy-MM-dd HH:mm");
		}
		((TextView) convertView.findViewById(R.id.adapter_luntan_theme_item_tv_time)).setText(time);
		return convertView;
	}
}
