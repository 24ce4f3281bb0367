/*
 * Appends event records as JSON text to t_event_info and exports, counts or clears the whole table
 * through a shared DbOperator. Building the single instance creates the table, so the other
 * methods need only getInstance first. Export writes each stored non-empty record as one element
 * of a JSON array file.
 */
package com.ixvivel.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;

public class EventInfoDao {
	/**
	 * volatile so the double-checked lock publishes a complete instance; later context arguments
	 * are ignored.
	 */
	private static volatile EventInfoDao instance = null;
	private DbOperator dbOperator;

	private EventInfoDao(Context context) {
		dbOperator = new DbOperator(MetricDatabase.getInstance(context).getSQLiteOpenHelper());
		dbOperator.getDb(true).execSQL(TableSchemas.EventInfoTable.getCreateSQL());
	}

	public static EventInfoDao getInstance(Context context) {
		if (instance == null) {
			synchronized (EventInfoDao.class) {
				if (instance == null) {
					instance = new EventInfoDao(context);
				}
			}
		}
		return instance;
	}

	public long insert(String eventinfo) {
		if (TextUtils.isEmpty(eventinfo)) {
			// Null or empty text returns -1; otherwise the result is the row id, or -1 when
			// SQLiteDatabase.insert fails.
			return -1l;
		}
		return dbOperator.getDb(true).insert(TableSchemas.EventInfoTable.TABLE_NAME, null, toContentValues(eventinfo));
	}

	public File selectAll() {
		// Produces t_event_info.log holding a JSON array of the stored records.
		return dbOperator.selectAllToFile(rowMapper, TableSchemas.EventInfoTable.TABLE_NAME, null);
	}

	public int deleteAll() {
		return dbOperator.deleteAllData(TableSchemas.EventInfoTable.TABLE_NAME);
	}

	public int count() {
		return dbOperator.count(TableSchemas.EventInfoTable.TABLE_NAME);
	}

	private DbOperator.RowMapper<String> rowMapper = new DbOperator.RowMapper<String>() {
		@Override
		public String mapRow(Cursor cursor, int rowNum) {
			return cursor.getString(cursor.getColumnIndex(TableSchemas.EventInfoTable.INFO));
		}
	};

	private ContentValues toContentValues(String eventinfo) {
		ContentValues values = new ContentValues();
		values.put(TableSchemas.EventInfoTable.INFO, eventinfo);
		return values;
	}

}
