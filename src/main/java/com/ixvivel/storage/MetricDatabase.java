package com.ixvivel.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作类。
 * 主要是单例创建一个数据库帮助类，方便其他类调用。
 * 
 */
public class MetricDatabase {
	/**
	 * Not volatile. Every read and write of it happens inside the synchronized getInstance
	 * methods, apart from close.
	 */
	private static MetricDatabase instance = null;
	private MetricOpenHelper helper;

	/**
	 * 创建默认数据库
	 * @param context
	 */
	private MetricDatabase(Context context) {
		helper = new MetricOpenHelper(context);
	}

	/**
	 * 根据自己输入参数创建数据库
	 * @param context
	 * @param name
	 * @param version
	 */
	private MetricDatabase(Context context, String name, int version) {
		helper = new MetricOpenHelper(context, name, version);
	}

	/**
	 * 初始化默认配置的数据库帮助类，单例模式获取操作实例。 
	 * @param context
	 * @return MetricDatabase
	 */
	public static synchronized MetricDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new MetricDatabase(context);
		}
		return instance;
	}

	/**
	 * 根据自己输入参数创建数据库，单例模式获取操作实例。 
	 * @param context
	 * @param name
	 * @param version
	 * @return MetricDatabase
	 */
	public static synchronized MetricDatabase getInstance(Context context, String name, int version) {
		if (instance == null) {
			instance = new MetricDatabase(context, name, version);
		}

		return instance;
	}

	/**
	 * 获取SQLiteOpenHelper
	 * @return SQLiteOpenHelper
	 */
	public SQLiteOpenHelper getSQLiteOpenHelper() {
		return helper;
	}

	/**
	 * 创建、升级等操作都是在SQLiteOpenHelper的getWritableDatabase()方法。
	 * @param tag boolean
	 * @return SQLiteDatabase
	 */
	public SQLiteDatabase getDb(boolean tag) {
		return tag ? helper.getWritableDatabase() : helper.getReadableDatabase();
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		if (null != instance) {
			helper.close();
			instance = null;
		}
	}

	/**
	 * 数据库帮助类，进行数据库的创建或升级操作。
	 */
	private static class MetricOpenHelper extends SQLiteOpenHelper {

		/**
		 * 默认配置创建数据库
		 * @param context
		 */
		public MetricOpenHelper(Context context) {
			// Default database file "sample_metric.db" at version 1.
			super(context, "sample_metric.db", null, 1);
		}

		/**
		 * 使用输入参数创建数据库
		 * @param context
		 * @param dbFileName
		 * @param dbVersion
		 */
		public MetricOpenHelper(Context context, String dbFileName, int dbVersion) {
			super(context, dbFileName, null, dbVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}
}
