/*
 * Stores per-user favorites, collected medicine items and a search history in one local SQLite
 * file, behind a process-wide singleton. getInstance creates the instance once, but it overwrites
 * the static context on every call. The favorite methods and the two medicine delete methods read
 * the current uid from that context's application object; the other medicine methods take the user
 * id as an argument. Each data method first calls openDatabase, which lazily opens one static
 * writable connection that all calls share. close releases the helper and the connection and
 * clears the singleton, so the next getInstance builds a new helper.
 */
package com.ts.zlzs.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.bean.forum.DetailedOption;
import com.ts.zlzs.bean.forum.ExtendedPair;
import com.ts.zlzs.bean.forum.FavoriteRecord;
import com.ts.zlzs.bean.forum.TextPair;
import com.ts.zlzs.database2.SqlSchemas.FavoriteSchema;
import com.ts.zlzs.database2.SqlSchemas.MedicineSchema;
import com.ts.zlzs.database2.SqlSchemas.SearchRecordSchema;

import java.util.ArrayList;
import java.util.List;

public class UserDataStore {

	/**
	 * Is built once from the first caller's context. The connection it opens is kept in the static
	 * database field, not in the instance.
	 */
	private DatabaseOpenHelper helper;
	
	private static UserDataStore instance = null;
	private static SQLiteDatabase database = null;
	/**
	 * Holds the most recent caller's context. It is used only to reach the application object that
	 * holds the logged-in user's uid.
	 */
	private static Context context = null;
	
	private UserDataStore(Context context) {
		helper = new DatabaseOpenHelper(context);
	}
	
	/**
	 * synchronized makes sure that concurrent first calls still produce a single instance. The
	 * data methods themselves take no lock.
	 */
	public static synchronized UserDataStore getInstance(Context _context) {
		if (instance == null) {
			instance = new UserDataStore(_context);
		}
		
		context = _context;
		
		return instance;
	}
	
	/**
	 * The first call opens the file through the helper, which runs onCreate for a new file or
	 * onUpgrade for an older version. Later calls reuse the open connection until close clears it.
	 */
	private void openDatabase() {
		if (database == null) {
			database = helper.getWritableDatabase();
		}
	}
	
