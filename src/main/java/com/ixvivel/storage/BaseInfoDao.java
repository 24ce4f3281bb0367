/*
 * Stores one JSON text record of base information in the t_base_info table and exports it to a log
 * file. The single instance creates the table when it is built. insert keeps only the first
 * non-empty record, and select writes that record, or freshly gathered AgentInfo base info, to a
 * file. deleteAll empties the table so a later insert can store a new record. All SQL goes through
 * a DbOperator bound to the shared MetricDatabase helper.
 */
package com.ixvivel.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONWriter;
import com.ixvivel.agent.core.PathConfig;
import com.ixvivel.analytics.info.AgentInfo;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

public class BaseInfoDao {
	/**
	 * volatile so that the double-checked getInstance hands other threads a fully built object.
	 */
	private static volatile BaseInfoDao instance = null;
	/**
	 * Context kept from the first getInstance call; select passes it to AgentInfo when the table
	 * is empty.
	 */
	private Context context;
	private DbOperator dbOperator;

	private BaseInfoDao(Context ctx) {
		dbOperator = new DbOperator(MetricDatabase.getInstance(ctx).getSQLiteOpenHelper());
		// The table is created here, so it exists before any insert or select runs.
		dbOperator.getDb(true).execSQL(TableSchemas.BaseInfoTable.getCreateSQL());
		this.context = ctx;
	}

	/**
	 * Only the context from the first call is used; arguments on later calls are ignored.
	 */
	public static BaseInfoDao getInstance(Context context) {
		if (instance == null) {
			synchronized (BaseInfoDao.class) {
				if (instance == null) {
					instance = new BaseInfoDao(context);
				}
			}
		}
		return instance;
	}

	public long insert(String baseinfo) {
		if (TextUtils.isEmpty(baseinfo)) {
			// Null or empty input returns -1 without touching the database.
			return -1l;
		}
		// 当base_info表没有记录时,再插入一条。否则该条数据为废数据
		if (dbOperator.selectForAll(rowMapper, TableSchemas.BaseInfoTable.TABLE_NAME, null).size() > 0) {
			// -2 means a row was already stored; otherwise the result is the row id from
			// SQLiteDatabase.insert, which is -1 on error.
			return -2l;
		} else {
			return dbOperator.getDb(true).insert(TableSchemas.BaseInfoTable.TABLE_NAME, null, toContentValues(baseinfo));
		}
	}

	public File select() {
		List<String> rs = dbOperator.selectForAll(rowMapper, TableSchemas.BaseInfoTable.TABLE_NAME, null);

		File fileName = null;
		File file = new File(PathConfig.metricDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		JSONWriter jsonWriter = null;
		try {
			// FileWriter replaces metricDir/t_base_info.log on each call.
			fileName = new File(file, TableSchemas.BaseInfoTable.TABLE_NAME + ".log");
			jsonWriter = new JSONWriter(new FileWriter(fileName));
			if (rs.size() > 0) {
				// Only the first row is exported, parsed with fastjson as a single JSON object
				// rather than an array.
				jsonWriter.writeObject(JSON.parseObject(rs.get(0)));
			} else {
				// With no stored row, live base info is written instead; a null result leaves the
				// file empty.
				JSONObject baseInfo = AgentInfo.getBaseInfo(context);
				if (baseInfo != null) {
					jsonWriter.writeObject(baseInfo);
				}
			}

		} catch (Exception | OutOfMemoryError e) {
			Log.e("SampleAgent", "--------try catch print--------");
			e.printStackTrace();
		} finally {
			try {
				if (jsonWriter != null) {
					jsonWriter.close();
				}
			} catch (Exception | OutOfMemoryError e) {
				Log.e("SampleAgent", "--------try catch print--------");
				e.printStackTrace();
			}
		}
		// The File is returned even when writing failed, because it is assigned before the writer
		// is opened.
		return fileName;
	}

	public int deleteAll() {
		return dbOperator.deleteAllData(TableSchemas.BaseInfoTable.TABLE_NAME);
	}

	/**
	 * Reads the info column of the cursor's current row as text.
	 */
	private DbOperator.RowMapper<String> rowMapper = new DbOperator.RowMapper<String>() {
		@Override
		public String mapRow(Cursor cursor, int rowNum) {
			return cursor.getString(cursor.getColumnIndex(TableSchemas.BaseInfoTable.INFO));
		}
	};

	private ContentValues toContentValues(String baseinfo) {
		ContentValues values = new ContentValues();
		values.put(TableSchemas.BaseInfoTable.INFO, baseinfo);
		return values;
	}
}
