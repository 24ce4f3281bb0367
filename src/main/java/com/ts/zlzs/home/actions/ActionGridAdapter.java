/*
 * Shows one page of menu items as grid cells, each with the item's icon and title. Views are
 * looked up on every bind, without a holder.
 */
package com.ts.zlzs.home.actions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.data.model.MenuItem;

import java.util.List;

/**
 * Actions事件Items显示
 */
public class ActionGridAdapter extends BaseAdapter {

	private Context context;

	private List<MenuItem> items;

	public ActionGridAdapter(Context context, List<MenuItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// The list must not be null; the pager passes each page's sub-list here.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, because the items have no id of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_actions_item_layout, null);
		}

		MenuItem item = items.get(position);

		// Looked up on every call, including for recycled views, because no holder is cached.
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
		imageView.setImageResource(item.getIconResId());

		TextView textView = (TextView) convertView.findViewById(R.id.textView);
		textView.setText(item.getTitle());

		return convertView;
	}

}
