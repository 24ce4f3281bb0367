/*
 * Binds drug rows straight from a database cursor, putting itemname on the first line and
 * attending on the second, and keeps the SideBar in step with scrolling once setIndexData has
 * supplied the bar and the letter start positions.
 */
package com.ts.zlzs.apps.yongyao.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.ts.zlzs.ui.index.utils.SideBar;

import java.util.List;

/**
 * 西药列表直接读游标 (药品包带字母列时): 每行药名与主治; 滚动时字母条标出首行所在的字母.
 */
public class MedicineCursorAdapter extends CursorAdapter implements AbsListView.OnScrollListener {
	private SideBar sideBar;
	private List<Integer> letterPositions;

	public MedicineCursorAdapter(Context context, Cursor cursor) {
		// false turns off automatic requery; the cursor must carry an _id column, as CursorAdapter
		// requires.
		super(context, cursor, false);
	}

	public void setIndexData(SideBar sideBar, List<Integer> letterPositions, List<String> letters) {
		this.sideBar = sideBar;
		this.letterPositions = letterPositions;
	}

	/** 游标, 停在刚点的一行上 (列表点击时) */
	public Cursor getCurrentCursor() {
		return getCursor();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(cursor.getColumnIndex("itemname")));
		((TextView) view.findViewById(android.R.id.text2)).setText(cursor.getString(cursor.getColumnIndex("attending")));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Until setIndexData runs there is nothing to update, so scrolling is ignored.
		if (sideBar == null || letterPositions == null) {
			return;
		}
		int section = 0;
		// Takes the last letter starting at or before the top row; e.g. starts [0, 3] and top row
		// 2 give section 0.
		for (int i = 0; i < letterPositions.size() && letterPositions.get(i) <= firstVisibleItem; i++) {
			section = i;
		}
		sideBar.setSelectedPosition(section);
	}
}
