/*
 * Lists the rows of a cursor as single text lines, reading the column named by column, Title by
 * default, which subclasses may change.
 */
package com.ts.zlzs.apps.yongyao.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * 配伍禁忌的药品类别列表 (游标列 _id, Title): 每行类别名.
 */
public class PeiwuListAdapter extends CursorAdapter {
	/** 显示的列 */
	protected String column = "Title";

	public PeiwuListAdapter(Context context, Cursor cursor) {
		super(context, cursor, false);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
	}

	/**
	 * The root of simple_list_item_1 is itself a TextView, so the row view is cast directly.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText(cursor.getString(cursor.getColumnIndex(column)));
	}
}
