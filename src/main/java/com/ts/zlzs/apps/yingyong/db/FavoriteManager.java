/*
 * Keeps per-type search history in a small local SQLite table and forwards favorites to
 * CollectDao, converting between its SyncItem and ItemRecord types and FavoriteDrugBean. One
 * shared instance is held on the application context. Search records come back newest first with
 * no repeated keyword per type. The favorite methods read and write only through CollectDao;
 * removeFavorite and clearFavorites act for the user in ZlzsApplication.instance.userInfo.
 */
package com.ts.zlzs.apps.yingyong.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.apps.yongyao.bean.FavoriteDrugBean;
import com.ts.zlzs.data.ItemRecord;
import com.ts.zlzs.data.SyncItem;
import com.ts.zlzs.database.CollectDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版页面的本地记录库: 搜索记录(每种搜索一个 type), 最新的在前, 同一关键字只记一次;
 * 收藏记在现在的收藏库 CollectDao 里 (type 为旧版的收藏种类).
 */
public class FavoriteManager extends SQLiteOpenHelper {

	private static FavoriteManager instance;

	/**
	 * Synchronized so concurrent first calls create only one helper; the application context is
	 * kept so an Activity passed in is not held by the singleton.
	 */
	public static synchronized FavoriteManager getInstance(Context context) {
		if (instance == null) {
			instance = new FavoriteManager(context.getApplicationContext());
		}
		return instance;
	}

	private FavoriteManager(Context context) {
		super(context, "favorite.db", null, 1);
		this.context = context;
	}

	private final Context context;

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE record (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, type INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 记下一条 type 类的搜索关键字 */
	public void saveRecord(String content, int type) {
		SQLiteDatabase db = getWritableDatabase();
		// Deleting an existing copy before inserting moves a repeated keyword to the top: saving
		// x, y, then x again leaves records x, y, since the new row gets the largest _id.
		db.delete("record", "content = ? AND type = ?", new String[]{content, String.valueOf(type)});
		ContentValues values = new ContentValues();
		values.put("content", content);
		values.put("type", type);
		db.insert("record", null, values);
	}

	/** type 类的搜索关键字, 最新的在前 */
	public List<String> getRecords(int type) {
		List<String> records = new ArrayList<>();
		// Newest first comes from ordering by the autoincrement _id descending.
		Cursor cursor = getReadableDatabase().query("record", new String[]{"content"}, "type = ?",
				new String[]{String.valueOf(type)}, null, null, "_id DESC");
		while (cursor.moveToNext()) {
			records.add(cursor.getString(0));
		}
		cursor.close();
		return records;
	}

	/** uid 是否收藏了 type 类的条目 id */
	public boolean isFavorite(String id, int type, String uid) {
		return CollectDao.getInstance(context).isCollect(id, uid, type);
	}

	/** uid 收藏 type 类的一条 */
	public boolean addFavorite(FavoriteDrugBean bean, int type, String uid) {
		SyncItem item = new SyncItem();
		item.setItemid(bean.id);
		item.setItemname(bean.title);
		item.setType(type);
		// The favorite time is stored as epoch milliseconds in text form.
		item.setDateline(String.valueOf(System.currentTimeMillis()));
		return CollectDao.getInstance(context).addOneCollect(item, uid);
	}

	/** uid 收藏的 type 类条目 */
	public List<FavoriteDrugBean> queryFavorites(String type, String uid) {
		List<FavoriteDrugBean> favorites = new ArrayList<>();
		for (ItemRecord record : CollectDao.getInstance(context).getAllDataByUser(uid)) {
			// The type argument is a string compared with the stored int's text, so "3" matches
			// type 3 but " 3" or "03" do not.
			if (String.valueOf(record.getType()).equals(type)) {
				FavoriteDrugBean bean = new FavoriteDrugBean();
				bean.id = record.getItemid();
				bean.title = record.getItemname();
				favorites.add(bean);
			}
		}
		return favorites;
	}

	/** 当前用户取消 type 类的全部收藏 */
	public void clearFavorites(String type) {
		for (FavoriteDrugBean bean : queryFavorites(type, ZlzsApplication.instance.userInfo.uid)) {
			removeFavorite(bean.id, type);
		}
	}

	/** 当前用户取消收藏条目 id */
	public boolean removeFavorite(String id, String type) {
		return CollectDao.getInstance(context).deleteOnCollect(id, ZlzsApplication.instance.userInfo.uid);
	}
}
