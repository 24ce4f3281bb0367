/*
 * Appends page records as JSON text to t_page_info and exports, counts or clears the whole table
 * through a shared DbOperator. Building the single instance creates the table, so insert, count,
 * selectAll and deleteAll can follow getInstance in any order.
 */
package com.ixvivel.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;

public class PageInfoDao {
	/**
	 * volatile for the double-checked lock; only the first context passed is kept in effect.
	 */
	private static volatile PageInfoDao instance = null;
	private DbOperator dbOperator;

	private PageInfoDao(Context context) {
		dbOperator = new DbOperator(MetricDatabase.getInstance(context).getSQLiteOpenHelper());
		dbOperator.getDb(true).execSQL(TableSchemas.PageInfoTable.getCreateSQL());
	}

	public static PageInfoDao getInstance(Context context) {
		if (instance == null) {
			synchronized (PageInfoDao.class) {
				if (instance == null) {
					instance = new PageInfoDao(context);
				}
			}
		}
		return instance;
	}

	public long insert(String pageinfo) {
		if (TextUtils.isEmpty(pageinfo)) {
			// Null or empty text returns -1; otherwise the result is the new row id, or -1 on an
			// insert error.
			return -1l;
		}
		return dbOperator.getDb(true).insert(TableSchemas.PageInfoTable.TABLE_NAME, null, toContentValues(pageinfo));
	}

	public int count() {
		return dbOperator.count(TableSchemas.PageInfoTable.TABLE_NAME);
	}

	public File selectAll() {
		// Produces t_page_info.log holding a JSON array of the stored non-empty records.
		return dbOperator.selectAllToFile(rowMapper, TableSchemas.PageInfoTable.TABLE_NAME, null);
	}

	public int deleteAll() {
		return dbOperator.deleteAllData(TableSchemas.PageInfoTable.TABLE_NAME);
	}

	private DbOperator.RowMapper<String> rowMapper = new DbOperator.RowMapper<String>() {
		@Override
		public String mapRow(Cursor cursor, int rowNum) {
			return cursor.getString(cursor.getColumnIndex(TableSchemas.PageInfoTable.INFO));
		}
	};

	private ContentValues toContentValues(String pageinfo) {
		ContentValues values = new ContentValues();
		values.put(TableSchemas.PageInfoTable.INFO, pageinfo);
		return values;
	}
}
