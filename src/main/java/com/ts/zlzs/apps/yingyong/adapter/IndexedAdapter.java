/*
 * Shows the titles of an IndexedItems list, one per row, and as the list scrolls tells the SideBar
 * which letter section holds the first visible row. The section lookup walks letterPositions, the
 * start index of each letter, so it depends on IndexedItems.buildIndex having run on the sorted
 * items.
 */
package com.ts.zlzs.apps.yingyong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.zlzs.apps.yingyong.util.IndexedItems;
import com.ts.zlzs.ui.index.utils.SideBar;

/**
 * 按字母索引的标题列表: 每行一个标题; 滚动时字母条标出首行所在的字母.
 */
public class IndexedAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	private final Context context;
	private final SideBar sideBar;
	private final IndexedItems indexedItems;

	public IndexedAdapter(Context context, SideBar sideBar, IndexedItems indexedItems) {
		this.context = context;
		this.sideBar = sideBar;
		this.indexedItems = indexedItems;
	}

	@Override
	public int getCount() {
		return indexedItems.items.size();
	}

	@Override
	public Object getItem(int position) {
		return indexedItems.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(indexedItems.items.get(position).name);
		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Picks the last letter whose first position is at or before the top row; e.g.
		// letterPositions [0, 5, 12] and firstVisibleItem 7 give section 1, and an empty index
		// leaves 0. The loop stops at the first start past the row, since positions ascend.
		int section = 0;
		for (int i = 0; i < indexedItems.letterPositions.size() && indexedItems.letterPositions.get(i) <= firstVisibleItem; i++) {
			section = i;
		}
		sideBar.setSelectedPosition(section);
	}
}
