/*
 * Serves cursor queries on the medicine table of a database file opened read-only on first use;
 * drug details come from MedicineDatabase. One instance is shared, created on the first
 * getInstance call.
 */
package com.ts.zlzs.apps.yongyao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.drug.DrugDetail;
import com.ts.zlzs.ui.index.datapack.database.MedicineDatabase;

/**
 * 中药数据包 (StorageUtils.getDBPath(2), 与 MedicineDatabase 同一文件) 的游标查询: 分类下的药品与按名检索.
 */
public class ChineseDrugDao {
	private static ChineseDrugDao instance;

	public static synchronized ChineseDrugDao getInstance(String uid) {
		if (instance == null) {
			instance = new ChineseDrugDao();
		}
		return instance;
	}

	private SQLiteDatabase db;

	/**
	 * Synchronized so concurrent first calls open a single handle; a closed handle is reopened.
	 */
	private synchronized SQLiteDatabase open() {
		if (db == null || !db.isOpen()) {
			db = SQLiteDatabase.openDatabase(StorageUtils.getDBPath(2), null, SQLiteDatabase.OPEN_READONLY);
		}
		return db;
	}

	/** 分类 sid 下的药品 */
	public Cursor queryByListId(String sid) {
		// Aliasing mid as _id gives the cursor the _id column that CursorAdapter requires.
		return open().rawQuery("select mid as _id,* from medicine where sid=?", new String[]{sid});
	}

	/** 药名含关键字的药品 */
	public Cursor search(String keyword) {
		// The keyword "gan" becomes "%gan%", which matches names that contain it.
		return open().rawQuery("select mid as _id,* from medicine where itemname like ?", new String[]{"%" + keyword + "%"});
	}

	/** 药品详情: 与 MedicineDatabase 同一查询 */
	public DrugDetail getDrugInfo(String mid) {
		return MedicineDatabase.getInstance().getDrugInfo(mid);
	}
}
