/*
 * Lists CheckItem names in a menu, each with an icon taken from a fixed drawable array by row
 * position. setDatas replaces the list and redraws; getView fills a cached holder with the item's
 * name and its positional icon.
 */
package com.ts.zlzs.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.model.entity.CheckItem;

import java.util.List;

/**
 * slidingmenu的适配器
 * 
 */
public class SlidingMenuAdapter extends BaseAdapter {
	private List<CheckItem> items;
	private Activity activity;
	private LayoutInflater inflater;

	/**
	 * Icons are matched by index, not by item: row n shows ic_case_sort_ with n as two digits, so
	 * row 3 shows ic_case_sort_03. The array holds 29 entries, 00 to 28. The item list must
	 * therefore have at most 29 entries, or icons[position] throws ArrayIndexOutOfBoundsException.
	 */
	private int[] icons = { R.drawable.ic_case_sort_00, R.drawable.ic_case_sort_01, R.drawable.ic_case_sort_02,
			R.drawable.ic_case_sort_03, R.drawable.ic_case_sort_04, R.drawable.ic_case_sort_05,
			R.drawable.ic_case_sort_06, R.drawable.ic_case_sort_07, R.drawable.ic_case_sort_08,
			R.drawable.ic_case_sort_09, R.drawable.ic_case_sort_10, R.drawable.ic_case_sort_11,
			R.drawable.ic_case_sort_12, R.drawable.ic_case_sort_13, R.drawable.ic_case_sort_14,
			R.drawable.ic_case_sort_15, R.drawable.ic_case_sort_16, R.drawable.ic_case_sort_17,
			R.drawable.ic_case_sort_18, R.drawable.ic_case_sort_19, R.drawable.ic_case_sort_20,
			R.drawable.ic_case_sort_21, R.drawable.ic_case_sort_22, R.drawable.ic_case_sort_23,
			R.drawable.ic_case_sort_24, R.drawable.ic_case_sort_25, R.drawable.ic_case_sort_26,
			R.drawable.ic_case_sort_27, R.drawable.ic_case_sort_28 };

	public SlidingMenuAdapter(Activity activity, List<CheckItem> items) {
		this.activity = activity;
		this.items = items;
		this.inflater = LayoutInflater.from(activity);
	}

	public void setDatas(List<CheckItem> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows no rows. getItem reads the list directly, so it is only valid for
		// positions below this count.
		return items == null ? 0 : items.size();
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
		SlidingMenuViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_sliding_menu_layout, null);
			holder = new SlidingMenuViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (SlidingMenuViewHolder) convertView.getTag();
		}
		holder.title.setText(items.get(position).getName());
		// The icon comes from the row position alone, so changing the order of the list changes
		// which name appears next to each icon.
		holder.icon.setImageResource(icons[position]);
		return convertView;
	}

	/**
	 * A non-static inner holder that caches the title, icon and container views of the row layout.
	 * getView sets only the title and icon.
	 */
	public class SlidingMenuViewHolder {
		TextView title;
		ImageView icon;
		LinearLayout container;

		public SlidingMenuViewHolder(View view) {
			this.title = (TextView) view.findViewById(R.id.adapter_sliding_menu_tv_name);
			this.icon = (ImageView) view.findViewById(R.id.adapter_sliding_menu_iv_image);
			this.container = (LinearLayout) view.findViewById(R.id.adapter_sliding_menu_lay);
		}
	}
}
