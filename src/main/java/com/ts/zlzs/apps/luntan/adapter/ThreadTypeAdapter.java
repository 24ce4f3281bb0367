/*
 * Lists a board's thread categories, one plain TextView per row showing typeName.
 */
package com.ts.zlzs.apps.luntan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.zlzs.apps.luntan.bean.ThreadtypeBean;

import java.util.List;

/**
 * 发帖时选择帖子分类的列表: 每行一个分类名称
 */
public class ThreadTypeAdapter extends BaseAdapter {
	private final Context context;
	private final List<ThreadtypeBean> types;

	public ThreadTypeAdapter(Context context, List<ThreadtypeBean> types) {
		this.context = context;
		this.types = types;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before the categories
		// arrive.
		return types == null ? 0 : types.size();
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is a TextView; otherwise a new, unstyled TextView
		// is created.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setText(types.get(position).typeName);
		return view;
	}
}
