/*
 * Defines the table and column names of three SQLite tables (favorites, collected medicine items
 * and search records), one nested class per table. Each nested class builds its CREATE and DROP
 * statements and a column array from its own constants. A renamed constant therefore changes the
 * stored column name, the DDL and every query that refers to it together. CREATE uses IF NOT
 * EXISTS and DROP uses IF EXISTS, so running either statement a second time leaves the database as
 * it was.
 */
package com.ts.zlzs.database2;

public class SqlSchemas {
	
	/**
	 * Rows of the favorite table are scoped by uid and db_name. fid and aid are the two integer
	 * item identifiers that the store matches on.
	 */
	public static class FavoriteSchema {
		public static final String TABLE_NAME = "favorite";
		public static final String COLUMN_NAME_ID = "_id";
		public static final String COLUMN_NAME_UID = "uid";
		public static final String COLUMN_NAME_FID = "fid";
		public static final String COLUMN_NAME_AID = "aid";
		public static final String COLUMN_NAME_DB_NAME = "db_name";
		public static final String COLUMN_NAME_TITLE = "title";
		public static final String COLUMN_NAME_TIME = "time";
		
		/**
		 * Yields "CREATE TABLE IF NOT EXISTS favorite(_id INTEGER PRIMARY KEY,uid TEXT,fid
		 * INTEGER,aid INTEGER,db_name TEXT,title TEXT,time TEXT);". Without AUTOINCREMENT, _id is
		 * the rowid alias, so SQLite may reuse the id of a deleted last row.
		 */
		public static String getCreateFravoriteSQL() {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
			
			sql.append(TABLE_NAME).append("(");
			sql.append(COLUMN_NAME_ID).append(" INTEGER PRIMARY KEY,");
			sql.append(COLUMN_NAME_UID).append(" TEXT,");
			sql.append(COLUMN_NAME_FID).append(" INTEGER,");
			sql.append(COLUMN_NAME_AID).append(" INTEGER,");
			sql.append(COLUMN_NAME_DB_NAME).append(" TEXT,");
			sql.append(COLUMN_NAME_TITLE).append(" TEXT,");
			sql.append(COLUMN_NAME_TIME).append(" TEXT);");
			
			return sql.toString();
		}
		
		/**
		 * Yields "DROP TABLE IF EXISTS favorite", which removes the table together with all of its
		 * rows.
		 */
		public static String getDropFavoriteSQL() {
			StringBuilder sql = new StringBuilder("DROP TABLE IF EXISTS ");
			
			sql.append(TABLE_NAME);
			
			return sql.toString();
		}
		
		/**
		 * Holds all seven columns in the order they are created, for use as a query projection.
		 */
		public static String[] getIndexFavoriteColumns() {
			return new String[] {
				COLUMN_NAME_ID,
				COLUMN_NAME_UID,
				COLUMN_NAME_FID,
				COLUMN_NAME_AID,
				COLUMN_NAME_DB_NAME,
				COLUMN_NAME_TITLE,
				COLUMN_NAME_TIME };
			
		}
	}	
	
	/**
	 * Here mid is TEXT, unlike the integer fid and aid of favorites, and the integer type column
	 * groups collected items per user.
	 */
	public static class MedicineSchema {
		public static final String TABLE_NAME = "medicine";
		
		public static final String COLUMN_NAME_ID = "_id";
		public static final String COLUMN_NAME_USER_ID = "uid";
		public static final String COLUMN_NAME_MID = "mid";
		public static final String COLUMN_NAME_TYPE = "type";
		
		public static final String COLUMN_NAME_TITLE = "title";
		public static final String COLUMN_NAME_CONTENT_01 = "content_01";
		public static final String COLUMN_NAME_CONTENT_02 = "content_02";
		
		public static final String COLUMN_NAME_RESERVED_01 = "reserved_01";
		public static final String COLUMN_NAME_RESERVED_02 = "reserved_02";
		public static final String COLUMN_NAME_RESERVED_03 = "reserved_03";
		public static final String COLUMN_NAME_RESERVED_04 = "reserved_04";
		
