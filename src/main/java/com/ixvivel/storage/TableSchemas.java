/*
 * Holds the table names, column names and DDL for the four tables the DAOs use. Each nested class
 * describes one table with the same layout: an autoincrement integer id, an info text column
 * holding a JSON record, and two spare text columns. Each DAO passes its class's getCreateSQL
 * result to execSQL when it is built. It then uses TABLE_NAME and INFO for inserts, queries and
 * row mapping, so a renamed constant points the DAOs at a different table or column.
 */
package com.ixvivel.storage;

/**
 * 数据库表
 * 
 */
public class TableSchemas {

	/**
	 * Layout of t_event_info, used by EventInfoDao.
	 */
	public static class EventInfoTable {
		public static final String TABLE_NAME = "t_event_info";

		public static final String ID = "id";
		public static final String INFO = "info";
		// 备用字段
		public static final String REMARK_01 = "remark_01";
		public static final String REMARK_02 = "remark_02";

		public static String getCreateSQL() {
			StringBuilder sb = new StringBuilder();
			// For this table the result is CREATE TABLE IF NOT EXISTS t_event_info(id INTEGER
			// PRIMARY KEY AUTOINCREMENT,info TEXT,remark_01 TEXT,remark_02 TEXT); followed
			// directly by CREATE INDEX IF NOT EXISTS ridindex on t_event_info(id). The IF NOT
			// EXISTS clauses let each DAO run it every time it is built.
			sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(").append(ID)
					.append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append(INFO).append(" TEXT,").append(REMARK_01)
					.append(" TEXT,").append(REMARK_02).append(" TEXT);");
			// 创建索引
			sb.append("CREATE INDEX IF NOT EXISTS ").append("ridindex ").append("on ").append(TABLE_NAME).append("(")
					.append(ID).append(")");
			return sb.toString();
		}

		public static String getDropSQL() {
			// Returns DROP TABLE IF EXISTS t_event_info; IF EXISTS keeps it from failing when the
			// table is absent.
			return "DROP TABLE IF EXISTS " + TABLE_NAME;
		}
	}

	/**
	 * Layout of t_page_info, used by PageInfoDao; only TABLE_NAME differs from the event table.
	 */
	public static class PageInfoTable {
		public static final String TABLE_NAME = "t_page_info";

		public static final String ID = "id";
		public static final String INFO = "info";
		public static final String REMARK_01 = "remark_01";
		public static final String REMARK_02 = "remark_02";

		public static String getCreateSQL() {
			StringBuilder sb = new StringBuilder();
			// Same DDL as the event table, with t_page_info substituted in both statements.
			sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(").append(ID)
					.append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append(INFO).append(" TEXT,").append(REMARK_01)
					.append(" TEXT,").append(REMARK_02).append(" TEXT);");
			// 创建索引
			sb.append("CREATE INDEX IF NOT EXISTS ").append("ridindex ").append("on ").append(TABLE_NAME).append("(")
					.append(ID).append(")");
			return sb.toString();
		}

		public static String getDropSQL() {
			return "DROP TABLE IF EXISTS " + TABLE_NAME;
		}
	}

	/**
	 * Layout of t_error_info, used by ErrorInfoDao.
	 */
	public static class ErrorInfoTable {
		public static final String TABLE_NAME = "t_error_info";

		public static final String ID = "id";
		public static final String INFO = "info";
		public static final String REMARK_01 = "remark_01";
		public static final String REMARK_02 = "remark_02";

		public static String getCreateSQL() {
			StringBuilder sb = new StringBuilder();
			// Same DDL pattern, with t_error_info as the table name in both statements.
			sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(").append(ID)
					.append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append(INFO).append(" TEXT,").append(REMARK_01)
					.append(" TEXT,").append(REMARK_02).append(" TEXT);");
			// 创建索引
			sb.append("CREATE INDEX IF NOT EXISTS ").append("ridindex ").append("on ").append(TABLE_NAME).append("(")
					.append(ID).append(")");
			return sb.toString();
		}

		public static String getDropSQL() {
			return "DROP TABLE IF EXISTS " + TABLE_NAME;
		}
	}

	/**
	 * Layout of t_base_info; BaseInfoDao inserts here only when the table holds no row.
	 */
	public static class BaseInfoTable {
		public static final String TABLE_NAME = "t_base_info";

		public static final String ID = "id";
		public static final String INFO = "info";
		// 备用字段
		public static final String REMARK_01 = "remark_01";
		public static final String REMARK_02 = "remark_02";

		public static String getCreateSQL() {
			StringBuilder sb = new StringBuilder();
			// Same DDL pattern with t_base_info; the id column is created even though BaseInfoDao
			// reads only info.
			sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(").append(ID)
					.append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append(INFO).append(" TEXT,").append(REMARK_01)
					.append(" TEXT,").append(REMARK_02).append(" TEXT);");
			// 创建索引
			sb.append("CREATE INDEX IF NOT EXISTS ").append("ridindex ").append("on ").append(TABLE_NAME).append("(")
					.append(ID).append(")");
			return sb.toString();
		}

		public static String getDropSQL() {
			return "DROP TABLE IF EXISTS " + TABLE_NAME;
		}
	}
}
