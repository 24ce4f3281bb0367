/*
 * Runs cursor queries on the drug data pack, opening the file read-only and lazily through one
 * shared instance. Both queries alias mid to _id so the cursors suit CursorAdapter, and order rows
 * by the letter column. Detail lookups are handed to MedicineDatabase2.
 */
package com.ts.zlzs.apps.yongyao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.drug.DrugDetail;
import com.ts.zlzs.ui.index.datapack.database.MedicineDatabase2;

/**
 * 西药数据包 (StorageUtils.getDBPath(1), 与 MedicineDatabase2 同一文件) 的游标查询: 分类下的药品与按名检索.
 */
public class DrugRemoteApi {
	private static DrugRemoteApi instance;
	/** 游标里没有可直接用的字母索引列: 列表由条目另行排序 */
	public boolean hasLetterIndex = false;
	private SQLiteDatabase database;

	public static synchronized DrugRemoteApi getInstance(String uid) {
		if (instance == null) {
			instance = new DrugRemoteApi();
		}
		return instance;
	}

	private SQLiteDatabase open() {
		// Reopens after close or if the handle was closed elsewhere.
		if (database == null || !database.isOpen()) {
			database = SQLiteDatabase.openDatabase(StorageUtils.getDBPath(1), null, SQLiteDatabase.OPEN_READONLY);
		}
		return database;
	}

	/** 分类 sid 下的药品 */
	public Cursor queryByListId(String sid, int sortType) {
		return open().rawQuery("select mid as _id,* from medicine where mid in (select mid from relation where sid=?) order by letter",
				new String[]{sid});
	}

	/** 药名或通用名含关键字的药品 */
	public Cursor search(String keyword) {
		// The keyword is wrapped for a substring LIKE match, so abc becomes %abc%, matched against
		// both itemname and truename.
		String pattern = "%" + keyword + "%";
		return open().rawQuery("select mid as _id,* from medicine where itemname like ? or truename like ? order by letter",
				new String[]{pattern, pattern});
	}

	public void close() {
		if (database != null) {
			database.close();
			// Clearing the field lets the next query open the file again.
			database = null;
		}
	}

	/** 药品 mid 所在的表: 数据包只有 medicine 一张 */
	public String getTableName(String mid) {
		return "medicine";
	}

	/** 药品详情: 与 MedicineDatabase2 同一查询 (表名只此一张 medicine) */
	public DrugDetail getDrugInfo(String mid, String tableName) {
		return MedicineDatabase2.getInstance().getDrugInfo(mid);
	}
}