		/**
		 * Only this table declares AUTOINCREMENT, so SQLite never hands out an earlier _id again,
		 * even after the highest row is deleted.
		 */
		public static String getCreateMedicineSQL() {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
			
			sql.append(TABLE_NAME).append("(");
			sql.append(COLUMN_NAME_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
			sql.append(COLUMN_NAME_USER_ID).append(" TEXT,");
			sql.append(COLUMN_NAME_MID).append(" TEXT,");
			sql.append(COLUMN_NAME_TYPE).append(" INTEGER,");
			
			sql.append(COLUMN_NAME_TITLE).append(" TEXT,");
			sql.append(COLUMN_NAME_CONTENT_01).append(" TEXT,");
			
			sql.append(COLUMN_NAME_CONTENT_02).append(" TEXT,");
			sql.append(COLUMN_NAME_RESERVED_01).append(" TEXT,");
			sql.append(COLUMN_NAME_RESERVED_02).append(" TEXT,");
			sql.append(COLUMN_NAME_RESERVED_03).append(" TEXT,");
			sql.append(COLUMN_NAME_RESERVED_04).append(" TEXT);");
			
			return sql.toString();
		}
		
		public static String getDropMedicineSQL() {
			StringBuilder sql = new StringBuilder("DROP TABLE IF EXISTS ");
			
			sql.append(TABLE_NAME);
			
			return sql.toString();
		}
		
		/**
		 * mid comes before uid here, the reverse of the CREATE order. Reads through getColumnIndex
		 * are unaffected, but reads by position would shift.
		 */
		public static String[] getIndexMedicineColumns() {
			return new String[] {
					COLUMN_NAME_ID,
					COLUMN_NAME_MID,
					COLUMN_NAME_USER_ID,
					COLUMN_NAME_TYPE,
					COLUMN_NAME_TITLE,
					COLUMN_NAME_CONTENT_01,
					COLUMN_NAME_CONTENT_02,
					COLUMN_NAME_RESERVED_01,
					COLUMN_NAME_RESERVED_02,
					COLUMN_NAME_RESERVED_03,
					COLUMN_NAME_RESERVED_04 };
			
		}
	}	
	
	/**
	 * key holds the search text and type separates search histories. The table has no uid column,
	 * so its records are shared by all users of the app.
	 */
	public static class SearchRecordSchema {
		public static final String TABLE_NAME = "searchrecord";
		public static final String COLUMN_NAME_ID = "_id";
		public static final String COLUMN_NAME_KEY = "key";
		public static final String COLUMN_NAME_TYPE = "type";
		public static final String COLUMN_NAME_EXTEND01 = "extend01";
		public static final String COLUMN_NAME_EXTEND02 = "extend02";
		public static final String COLUMN_NAME_EXTEND03 = "extend03";
		public static final String COLUMN_NAME_EXTEND04 = "extend04";
		
		/**
		 * Builds the DDL in the same pattern as the other two tables, with _id as the plain rowid
		 * alias.
		 */
		public static String getCreateSearchRecordSQL() {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
			
			sql.append(TABLE_NAME).append("(");
			sql.append(COLUMN_NAME_ID).append(" INTEGER PRIMARY KEY,");
			sql.append(COLUMN_NAME_KEY).append(" TEXT,");
			sql.append(COLUMN_NAME_TYPE).append(" INTEGER,");
			sql.append(COLUMN_NAME_EXTEND01).append(" TEXT,");
			sql.append(COLUMN_NAME_EXTEND02).append(" TEXT,");
			sql.append(COLUMN_NAME_EXTEND03).append(" TEXT,");
			sql.append(COLUMN_NAME_EXTEND04).append(" TEXT);");
			
			return sql.toString();
		}
		
		public static String getDropSearchRecordSQL() {
			StringBuilder sql = new StringBuilder("DROP TABLE IF EXISTS ");
			
			sql.append(TABLE_NAME);
			
			return sql.toString();
		}
		
		/**
		 * Holds all seven columns in the order they are created.
		 */
		public static String[] getIndexSearchRecordColumns() {
			return new String[] {
				COLUMN_NAME_ID,
				COLUMN_NAME_KEY,
				COLUMN_NAME_TYPE,
				COLUMN_NAME_EXTEND01,
				COLUMN_NAME_EXTEND02,
				COLUMN_NAME_EXTEND03,
				COLUMN_NAME_EXTEND04 };
			
		}
	}	
}
