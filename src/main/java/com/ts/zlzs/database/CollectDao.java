/*
 * Stores each user's favourites in a local SQLite file through one shared DAO instance. Rows live
 * in the collect table, keyed by uid and itemid. The synchronous flag (1 synced, 2 local only) and
 * the effective flag (1 valid, 2 invalid) are set by the writers and filtered on by the readers.
 * The iscollect table records which uids have been seen. Every public method first lazily opens
 * the shared database field. The list readers then call close(), which also drops the singleton,
 * so the next getInstance builds a fresh helper.
 */
package com.ts.zlzs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.data.ItemRecord;
import com.ts.zlzs.data.SyncItem;
import com.ts.zlzs.bean.forum.DetailedOption;
import com.ts.zlzs.bean.forum.FavoriteRecord;
import com.ts.zlzs.download.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CollectDao {

	/**
	 * Cleared by close(), so getInstance can create more than one instance over the app's life.
	 */
	private static CollectDao instance;
	private CollectDao(Context context) {
		helper = new CollectDbHelper(context);
	}

	/**
	 * Double-checked locking. The context is only used when instance is null, either on first use
	 * or after close().
	 */
	public static CollectDao getInstance(Context context) {
		if (null == instance) {
			synchronized (CollectDao.class) {
				if (null == instance) {
					instance = new CollectDao(context);
				}
			}
		}
		return instance;
	}
	
	private CollectDbHelper helper;
	/**
	 * Shared handle for every method. It is null before the first open and after close().
	 */
	private SQLiteDatabase database;

	/**
	 * Only asks the helper when database is null, so an existing handle is reused as it is. An
	 * exception is printed and reported as false.
	 */
	private boolean openWritable() {
		try {
			if (null == database) {
				database = helper.getWritableDatabase();
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Reuses database while it is open. Otherwise it opens zlzs_collect.db under
	 * StorageUtils.getDBPath() directly. If that fails, the previous value, possibly null, is
	 * returned.
	 */
	private SQLiteDatabase openCollectDb() {
		try {
			if (database == null || !database.isOpen()) {
				database = SQLiteDatabase.openOrCreateDatabase(new File(StorageUtils.getDBPath() + File.separator
						+ "zlzs_collect.db"), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return database;
	}

	/**
	 * The synchronous flag comes from the item, unlike the batch adders, which force 1 or 2.
	 * Returns false when insert reports -1.
	 */
	public boolean addOneCollect(SyncItem collect,String useraccount) {
		openWritable();
		ContentValues values = new ContentValues();
		values.put("uid", useraccount);
		values.put("itemid", collect.getItemid());
		values.put("itemname", collect.getItemname());
		values.put("type", collect.getType());
		values.put("effective",1);
		values.put("synchronous", collect.getSynchronous());
		values.put("dateline", collect.getDateline());
		return database.insert("collect", null,values) != -1;
	}

	/**
	 * 批量添加已同步的收藏
	 */
	public boolean addCollect(List<SyncItem> list,String useraccount) {
		long start = System.currentTimeMillis();
		boolean isSuccess = false;
		openWritable();
		// Batching the inserts in one transaction commits them together instead of once per row.
		database.beginTransaction();

		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("uid", useraccount);
			values.put("itemid", list.get(i).getItemid());
			values.put("itemname", list.get(i).getItemname());
			values.put("type", list.get(i).getType());
			values.put("effective",1);
			values.put("synchronous", 1);
			values.put("dateline", list.get(i).getDateline());
			if (-1 != database.insert("collect", null, values)) {
				count++;
			}
		}

		// The transaction is marked successful whatever the individual inserts returned, so rows
		// that did insert are kept.
		database.setTransactionSuccessful();
		database.endTransaction();
		Logger.d("全部添加共耗时:" + (System.currentTimeMillis() - start));

		// With 3 items of which 2 inserted, count is 2, so the method returns false while the 2
		// rows stay stored.
		if (count == list.size()) {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 批量添加未同步的本地收藏
	 */
	public boolean addLocalCollect(List<DetailedOption> list,String useraccount) {
		long start = System.currentTimeMillis();
		boolean isSuccess = false;
		openWritable();
		database.beginTransaction();

		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("uid", useraccount);
			// Maps description to itemid, title to itemname and priority to type.
			values.put("itemid", list.get(i).description);
			values.put("itemname", list.get(i).title);
			values.put("type", list.get(i).priority);
			values.put("effective",1);
			// A value of 2 marks the row as local only, so getNoSynchronousData returns it until
			// updateSynchronous runs.
			values.put("synchronous", 2);
			values.put("dateline", "");
			if (-1 != database.insert("collect", null, values)) {
				count++;
			}
		}

		database.setTransactionSuccessful();
		database.endTransaction();
		Logger.d("全部添加共耗时:" + (System.currentTimeMillis() - start));

		if (count == list.size()) {
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * 批量添加未同步的本地收藏，类型由参数指定
	 */
	public boolean addLocalDiagnosisCollect(List<FavoriteRecord> list,String useraccount,int type) {
		long start = System.currentTimeMillis();
		boolean isSuccess = false;
		openWritable();
		database.beginTransaction();

		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("uid", useraccount);
			int itemid=list.get(i).itemId;
			// Falls back to aid when itemId is 0 or -1. For example, itemId -1 with aid 57 stores
			// itemid 57.
			if(itemid==0 || itemid==-1){
				itemid=list.get(i).aid;
			}
			values.put("itemid", itemid);
			values.put("itemname", list.get(i).title);
			// Every row in the batch gets the same type, taken from the parameter rather than from
			// the record.
			values.put("type", type);
			values.put("effective",1);
			values.put("synchronous", 2);
			values.put("dateline", list.get(i).dateline);
			if (-1 != database.insert("collect", null, values)) {
				count++;
			}
		}

		database.setTransactionSuccessful();
		database.endTransaction();
		Logger.d("全部添加共耗时:" + (System.currentTimeMillis() - start));

		if (count == list.size()) {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 获取一个人的所有数据
	 * 
	 * @param uid
	 */
	public List<ItemRecord> getAllDataByUser(String uid) {
		long start = System.currentTimeMillis();
		openWritable();
		List<ItemRecord> list = new ArrayList<ItemRecord>();
		try {
			SQLiteDatabase db = openCollectDb();
			// Returns every row of the user, whatever its synchronous or effective flag.
			Cursor cursor = db.rawQuery("select itemid,type,dateline,itemname from collect where  uid = ?",
					new String[] { uid });
			while (cursor.moveToNext()) {
				ItemRecord single = new ItemRecord();
				single.setItemid(cursor.getString(cursor.getColumnIndex("itemid")));
				single.setType(cursor.getInt(cursor.getColumnIndex("type")));
				single.setItemname(cursor.getString(cursor.getColumnIndex("itemname")));
				single.setDateline(cursor.getString(cursor.getColumnIndex("dateline")));
				list.add(single);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// close() clears database and the singleton. The next call on this object reopens through
		// the helper, and the next getInstance creates a new DAO.
		close();
		return list;
	}

	/**
	 * 获取非同步的数据
	 * 
	 * @param uid
	 */
	public List<ItemRecord> getNoSynchronousData(String uid) {
		long start = System.currentTimeMillis();
		openWritable();
		List<ItemRecord> list = new ArrayList<ItemRecord>();
		try {
			SQLiteDatabase db = openCollectDb();
			// The "2" is bound as text. The column's INTEGER affinity lets it match rows whose
			// stored value is 2.
			Cursor cursor = db.rawQuery("select itemid,type,dateline,itemname from collect where  uid = ? AND synchronous = ?",
					new String[] { uid,"2" });
			while (cursor.moveToNext()) {
				ItemRecord single = new ItemRecord();
				single.setItemid(cursor.getString(cursor.getColumnIndex("itemid")));
				single.setType(cursor.getInt(cursor.getColumnIndex("type")));
				single.setItemname(cursor.getString(cursor.getColumnIndex("itemname")));
				single.setDateline(cursor.getString(cursor.getColumnIndex("dateline")));
				list.add(single);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		close();
		return list;
	}
	/**
	 * 获取失效数据
	 * 
	 * @param uid
	 */
	public List<ItemRecord> getInvalidData(String uid) {
		long start = System.currentTimeMillis();
		openWritable();
		List<ItemRecord> list = new ArrayList<ItemRecord>();
		try {
			SQLiteDatabase db = openCollectDb();
			// Rows with effective 2 are the ones that updateCollect soft-invalidated.
			Cursor cursor = db.rawQuery("select itemid,type,dateline,itemname from collect where  uid = ? AND effective = ?",
					new String[] { uid,"2" });
			while (cursor.moveToNext()) {
				ItemRecord single = new ItemRecord();
				single.setItemid(cursor.getString(cursor.getColumnIndex("itemid")));
				single.setType(cursor.getInt(cursor.getColumnIndex("type")));
				single.setItemname(cursor.getString(cursor.getColumnIndex("itemname")));
				single.setDateline(cursor.getString(cursor.getColumnIndex("dateline")));
				list.add(single);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		close();
		return list;
	}

	/**
	 * 获取一个人某类型的数据
	 * 
	 * @param uid
	 * @param type
	 */
	public List<ItemRecord> getAllDataByType(String uid, int type) {
		long start = System.currentTimeMillis();
		openWritable();
		List<ItemRecord> list = new ArrayList<ItemRecord>();
		try {
			SQLiteDatabase db = openCollectDb();
			//取出来不能是未同步  并且有效数据
			Cursor cursor = db.rawQuery("select itemid,type,dateline,itemname from collect where  uid = ? AND type = ? AND synchronous = '1' AND effective ='1'",
					new String[] { uid, String.valueOf(type) });
			while (cursor.moveToNext()) {
				ItemRecord single = new ItemRecord();
				single.setItemid(cursor.getString(cursor.getColumnIndex("itemid")));
				single.setType(cursor.getInt(cursor.getColumnIndex("type")));
				single.setItemname(cursor.getString(cursor.getColumnIndex("itemname")));
				single.setDateline(cursor.getString(cursor.getColumnIndex("dateline")));
				list.add(single);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		close();
		return list;
	}

	/**
	 * 删除一个数据
	 * 
	 * @param itemid
	 * @param useraccount
	 */
	public boolean deleteOnCollect(String itemid, String useraccount) {
		openWritable();
		// Matches on uid and itemid only, so rows of every type with that itemid are removed.
		// Returns true when at least one row was deleted.
		return database.delete("collect", "uid=? AND itemid=?",
				new String[] { useraccount, itemid }) > 0;
	}
	
	/**
	 * 删除失效数据
	 * 
	 * @param useraccount
	 */
	public boolean deleteInvalidCollect(String useraccount) {
		openWritable();
		// Hard-deletes the rows that updateCollect marked invalid.
		return database.delete("collect", "uid=? AND effective=?",
				new String[] { useraccount, "2" }) > 0;
	}

	public boolean updateCollect(String itemid, String user_id, int type) {
		long start = System.currentTimeMillis();
		openWritable();
		ContentValues values = new ContentValues();
		// Soft invalidation: the row stays but no longer counts for isCollect or getAllDataByType.
		values.put("effective", 2);
		int ret = database.update("collect", values, "uid =? AND type = ? AND itemid = ?",
				new String[] { user_id, String.valueOf(type), itemid });
		Logger.d("更新一条数据耗时Time:" + (System.currentTimeMillis() - start));
		return ret > 0;
	}
	
	public boolean updateSynchronous(String user_id) {
		long start = System.currentTimeMillis();
		openWritable();
		ContentValues values = new ContentValues();
		values.put("synchronous", 1);
		// Marks every row of the user as synced, including ones already at 1. Returns true if the
		// user has any rows.
		int ret = database.update("collect", values, "uid =?",
				new String[] { user_id });
		Logger.d("更新一条数据耗时Time:" + (System.currentTimeMillis() - start));
		return ret > 0;
	}

	public boolean isCollect(String itemid, String useraccount, int type) {
		Cursor c = null;
		openWritable();
		try {
			// Only rows with effective 1 count, so a row invalidated by updateCollect reads as not
			// collected.
			c = database.query("collect", null, "itemid=? and type=? and effective = ? and uid=?",
					new String[] { itemid, String.valueOf(type), "1", useraccount }, null, null, null);
			return null != c ? c.getCount() > 0 : false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != c) {
				if (!c.isClosed()) {
					c.close();
				}
			}
		}
		return false;
	}
	
	public boolean isUserCollect(String uid) {
		Cursor c = null;
		openWritable();
		try {
			// Looks in iscollect rather than collect, so the answer says whether the uid was
			// registered by addUserCollect.
			c = database.query("iscollect", null, "uid=?",
					new String[] { uid }, null, null, null);
			return null != c ? c.getCount() > 0 : false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != c) {
				if (!c.isClosed()) {
					c.close();
				}
			}
		}
		return false;
	}
	
	/**
	 * 记录一个用户，已存在时不重复插入
	 * @param uid
	 */
	public void addUserCollect(String uid) {
		// Skipping an already recorded uid keeps at most one iscollect row per uid when called
		// through here.
		if(!isUserCollect(uid)){
			openWritable();
			ContentValues values = new ContentValues();
			values.put("uid", uid);
			database.insert("iscollect",null,values);
		}
	}
	/**
	 * 创建"我的收藏"表
	 */
	public static String getCreateT_CollectInfoSQL() {
		// The itemid column is declared INTEGER, yet the readers fetch it with getString, getting
		// its text form.
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("CREATE TABLE IF NOT EXISTS ");
		sqlBuilder.append("collect(");
		sqlBuilder.append("_id INTEGER PRIMARY KEY,");
		sqlBuilder.append("type INTEGER,");// 收藏的类型
		sqlBuilder.append("itemid INTEGER,");// 收藏的ID
		sqlBuilder.append("synchronous INTEGER,");// 是否同步这条收藏
		sqlBuilder.append("dateline TEXT,");// 是什么时候的数据
		sqlBuilder.append("uid TEXT,");// 用户ID
		sqlBuilder.append("effective INTEGER,");// 是否有效这条收藏(1有效)
		sqlBuilder.append("itemname TEXT,");// 浏览标题
		sqlBuilder.append("db_text01 TEXT,");// 預留字段
		sqlBuilder.append("db_text02 TEXT,");// 預留字段
		sqlBuilder.append("db_integer01 INTEGER,");// 預留字段
		sqlBuilder.append("db_integer02 INTEGER);");// 預留字段
		return sqlBuilder.toString();
	}

	/**
	 * 创建记录用户的 iscollect 表
	 */
	public static String getCreateT_isCollectForSQL() {
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("CREATE TABLE IF NOT EXISTS ");
		sqlBuilder.append("iscollect(");
		sqlBuilder.append("_id INTEGER PRIMARY KEY,");
		sqlBuilder.append("uid TEXT);");// 用户ID
		
		return sqlBuilder.toString();
	}
	
	/**
	 * 关闭数据库连接
	 */
	public void close() {
		// Closes the helper and forgets the singleton before closing the shared handle.
		if (instance != null) {
			helper.close();
			instance = null;
		}
		if (database != null) {
			database.close();
			database = null;
		}
	}
	
	/**
	 * Version is fixed at 1 and onUpgrade does nothing, so a schema change needs both a version
	 * bump and upgrade code here. The path is getCollectPath() joined to the file name with no
	 * separator added.
	 */
	private static class CollectDbHelper extends SQLiteOpenHelper {
		public CollectDbHelper(Context context) {
			super(context, StorageUtils.getCollectPath() + "zlzs_collect.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CollectDao.getCreateT_CollectInfoSQL());
			db.execSQL(CollectDao.getCreateT_isCollectForSQL());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
