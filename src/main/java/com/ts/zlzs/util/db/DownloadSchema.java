/*
 * Holds the SQL text and the column list for the "downloadinfo" table that DownloadDBHelper
 * creates, drops and queries.
 */
package com.ts.zlzs.util.db;

public class DownloadSchema {

	/**
	 * 下载信息表
	 *
	 */
	public static class DownloadInfoTable {

		/**
		 * 下载信息表创建sql
		 *
		 * @return
		 */
		public static String getCreateT_DownloadInfoSQL() {
			// _id INTEGER PRIMARY KEY aliases the SQLite rowid and is filled in on insert. Columns
			// declared LONG get NUMERIC affinity in SQLite, and db_integer01 is declared TEXT.
			// Nothing here makes (db_type, db_id) unique; DownloadDBHelper keeps that rule by
			// deleting before it inserts.
			return "CREATE TABLE IF NOT EXISTS " + "downloadinfo" + "(" + "_id" + " INTEGER PRIMARY KEY,"
					+ "type" + " INTEGER," + "db_type" + " INTEGER,"
					+ "db_id" + " INTEGER," + "db_savepath" + " TEXT,"
					+ "db_savename" + " TEXT," + "download_url" + " TEXT,"
					+ "db_tag" + " TEXT," + "db_author" + " TEXT,"
					+ "db_title" + " TEXT," + "db_describe" + " TEXT,"
					+ "db_lastupdate_time" + " LONG," + "db_version" + " TEXT,"
					+ "db_size" + " LONG," + "complete_size" + " LONG,"
					+ "download_state" + " INTEGER," + "db_fid" + " INTEGER,"
					+ "db_sort" + " TEXT,"
					+ "db_text01" + " TEXT,"
					+ "db_text02" + " TEXT,"
					+ "db_integer01" + " TEXT,"
					+ "db_integer02" + " INTEGER);";
		}

		/**
		 * 删除下载信息表sql
		 *
		 * return "DROP TABLE IF EXISTS downloadinfo"
		 *
		 * @return
		 */
		public static String getDropT_DownloadInfoSQL() {
			// IF EXISTS avoids an error when the table is absent.
			return "DROP TABLE IF EXISTS downloadinfo";
		}

		/**
		 * DownloadInfoTable columns, 获取下载信息表全部字段
		 *
		 * return "_id,type,db_type,db_id,db_savepath,db_savename,db_tag,db_author,download_url,db_title,db_describe,db_lastupdate_time,db_version,db_size,complete_size,download_state,db_fid,db_sort,db_text01,
		 * db_text02,db_integer01,db_integer02"
		 *
		 * @return
		 */
		public static String[] getT_DownloadInfoColumns() {
			// Lists the same 22 columns as the create statement but in a different order, so look
			// columns up by name, not by position.
			return new String[] { "_id", "type", "db_type", "db_id",
					"db_savepath", "db_savename", "db_tag",
					"db_author", "download_url", "db_title",
					"db_describe", "db_lastupdate_time", "db_version",
					"db_size", "complete_size", "download_state",
					"db_fid", "db_sort", "db_text01",
					"db_text02", "db_integer01",
					"db_integer02"

			};
		}

	}

}