	/**
	 * Returns the current user's favorites for dbName in whatever order the query yields, since no
	 * ORDER BY is given. dbName is copied from the argument into each record. The list is empty
	 * when no row matches.
	 */
	public List<FavoriteRecord> queryFavoriteByDbName(String dbName) {
		List<FavoriteRecord> listFavorite = new ArrayList<FavoriteRecord>();
		
		openDatabase();
		
		String uid = ((ZlzsApplication) context.getApplicationContext()).userInfo.uid;
		
		Cursor cursor = database.query(
				FavoriteSchema.TABLE_NAME,
				new String[] { FavoriteSchema.COLUMN_NAME_FID, FavoriteSchema.COLUMN_NAME_AID, FavoriteSchema.COLUMN_NAME_TITLE, FavoriteSchema.COLUMN_NAME_TIME },
				"uid=? AND db_name=?",
				new String[] { uid, dbName },
				null,
				null,
				null);
		
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					int fid = cursor.getInt(cursor.getColumnIndex(FavoriteSchema.COLUMN_NAME_FID));
					int aid = cursor.getInt(cursor.getColumnIndex(FavoriteSchema.COLUMN_NAME_AID));
					String title = cursor.getString(cursor.getColumnIndex(FavoriteSchema.COLUMN_NAME_TITLE));
					String time = cursor.getString(cursor.getColumnIndex(FavoriteSchema.COLUMN_NAME_TIME));
					
					listFavorite.add(new FavoriteRecord(fid, aid, dbName, title, time));
				} while (cursor.moveToNext());
			}
			
			cursor.close();
		}
		
		return listFavorite;
	}
	
	/**
	 * Maps mid to description, type to priority, content_01 to extra and content_02 to iconName.
	 * These are the columns into which addMedicineCollect writes pair.tag and pair.hint. On an
	 * exception the rows read so far are returned: if the third row fails, the first two come
	 * back.
	 */
	public List<DetailedOption> getMedicineCollectList(String uid,int type){
		openDatabase();
		
		List<DetailedOption> listOption = new ArrayList<DetailedOption>();
		
		Cursor cursor = null;

		try {
			cursor = database.rawQuery("select * from "+MedicineSchema.TABLE_NAME+" where "+MedicineSchema.COLUMN_NAME_USER_ID + "=? and " +MedicineSchema.COLUMN_NAME_TYPE + " = ?" , new String[] { uid,String.valueOf(type) });

			
			// A new cursor sits before the first row, so the first moveToNext lands on row one and
			// no moveToFirst is needed.
			while (cursor.moveToNext()) {

				DetailedOption option = new DetailedOption();
				option.description = cursor.getString(cursor.getColumnIndex(MedicineSchema.COLUMN_NAME_MID));
				option.priority = cursor.getInt(cursor.getColumnIndex(MedicineSchema.COLUMN_NAME_TYPE));
				option.title = cursor.getString(cursor.getColumnIndex(MedicineSchema.COLUMN_NAME_TITLE));
				option.extra = cursor.getString(cursor.getColumnIndex(MedicineSchema.COLUMN_NAME_CONTENT_01));
				option.iconName = cursor.getString(cursor.getColumnIndex(MedicineSchema.COLUMN_NAME_CONTENT_02));
				
				listOption.add(option);
					
			}
		} catch (Exception e) {
			e.printStackTrace();
			return listOption;
		} finally {
			cursor.close();
		}
		
		

		return listOption;
	
	}
	
	/**
	 * Returns true when one or more rows match, so duplicate favorites also count as found. A fid
	 * other than -1 makes the query ignore aid: (7, 42, "x") matches fid=7 whatever the aid.
	 */
	public boolean checkWhetherHavingFavorited(int fid, int aid, String dbName) {
		openDatabase();

		String uid = ((ZlzsApplication) context.getApplicationContext()).userInfo.uid;
		
		Cursor cursor = null;
		
		// fid == -1: the favorite has no fid and is matched by aid
		if (fid != -1) {
			cursor = database.query(
				FavoriteSchema.TABLE_NAME,
				null,
				"uid=? AND fid=? AND db_name=?",
				new String[] { uid, String.valueOf(fid), dbName },
				null,
				null,
				null);
		} else {
			cursor = database.query(
					FavoriteSchema.TABLE_NAME,
					null,
					"uid=? AND aid=? AND db_name=?",
					new String[] { uid, String.valueOf(aid), dbName },
					null,
					null,
					null);
		} 		

		if (cursor == null) {
			return false;
		}
		
		boolean found = cursor.getCount() > 0;
		cursor.close();
		
		return found;
	}
	
	/**
	 * Reports true when any row matches mid, type and the given userId. Exceptions are printed and
	 * reported as not collected.
	 */
	public boolean isMedicineCollected(String mid, int type, String userId){
		Cursor cursor = null;
		
		boolean isCollected = false;
		openDatabase();
		try {
			cursor = database.query(MedicineSchema.TABLE_NAME, null, MedicineSchema.COLUMN_NAME_MID + "=? and " + MedicineSchema.COLUMN_NAME_TYPE +"=? and " + MedicineSchema.COLUMN_NAME_USER_ID +"=?",
					new String[] { mid, String.valueOf(type), userId }, null,
					null, null);
			if(cursor != null){
				isCollected = cursor.getCount() > 0 ? true : false;
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isCollected;
	}
	
	/**
	 * Inserts a row for the current user, storing itemId as fid and dateline as time. No duplicate
	 * check is made, so call checkWhetherHavingFavorited first to avoid a second row. insert
	 * returns -1 on failure, which becomes false.
	 */
	public boolean addOneFavotite(FavoriteRecord favorite) {
		openDatabase();
		
		String uid = ((ZlzsApplication) context.getApplicationContext()).userInfo.uid;
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(FavoriteSchema.COLUMN_NAME_UID, uid);
		initialValues.put(FavoriteSchema.COLUMN_NAME_FID, favorite.itemId);
		initialValues.put(FavoriteSchema.COLUMN_NAME_AID, favorite.aid);
		initialValues.put(FavoriteSchema.COLUMN_NAME_DB_NAME, favorite.dbName);
		initialValues.put(FavoriteSchema.COLUMN_NAME_TITLE, favorite.title);
		initialValues.put(FavoriteSchema.COLUMN_NAME_TIME, favorite.dateline);
		
		return database.insert(FavoriteSchema.TABLE_NAME, null, initialValues) != -1;
	}
	
	/**
	 * Writes pair.tag into content_01 and pair.hint into content_02. Like addOneFavotite it
	 * inserts without a duplicate check; isMedicineCollected is the matching test.
	 */
	public boolean addMedicineCollect(ExtendedPair pair,int type,String userId) {
		openDatabase();

		ContentValues initialValues = new ContentValues();
		initialValues.put(MedicineSchema.COLUMN_NAME_TYPE, type);
		initialValues.put(MedicineSchema.COLUMN_NAME_USER_ID, userId);
		initialValues.put(MedicineSchema.COLUMN_NAME_MID, pair.mid);
		initialValues.put(MedicineSchema.COLUMN_NAME_TITLE, pair.title);
		initialValues.put(MedicineSchema.COLUMN_NAME_CONTENT_01, pair.tag);
		initialValues.put(MedicineSchema.COLUMN_NAME_CONTENT_02, pair.hint);
		

		return database.insert(MedicineSchema.TABLE_NAME, null, initialValues) != -1;
	}
	
	
	/**
	 * Uses the same fid == -1 rule as checkWhetherHavingFavorited. The result is true if any row
	 * was removed, and every duplicate row is removed at once.
	 */
	public boolean deleteOneFavorite(int fid, int aid, String dbName) {
		openDatabase();
		
		String uid = ((ZlzsApplication) context.getApplicationContext()).userInfo.uid;
		
		return (fid != -1 ? database.delete(
				FavoriteSchema.TABLE_NAME,
				"uid=? AND fid=? AND db_name=?",
				new String[] { uid, String.valueOf(fid), dbName })
							: database.delete(
				FavoriteSchema.TABLE_NAME,
				"uid=? AND aid=? AND db_name=?",
				new String[] { uid, String.valueOf(aid), dbName })
		) > 0;
	}
	
	/**
	 * The argument array follows the placeholder order type, mid, uid, which differs from this
	 * method's parameter order.
	 */
	public boolean deleteOneMedicine(String mid,String type){
		openDatabase();
		
		String uid = ((ZlzsApplication) context.getApplicationContext()).userInfo.uid;
		
		return database.delete(
				MedicineSchema.TABLE_NAME,
				MedicineSchema.COLUMN_NAME_TYPE +"=? and " + MedicineSchema.COLUMN_NAME_MID + "=? and " + MedicineSchema.COLUMN_NAME_USER_ID +"=?",
				new String[] { type,mid,uid })
				> 0;
	}
	
	/**
	 * Removes every medicine row of one type for the current user. The result is false when there
	 * was none to remove.
	 */
	public boolean deleteMedicineCollect(String type){
		openDatabase();
		
		String uid = ((ZlzsApplication) context.getApplicationContext()).userInfo.uid;
		
		return database.delete(
				MedicineSchema.TABLE_NAME,
				MedicineSchema.COLUMN_NAME_TYPE +"=? and " + MedicineSchema.COLUMN_NAME_USER_ID +"=?",
				new String[] { type,uid })
				> 0;
	}
	
	/**
	 * Removes all of the current user's favorites in dbName. The deleted count is discarded.
	 */
	public void deleteFavoriteByDbName(String dbName) {
		openDatabase();
		
		String uid = ((ZlzsApplication) context.getApplicationContext()).userInfo.uid;
		
		database.delete(
			FavoriteSchema.TABLE_NAME, 
			"uid=? AND db_name=?", 
			new String[] { uid, dbName });
	}
	
	/**
	 * Matches records of one type whose key contains input. For example, "abc" becomes the pattern
	 * "%abc%". Any % or _ typed into input also acts as a wildcard. The newest rows come first
	 * through _id DESC, and each TextPair carries the _id as value, ready for deleteOneRecordById.
	 */
	public List<TextPair> querySearchRecord(String input, int type) {
		openDatabase();
		
		List<TextPair> listRecord = new ArrayList<TextPair>();
		
		Cursor cursor = database.query(
				SearchRecordSchema.TABLE_NAME,
				new String[] { SearchRecordSchema.COLUMN_NAME_ID, SearchRecordSchema.COLUMN_NAME_KEY },
				SearchRecordSchema.COLUMN_NAME_KEY + " like ? AND " + SearchRecordSchema.COLUMN_NAME_TYPE + "=?",
				new String[] { "%" + input + "%", String.valueOf(type) },
				null, null, SearchRecordSchema.COLUMN_NAME_ID + " DESC");
		
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					TextPair sr = new TextPair();
					
					sr.value = cursor.getString(cursor.getColumnIndex(SearchRecordSchema.COLUMN_NAME_ID));
					sr.key = cursor.getString(cursor.getColumnIndex(SearchRecordSchema.COLUMN_NAME_KEY));
					
					listRecord.add(sr);
				} while (cursor.moveToNext());
			}
			
			cursor.close();
		}
		
		return listRecord;
	}

	/**
	 * @param id
	 * @return 是否删除成功
	 */
	public boolean deleteOneRecordById(String id) {
		// Deletes by _id only, so it can remove a record of any type. The result is false if the
		// id no longer exists.
		openDatabase();
		
		return database.delete(SearchRecordSchema.TABLE_NAME, SearchRecordSchema.COLUMN_NAME_ID + "=?", new String[] { id }) > 0;
	}

	/**
	 * @param type
	 * @return 是否删除成功
	 */
	public boolean deleteRecordByType(int type) {
		// Clears the history of one type for every user, because search records carry no uid.
		openDatabase();
		
		return database.delete(SearchRecordSchema.TABLE_NAME, SearchRecordSchema.COLUMN_NAME_TYPE + "=?", new String[] { String.valueOf(type) }) > 0;
	}
	
	/**
	 * @param record
	 * @return true:插入成功或记录已存在
	 */
	public boolean addOneRecord(String record, int type) {
		// A record that already exists is reported as success without a new insert. A repeated
		// search therefore keeps its old _id and its old place in the DESC listing of
		// querySearchRecord.
		openDatabase();
		
		if (hasRecord(record, type)) {
			return true;
		} else {
			ContentValues initialValues = new ContentValues();
			initialValues.put(SearchRecordSchema.COLUMN_NAME_KEY, record);
			initialValues.put(SearchRecordSchema.COLUMN_NAME_TYPE, type);
			
			return database.insert(SearchRecordSchema.TABLE_NAME, null, initialValues) != -1;
		}
	}

	/**
	 * @param record
	 * @return 是否存在
	 */
	private boolean hasRecord(String record, int type) {
		// Requires an exact match on key and type, unlike the LIKE match of querySearchRecord. It
		// relies on the caller having already run openDatabase.
		Cursor cursor = database.query(SearchRecordSchema.TABLE_NAME,
				new String[] { SearchRecordSchema.COLUMN_NAME_ID, SearchRecordSchema.COLUMN_NAME_KEY },
				SearchRecordSchema.COLUMN_NAME_KEY + "=? AND " + SearchRecordSchema.COLUMN_NAME_TYPE + "=?",
				new String[] { record,  String.valueOf(type) }, null,
				null, null);

		if (cursor != null) {
			int count = cursor.getCount();

			cursor.close();

			if (count > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Static so that the helper's onCreate can pass in the database it is creating before any
	 * instance has opened a connection.
	 */
	public static void createAllTables(SQLiteDatabase db) {
		db.execSQL(FavoriteSchema.getCreateFravoriteSQL());
		db.execSQL(MedicineSchema.getCreateMedicineSQL());
		db.execSQL(SearchRecordSchema.getCreateSearchRecordSQL());
	}
	
	/**
	 * Drops the three tables and every row in them. A following createAllTables leaves them empty.
	 */
	public static void dropAllTables(SQLiteDatabase db) {
		db.execSQL(FavoriteSchema.getDropFavoriteSQL());
		db.execSQL(MedicineSchema.getDropMedicineSQL());
		db.execSQL(SearchRecordSchema.getDropSearchRecordSQL());
	}
	
	/**
	 * After this call, the next getInstance builds a new helper and the next data method opens a
	 * fresh connection.
	 */
	public void close() {
		if (instance != null) {
			helper.close();
			
			instance = null;
		}
		
		if (database != null) {
			database.close();
			
			database = null;
		}
	}
	
	private static class DatabaseOpenHelper extends SQLiteOpenHelper {

		/**
		 * A stored version lower than this number makes the framework call onUpgrade with the old
		 * and new numbers when the file is opened.
		 */
		private static final int DATABASE_VERSION = 2;
		private static final String DATABASE_NAME = "favorite.db";
		
		public DatabaseOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when favorite.db does not yet exist, and creates all three tables.
			createAllTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Creates the search record table if it is absent. The favorite and medicine tables
			// and their rows are left as they were.
			db.execSQL(SearchRecordSchema.getCreateSearchRecordSQL());
		}
		
	}
	
	
	
}
