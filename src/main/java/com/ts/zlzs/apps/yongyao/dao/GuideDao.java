/*
 * Reads the guide data package at the path StorageUtils gives for 4, read-only, and hands out raw
 * cursors for the category list, the guides of one category and a title search. One shared
 * instance keeps a single lazily opened connection that all three queries use, and close drops it
 * so the next query reopens the file.
 */
package com.ts.zlzs.apps.yongyao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ts.zlzs.download.StorageUtils;

/**
 * 用药指南数据包 (StorageUtils.getDBPath(4), 与 GuideDatabase 同一文件) 的游标查询: 分类下的指南与按标题检索.
 */
public class GuideDao {
	private static GuideDao instance;
	private SQLiteDatabase database;

	public static synchronized GuideDao getInstance(String uid) {
		if (instance == null) {
			instance = new GuideDao();
		}
		return instance;
	}

	private SQLiteDatabase open() {
		if (database == null || !database.isOpen()) {
			database = SQLiteDatabase.openDatabase(StorageUtils.getDBPath(4), null, SQLiteDatabase.OPEN_READONLY);
		}
		return database;
	}

	/** 指南分类 (与 GuideDatabase.getGuideSortList 同一查询) */
	public Cursor queryGuideCursor() {
		// Aliasing sid as _id gives the cursor the column that Android's CursorAdapter requires.
		return open().rawQuery("select sid as _id,name from sort", null);
	}

	/** 分类 sid 下的指南 */
	public Cursor queryByListId(String sid) {
		return open().rawQuery("select gid,sid,title,authors,publishdate from guide where sid=?", new String[]{sid});
	}

	/** 标题含关键字的指南 */
	public Cursor search(String keyword) {
		// The keyword sits between % wildcards, so it matches anywhere in the title, and an empty
		// keyword matches every guide.
		return open().rawQuery("select gid,sid,title,authors,publishdate from guide where title like ?", new String[]{"%" + keyword + "%"});
	}

	public void close() {
		if (database != null) {
			database.close();
			database = null;
		}
	}
}
