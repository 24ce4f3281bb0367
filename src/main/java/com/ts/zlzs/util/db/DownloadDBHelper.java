/*
 * Stores download tasks as rows of the "downloadinfo" SQLite table and maps them to and from
 * DownloadTask objects. One shared instance owns a DownloadDBOpenHelper. openDatabase opens the
 * writable database lazily into a static field, which every method reuses until close() releases
 * it. A row is identified by the pair (db_type, db_id), which holds the task's taskId and
 * resourceId; the separate "type" column holds DownloadTask.type. Inserts replace any existing row
 * for the pair, and updates first check that the row exists. Failures come back as false, null or
 * an empty list rather than as exceptions.
 */
package com.ts.zlzs.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.download.task.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadDBHelper {

	/**
	 * Created on the first getInstance call and cleared by close(); once it exists, the Context
	 * passed to later calls is ignored.
	 */
	private static  DownloadDBHelper instance = null;

	private DownloadDBOpenHelper dbHelper;

	/**
	 * Static, so it is shared by every instance, including one created after close().
	 */
	private static SQLiteDatabase db = null;

	private DownloadDBHelper(Context context) {
		dbHelper = new DownloadDBOpenHelper(context);
	}

	/**
	 * synchronized guards only the creation of the instance; the database methods take no lock.
	 */
	public static synchronized DownloadDBHelper getInstance(Context context){
		if (instance == null) {
			instance = new DownloadDBHelper(context);
		}
		return instance;
	}

	/**
	 * 获取DB
	 */
	private boolean openDatabase(){
		try {
			// Opened once and then reused. getWritableDatabase may create the file and run
			// onCreate. An exception is printed and turned into false, which callers report as
			// failure.
			if (db == null) {
				db = dbHelper.getWritableDatabase();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 添加一个新下载任务
	 *
	 * @param downloadTask
	 * @return
	 */
	public boolean insertDownloadTask(DownloadTask downloadTask) {

		boolean result = false;
		if (openDatabase()) {
			// Deleting first keeps one row per (taskId, resourceId) pair, because the table has no
			// unique constraint on those columns.
			if (isDownloadTaskExist(downloadTask)) {// 存在，先删除
				deleteDownloadTask(downloadTask);
			}
			ContentValues values = translateDownloadTask2ContentValues(downloadTask);
			// insert returns -1 on failure and otherwise the new row id.
			long res = db.insert("downloadinfo", null, values);
			if (res != -1) {
				result = true;
			}
		}else {
			Log.i("DownloadDBHelper", "insertDownloadTask--->fail  检查是否有sd");
		}
		return result;
	}
	/**
	 * 删除下载任务
	 * 
	 * @param downloadTask
	 * @return
	 */
	public boolean deleteDownloadTask(DownloadTask downloadTask) {
		// The task's taskId is matched against db_type, not its type field.
		return deleteDownloadTask(downloadTask.taskId, downloadTask.resourceId);
	}

	/**
	 * 删除下载任务 用模块type和resourceId删除
	 * 
	 * @param type
	 * @param resourceId
	 * @return
	 */
	public boolean deleteDownloadTask(int type, int resourceId) {
		boolean result = true;
		if (openDatabase()) {
			String where = "db_type=? AND db_id=?";
			String[] whereArgs = new String[] { String.valueOf(type), String.valueOf(resourceId) };
			int res = db.delete("downloadinfo", where, whereArgs);
			// false here also covers a match of zero rows, so callers cannot tell "nothing to
			// delete" from a failed open.
			if (res <= 0) {
				result = false;
			}
		}else {
			Log.i("DownloadDBHelper", "deleteDownloadTask--->fail  检查是否有sd卡");
			result = false;
		}
		return result;
	}

	/**
	 * 删除下载任务 用模块type删除
	 * 
	 * @param type
	 * @return
	 */
	public boolean deleteDownloadTask(int type) {
		boolean result = true;
		if (openDatabase()) {
			String where = "db_type=?";
			String[] whereArgs = new String[] { String.valueOf(type) };
			// Removes every row with this db_type, whatever its db_id.
			int res = db.delete("downloadinfo", where, whereArgs);
			if (res <= 0) {
				result = false;
			}
		}else {
			Log.i("DownloadDBHelper", "deleteDownloadTask--->fail  检查是否有sd卡");
			result = false;
		}
		return result;
	}

	/**
	 * 更新下载任务
	 * 
	 * @param downloadTask
	 * @return
	 */
	public boolean updateDownloadTask(DownloadTask downloadTask) {
		boolean result = false;
		// isDownloadTaskExist opens the database itself before this check. A missing row returns
		// false and is not inserted. An existing row has every mapped column rewritten.
		if (isDownloadTaskExist(downloadTask)) {
			if (openDatabase()) {
				ContentValues values = translateDownloadTask2ContentValues(downloadTask);
				String where = "db_type=? AND db_id=?";
				String[] whereArgs = new String[] { String.valueOf(downloadTask.taskId), String.valueOf(downloadTask.resourceId) };
				int res = db.update("downloadinfo", values, where, whereArgs);
				if (res <= 0) {
					result = false;
				}else {
					result = true;
				}
			}else {
				Log.i("DownloadDBHelper", "updateDownloadTask--->fail  检查是否有sd卡");
			}
		}
		return result;
	}

	/**
	 * 更新下载进度
	 * 
	 * @param type
	 * @param resourceId
	 * @param downloaded
	 * @param fileSize
	 * @return
	 */

	public boolean updateDownloadTaskSchedule(int type, int resourceId, long downloaded, long fileSize) {
		boolean result = false;
		// Only the progress columns are written; all other columns keep their stored values.
		if (isDownloadTaskExist(type, resourceId)) {
			if (openDatabase()) {
				ContentValues values = new ContentValues();
				values.put("complete_size", downloaded);
				values.put("db_size", fileSize);
				String where = "db_type=? AND db_id=?";
				String[] whereArgs = new String[] { String.valueOf(type), String.valueOf(resourceId) };
				int res = db.update("downloadinfo", values, where, whereArgs);
				if (res <= 0) {
					result = false;
				}else {
					result = true;
				}
			}else {
				Log.i("DownloadDBHelper", "updateDownloadTaskSchedule--->fail  检查是否有sd卡");
			}
		}
		return result;
	}

	/**
	 * 更新文件大小
	 * 
	 * @param type
	 * @param resourceId
	 * @param fileSize
	 * @return
	 */

	public boolean updateDownloadTaskFileSize(int type, int resourceId, long fileSize) {
		boolean result = false;
		if (isDownloadTaskExist(type, resourceId)) {
			if (openDatabase()) {
				ContentValues values = new ContentValues();
				values.put("db_size", fileSize);
				String where = "db_type=? AND db_id=?";
				String[] whereArgs = new String[] { String.valueOf(type), String.valueOf(resourceId) };
				int res = db.update("downloadinfo", values, where, whereArgs);
				if (res <= 0) {
					result = false;
				}else {
					result = true;
				}
			}else {
				Log.i("DownloadDBHelper", "updateDownloadTaskFileSize--->fail  检查是否有sd卡");
			}
		}
		return result;
	}

	/**
	 * 更新下载任务状态
	 * 
	 * @param type
	 * @param resourceId
	 * @param state
	 * @return
	 */
	public boolean updateDownloadTaskState(int type, int resourceId, int state) {
		boolean result = false;
		if (isDownloadTaskExist(type, resourceId)) {
			if (openDatabase()) {
				ContentValues values = new ContentValues();
				// State codes are stored exactly as given; their meaning is set by the callers.
				values.put("download_state", state);
				String where = "db_type=? AND db_id=?";
				String[] whereArgs = new String[] { String.valueOf(type), String.valueOf(resourceId) };
				int res = db.update("downloadinfo", values, where, whereArgs);
				if (res <= 0) {
					result = false;
				}else {
					result = true;
				}
			}else {
				Log.i("DownloadDBHelper", "updateDownloadTaskState--->fail  检查是否有sd卡");
			}
		}
		return result;
	}

	/**
	 * 更新下载状态、进度
	 * 
	 * @param type
	 * @param resourceId
	 * @param state
	 * @param downloaded
	 * @param fileSize
	 * @return
	 */
	public boolean updateDownloadTaskStateAndSchedule(int type, int resourceId, int state, long downloaded, long fileSize) {
		boolean result = false;
		if (isDownloadTaskExist(type, resourceId)) {
			if (openDatabase()) {
				ContentValues values = new ContentValues();
				values.put("download_state", state);
				values.put("complete_size", downloaded);
				values.put("db_size", fileSize);
				String where = "db_type=? AND db_id=?";
				String[] whereArgs = new String[] { String.valueOf(type), String.valueOf(resourceId) };
				int res = db.update("downloadinfo", values, where, whereArgs);
				if (res <= 0) {
					result = false;
				}else {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 查询 Download
	 * 
	 * @return
	 */
	public DownloadTask selectDownloadTask(int type, int resourceId) {
		DownloadTask downloadTask = null;
		if (openDatabase()) {
			String where = "db_type=? AND db_id=?";
			String[] whereArgs = new String[] { String.valueOf(type), String.valueOf(resourceId) };
			Cursor cursor = db.query("downloadinfo", null, where, whereArgs, null, null, null);
			// An empty result leaves moveToFirst false, so null is returned; if several rows
			// match, only the first is mapped.
			if (cursor != null && cursor.moveToFirst()) {
				downloadTask = translateCursor2DownloadTask(cursor);
			}
			if (cursor != null) {
				cursor.close();
			}
		}else {
			Log.i("DownloadDBHelper", "selectDownloadTask--->fail  检查是否有sd卡");
		}
		return downloadTask;
	}

	/**
	 * 根据模块type查询
	 * 
	 * @param type
	 * @return
	 */
	public List<DownloadTask> selectDownloadTasksByType(int type) {
		List<DownloadTask> downloadTasks = new ArrayList<>();
		if (openDatabase()) {
			// Filters on the "type" column, which holds DownloadTask.type. The other lookups key
			// on db_type instead.
			String where = "type=?";
			String[] whereArgs = new String[] { String.valueOf(type) };
			Cursor cursor = db.query("downloadinfo", null, where, whereArgs, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						DownloadTask downloadTask = translateCursor2DownloadTask(cursor);
						downloadTasks.add(downloadTask);
					} while (cursor.moveToNext());
				}
				cursor.close();
			} else {
				// Reached when the query itself returns a null cursor; a failed open returns the
				// empty list without logging.
				Log.i("DownloadDBHelper", "selectDownloadTasksByType--->fail  检查是否有sd卡");
			}
		}
		return downloadTasks;
	}

	/**
	 * 根据状态查询
	 * 
	 * @param state
	 * @return
	 */
	public List<DownloadTask> selectDownloadTasksByState(int state) {
		List<DownloadTask> downloadTasks = new ArrayList<>();
		if (openDatabase()) {
			String where = "download_state=?";
			String[] whereArgs = new String[] { String.valueOf(state) };
			Cursor cursor = db.query("downloadinfo", null, where, whereArgs, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					DownloadTask downloadTask = translateCursor2DownloadTask(cursor);
					downloadTasks.add(downloadTask);
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		}else {
			Log.i("DownloadDBHelper", "selectDownloadTasksByState--->fail  检查是否有sd卡");
		}
		return downloadTasks;
	}

	/**
	 * 根据不是状态
	 * 
	 * @param state
	 * @return
	 */
	public List<DownloadTask> selectDownloadTasksByNotState(int state) {
		List<DownloadTask> downloadTasks = new ArrayList<>();
		if (openDatabase()) {
			// Rows with a NULL download_state are left out, because in SQL a comparison with NULL
			// is never true.
			String where = "download_state!=?";
			String[] whereArgs = new String[] { String.valueOf(state) };
			Cursor cursor = db.query("downloadinfo", null, where, whereArgs, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					DownloadTask downloadTask = translateCursor2DownloadTask(cursor);
					downloadTasks.add(downloadTask);
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		}else {
			Log.i("DownloadDBHelper", "selectDownloadTasksByNotState--->fail  检查是否有sd卡");
		}
		return downloadTasks;
	}

	/**
	 * 查询全部
	 * 
	 * @return
	 */
	public List<DownloadTask> selectAllDownloadTasks() {
		List<DownloadTask> downloadTasks = new ArrayList<>();
		if (openDatabase()) {
			// No ORDER BY is given, so rows come back in whatever order SQLite returns them.
			Cursor cursor = db.query("downloadinfo", null, null, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					DownloadTask downloadTask = translateCursor2DownloadTask(cursor);
					downloadTasks.add(downloadTask);
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		}else {
			Log.i("DownloadDBHelper", "selectAllDownloadTasks--->fail  检查是否有sd卡");
		}
		return downloadTasks;
	}

	public boolean isDownloadTaskExist(DownloadTask downloadTask) {
		return isDownloadTaskExist(downloadTask.taskId, downloadTask.resourceId);
	}

	public boolean isDownloadTaskExist(int type, long resourceId) {
		if (openDatabase()) {
			boolean result = false;
			// Reads only db_savename as a cheap existence probe, so this cursor cannot be passed
			// to translateCursor2DownloadTask.
			Cursor cursor = db.query("downloadinfo",
					new String[] { "db_savename" },
					"db_type=? AND db_id=?",
					new String[] { String.valueOf(type), String.valueOf(resourceId) }, null, null, null);
			if (cursor != null) {
				// Any number of matching rows above zero counts as existing.
				int count = cursor.getCount();
				if (count > 0) {
					result = true;
				}
				cursor.close();
			}
			return result;
		}else {
			Log.i("DownloadDBHelper", "isDownloadTaskExist--->fail  检查是否有sd卡");
		}
		return false;
	}

	public ContentValues translateDownloadTask2ContentValues(DownloadTask downloadTask) {
		// A null task yields null values.
		ContentValues values = null;
		if (downloadTask != null) {
			values = new ContentValues();
			values.put("type", downloadTask.type);
			// Column names differ from field names: taskId goes to db_type, resourceId to db_id,
			// remark to db_author, label to db_title, category to db_describe, priority to db_fid
			// and extra to db_sort. translateCursor2DownloadTask must mirror this mapping. _id is
			// left out so SQLite assigns it, and db_version and the spare columns are never
			// written.
			values.put("db_type", downloadTask.taskId);
			values.put("db_id", downloadTask.resourceId);
			values.put("db_savepath", downloadTask.dir);
			values.put("db_savename", downloadTask.fileName);
			values.put("download_url", downloadTask.requestUrl);
			values.put("db_tag", downloadTask.key);
			values.put("db_author", downloadTask.remark);
			values.put("db_title", downloadTask.label);
			values.put("db_describe", downloadTask.category);
			values.put("db_lastupdate_time", downloadTask.createdAt);
			values.put("db_size", downloadTask.totalBytes);
			values.put("complete_size", downloadTask.downloadedBytes);
			values.put("download_state", downloadTask.state);
			values.put("db_fid", downloadTask.priority);
			values.put("db_sort", downloadTask.extra);
		}
		return values;
	}

	/**
	 * Expects a cursor positioned on a row that includes all these columns. getColumnIndex returns
	 * -1 for an absent column, and the getters then throw.
	 */
	public DownloadTask translateCursor2DownloadTask(Cursor cursor) {
		DownloadTask downloadTask = new DownloadTask();
		downloadTask.remark = cursor.getString(cursor.getColumnIndex("db_author"));
		downloadTask.downloadedBytes = cursor.getLong(cursor.getColumnIndex("complete_size"));
		downloadTask.resourceId = cursor.getInt(cursor.getColumnIndex("db_id"));
		downloadTask.taskId = cursor.getInt(cursor.getColumnIndex("db_type"));
		downloadTask.category = cursor.getString(cursor.getColumnIndex("db_describe"));
		downloadTask.extra = cursor.getString(cursor.getColumnIndex("db_sort"));
		downloadTask.priority = cursor.getInt(cursor.getColumnIndex("db_fid"));
		downloadTask.totalBytes = cursor.getLong(cursor.getColumnIndex("db_size"));
		downloadTask.fileName = cursor.getString(cursor.getColumnIndex("db_savename"));
		downloadTask.dir = cursor.getString(cursor.getColumnIndex("db_savepath"));
		// Percent from the stored byte counts, e.g. 2500 of 10000 gives 25.0. Because this is
		// double division, db_size 0 gives NaN or Infinity instead of throwing.
		downloadTask.progress = ((double) downloadTask.downloadedBytes / (double) downloadTask.totalBytes) * 100;
		downloadTask.state = cursor.getInt(cursor.getColumnIndex("download_state"));
		downloadTask.key = cursor.getString(cursor.getColumnIndex("db_tag"));
		downloadTask.label = cursor.getString(cursor.getColumnIndex("db_title"));
		downloadTask.type = cursor.getInt(cursor.getColumnIndex("type"));
		downloadTask.createdAt = cursor.getLong(cursor.getColumnIndex("db_lastupdate_time"));
		downloadTask.requestUrl = cursor.getString(cursor.getColumnIndex("download_url"));

		return downloadTask;
	}

	/**
	 * Run from onCreate on a new database file. The SQL uses IF NOT EXISTS, so running it against
	 * an existing table does nothing.
	 */
	public static void createAllTables(SQLiteDatabase db) {
		// 创建所有表
		db.execSQL(DownloadSchema.DownloadInfoTable.getCreateT_DownloadInfoSQL());
	}

	/**
	 * Drops the table together with all its rows; createAllTables must run again before the helper
	 * can store tasks.
	 */
	public static void dropAllTables(SQLiteDatabase db) {
		// 删除所有表
		db.execSQL(DownloadSchema.DownloadInfoTable.getDropT_DownloadInfoSQL());
	}

	private static class DownloadDBOpenHelper extends SQLiteOpenHelper {

		public DownloadDBOpenHelper(Context context) {
			// getDBPath() has no trailing separator, so the file is dataPath +
			// "shujubaozlzs_download.db", directly inside DataFiles. SQLiteOpenHelper uses an
			// absolute path like this instead of the app's private database folder. External
			// storage must therefore be mounted for openDatabase to succeed.
			super(context, StorageUtils.getDBPath()+ "zlzs_download.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createAllTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Afterwards the next getInstance builds a new helper and the next query reopens the database.
	 */
	public void close() {
		if (instance != null) {
			dbHelper.close();
			instance = null;
		}
		if (db != null) {
			db.close();
			db = null;
		}
	}

	public static boolean checkDBIsExsit(String dbPath){
		// Works for any path, not only paths built by StorageUtils.
		return  new File(dbPath).exists();
	}

}
