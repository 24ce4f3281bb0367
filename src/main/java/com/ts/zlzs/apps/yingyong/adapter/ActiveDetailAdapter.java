/*
 * Binds a list of ActiveItem rows to one inflated layout. Every row shows its title, and only
 * non-header rows show their content text. Views are recycled through convertView, and their child
 * views are looked up by id on each bind.
 */
package com.ts.zlzs.apps.yingyong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.apps.account.bean.ActiveItem;

import java.util.List;

/**
 * 活动详情列表: 分组标题行只显示标题, 其他行显示标题和内容
 */
public class ActiveDetailAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<ActiveItem> items;

	public ActiveDetailAdapter(Context context, List<ActiveItem> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ActiveItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_active_detail_item_layout, parent, false);
		}
		ActiveItem item = items.get(position);
		((TextView) convertView.findViewById(R.id.adapter_active_detail_tv_title)).setText(item.getTitle());
		TextView contentText = (TextView) convertView.findViewById(R.id.adapter_active_detail_tv_content);
		// Visibility is reset on every bind, because a recycled view may have been a header row or
		// a content row.
		contentText.setVisibility(item.isHeader() ? View.GONE : View.VISIBLE);
		// The content is set for header rows too, where it stays hidden.
		contentText.setText(item.getContent());
		return convertView;
	}
}
