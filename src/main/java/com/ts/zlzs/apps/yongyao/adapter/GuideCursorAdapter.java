/*
 * Reuses the one-column cursor list, switching the shown column to name; bindView reads it only
 * after construction.
 */
package com.ts.zlzs.apps.yongyao.adapter;

import android.content.Context;
import android.database.Cursor;

/**
 * 用药指南的分类列表 (游标列 _id, name): 每行分类名.
 */
public class GuideCursorAdapter extends PeiwuListAdapter {

	public GuideCursorAdapter(Context context, Cursor cursor) {
		super(context, cursor);
		column = "name";
	}
}
