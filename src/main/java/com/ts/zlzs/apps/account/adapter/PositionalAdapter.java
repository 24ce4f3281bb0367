/*
 * Lists the name of each PositionalItem, for choices such as job title or hospital grade, as one
 * plain TextView per row.
 */
package com.ts.zlzs.apps.account.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.zlzs.apps.account.bean.PositionalItem;

import java.util.List;

/**
 * 实名认证的选择列表(职称, 医院等级): 每行一项的名称
 */
public class PositionalAdapter extends BaseAdapter {
	private final List<PositionalItem> items;
	private final Context context;

	public PositionalAdapter(List<PositionalItem> items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is a TextView; otherwise a new, unstyled TextView
		// is created with the stored context.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setText(items.get(position).name);
		return view;
	}
}
