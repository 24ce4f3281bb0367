/*
 * Builds one centred TextView row for each category string in a drop-down list, and colours the
 * row whose index equals the selected index given at construction. Rows are created in code
 * instead of inflated, and they are reused through convertView.
 */
package com.ts.zlzs.apps.yikao.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.zlzs.R;

import java.util.List;

/**
 * 标题栏下拉的类别列表(一行一个类别, 当前选中的一行用主题色).
 */
public class TypeFilterAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> types;
	/**
	 * The highlight is fixed when the adapter is built, so moving it needs a new adapter. An index
	 * outside the list highlights no row.
	 */
	private final int selected;

	public TypeFilterAdapter(Context context, List<String> types, int selected) {
		this.context = context;
		this.types = types;
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return types.size();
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
		// Recycled rows are always TextViews created below, so this cast holds.
		TextView text = (TextView) convertView;
		if (text == null) {
			text = new TextView(context);
			text.setGravity(Gravity.CENTER);
			// The height is the dimen_40dp resource in pixels, truncated to an int.
			text.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) context.getResources().getDimension(R.dimen.dimen_40dp)));
		}
		text.setText(types.get(position));
		text.setTextColor(context.getResources().getColor(position == selected ? R.color.color_2173ae : R.color.color_333333));
		return text;
	}
}
