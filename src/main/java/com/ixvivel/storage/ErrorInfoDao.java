/*
 * Appends error records as JSON text to t_error_info and offers export, count and clear over the
 * whole table through a shared DbOperator. The one instance creates the table when it is built, so
 * callers can fetch getInstance and then call insert, selectAll, count or deleteAll in any order.
 */
package com.ixvivel.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;

public class ErrorInfoDao {
	/**
	 * volatile for the double-checked lock in getInstance; only the context from the first call is
	 * used.
	 */
	private static volatile ErrorInfoDao instance = null;
	private DbOperator dbOperator;

	private ErrorInfoDao(Context context) {
		dbOperator = new DbOperator(MetricDatabase.getInstance(context).getSQLiteOpenHelper());
		dbOperator.getDb(true).execSQL(TableSchemas.ErrorInfoTable.getCreateSQL());
	}

	public static ErrorInfoDao getInstance(Context context) {
		if (instance == null) {
			synchronized (ErrorInfoDao.class) {
				if (instance == null) {
					instance = new ErrorInfoDao(context);
				}
			}
		}
		return instance;
	}

	public long insert(String errorinfo) {
		if (TextUtils.isEmpty(errorinfo)) {
			// Null or empty text returns -1; otherwise the result is the new row id, or -1 from
			// SQLiteDatabase.insert on error.
			return -1l;
		}
		return dbOperator.getDb(true).insert(TableSchemas.ErrorInfoTable.TABLE_NAME, null, toContentValues(errorinfo));
	}

	public File selectAll() {
		// Writes every non-empty row, as a JSON array, to t_error_info.log in the metric
		// directory.
		return dbOperator.selectAllToFile(rowMapper, TableSchemas.ErrorInfoTable.TABLE_NAME, null);
	}

	public int count() {
		return dbOperator.count(TableSchemas.ErrorInfoTable.TABLE_NAME);
	}

	public int deleteAll() {
		return dbOperator.deleteAllData(TableSchemas.ErrorInfoTable.TABLE_NAME);
	}

	private DbOperator.RowMapper<String> rowMapper = new DbOperator.RowMapper<String>() {
		@Override
		public String mapRow(Cursor cursor, int rowNum) {
			return cursor.getString(cursor.getColumnIndex(TableSchemas.ErrorInfoTable.INFO));
		}
	};

	private ContentValues toContentValues(String errorinfo) {
		ContentValues values = new ContentValues();
		values.put(TableSchemas.ErrorInfoTable.INFO, errorinfo);
		return values;
	}
}
