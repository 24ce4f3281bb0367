/*
 * Holds one process-wide SQLiteOpenHelper behind a synchronized lazy singleton and hands out
 * readable or writable databases from it. The first getInstance call fixes the database name and
 * version. Later calls return that instance and ignore their arguments until close clears it.
 */
package com.ixvivel.libs.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseManager {
	private static DatabaseManager instance = null;
	private DatabaseHelper helper;

	private DatabaseManager(Context context) {
		helper = new DatabaseHelper(context);
	}

	private DatabaseManager(Context context, String dataBase, int dbVersion) {
		helper = new DatabaseHelper(context, dataBase, dbVersion);
	}

	public static synchronized DatabaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseManager(context);
		}
		return instance;
	}

	public static synchronized DatabaseManager getInstance(Context context, String dataBase, int dbVersion) {
		if (instance == null) {
			instance = new DatabaseManager(context, dataBase, dbVersion);
		}
		return instance;
	}

	public SQLiteOpenHelper getSQLiteOpenHelper() {
		return helper;
	}

	public SQLiteDatabase getDb(boolean isWrite) {
		return isWrite ? helper.getWritableDatabase() : helper.getReadableDatabase();
	}

	public void close() {
		if (instance != null) {
			// Closing the helper and nulling instance lets the next getInstance build a fresh
			// helper, possibly with another name or version.
			helper.close();
			instance = null;
		}
	}

	/**
	 * Uses a fixed file name and version 2 unless both are given explicitly; no tables are created
	 * or migrated here.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, "lookdoctor2.db", null, 2);
		}

		public DatabaseHelper(Context context, String dataBase, int dbVersion) {
			super(context, dataBase, null, dbVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
