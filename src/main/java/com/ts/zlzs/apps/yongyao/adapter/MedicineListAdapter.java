/*
 * Shows an indexed drug list from ListItem objects, each row with the name and a second line of
 * description, and moves the SideBar selection to the letter section of the top visible row while
 * scrolling. The letter start positions come in through the constructor and the bar through
 * setSideBar, and scrolling does nothing until the bar is set.
 */
package com.ts.zlzs.apps.yongyao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.zlzs.apps.yingyong.model.ListItem;
import com.ts.zlzs.ui.index.utils.SideBar;

import java.util.List;

/**
 * 药品索引列表: 每行名称与说明; 滚动时字母条标出首行所在的字母.
 */
public class MedicineListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	private final Context context;
	private final List<ListItem> items;
	private final List<Integer> letterPositions;
	private final List<String> letters;
	private final int type;
	private SideBar sideBar;

	public MedicineListAdapter(Context context, List<ListItem> items, List<Integer> letterPositions,
			List<String> letters, int type) {
		this.context = context;
		this.items = items;
		this.letterPositions = letterPositions;
		this.letters = letters;
		this.type = type;
	}

	public void setSideBar(SideBar sideBar) {
		this.sideBar = sideBar;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		ListItem item = items.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.name);
		TextView desc = (TextView) convertView.findViewById(android.R.id.text2);
		// extraInfo is appended on its own line only when present: desc "a" with extraInfo "b"
		// shows a, a line break, then b; with no extraInfo only a is shown.
		desc.setText(TextUtils.isEmpty(item.extraInfo) ? item.desc : item.desc + "\n" + item.extraInfo);
		// Visibility is set on every bind so a recycled row that was hidden becomes visible again
		// when this item has text.
		desc.setVisibility(TextUtils.isEmpty(item.desc) && TextUtils.isEmpty(item.extraInfo) ? View.GONE : View.VISIBLE);
		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (sideBar == null) {
			return;
		}
		int section = 0;
		// letterPositions must ascend; starts [0, 4, 9] with top row 9 give section 2, since the
		// start 9 is not past the row.
		for (int i = 0; i < letterPositions.size() && letterPositions.get(i) <= firstVisibleItem; i++) {
			section = i;
		}
		sideBar.setSelectedPosition(section);
	}
}
