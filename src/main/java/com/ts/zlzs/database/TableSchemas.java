/*
 * Holds static SQL text for two tables, each with drop, column-list and create builders. Each
 * create string appends an index statement after the table definition.
 */
package com.ts.zlzs.database;

/**
 * 数据库表结构
 */

public class TableSchemas {

	/**
	 * Quick-reply rows are keyed by a text id and indexed by account.
	 */
	public static class FastReplyTable {
		public static String getDropSQL() {
			return "DROP TABLE IF EXISTS t_clinic_fast_reply";
		}

		public static String getColumns() {
			return "id,"// id
					+ "content," // 内容
					+ "account"; // 用户账号
		}

		public static String getCreateSQL() {
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("CREATE TABLE IF NOT EXISTS ");
			sqlBuilder.append("t_clinic_fast_reply(");
			sqlBuilder.append("id TEXT PRIMARY KEY,"); // id
			sqlBuilder.append("content TEXT,"); // 内容
			sqlBuilder.append("account TEXT,"); // 用户账号
			// level is declared with no type, so SQLite gives it no type affinity.
			sqlBuilder.append("level ,"); // 优先级别
			sqlBuilder.append("name TEXT);"); // 名称
			sqlBuilder.append("CREATE INDEX IF NOT EXISTS ");
			sqlBuilder.append("user ");
			sqlBuilder.append("on t_clinic_fast_reply(account)");

			return sqlBuilder.toString();
		}
	}


	/**
	 * t_area表
	 */
	public static class AreaTable {
		public static String getDropSQL() {
			return "DROP TABLE IF EXISTS t_area";
		}

		/**
		 * Column order here fixes the order of any positional use of this list.
		 */
		public static String getColumns() {
			return "id," // id
					+ "pid," + "name," + "level," + "shortname";
		}

		public static String getCreateSQL() {
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("CREATE TABLE IF NOT EXISTS ");
			sqlBuilder.append("t_area(");
			sqlBuilder.append("id INTEGER PRIMARY KEY,"); // id
			sqlBuilder.append("pid INTEGER,"); // 父ID
			sqlBuilder.append("name TEXT," + "level INTEGER," + "shortname TEXT);");
			// The index on (pid, level) serves lookups of child areas under one parent at a given
			// level.
			sqlBuilder.append("CREATE INDEX IF NOT EXISTS ");
			sqlBuilder.append("pl ");
			sqlBuilder.append("on t_area(pid,level)");

			return sqlBuilder.toString();
		}
	}

}
