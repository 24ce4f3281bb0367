/*
 * Stores the last list JSON per key in a private SharedPreferences file through one shared
 * instance, and reads it back.
 */
package com.ts.zlzs.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按键存放最近一次收到的列表 JSON, 网络不通时旧版页面拿它显示.
 */
public class JsonCache {
	private static JsonCache instance;
	private final SharedPreferences prefs;

	private JsonCache(Context context) {
		prefs = context.getSharedPreferences("json_cache", Context.MODE_PRIVATE);
	}

	public static synchronized JsonCache getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the static instance does not hold on to the
			// calling activity.
			instance = new JsonCache(context.getApplicationContext());
		}
		return instance;
	}

	public void put(String key, String json) {
		prefs.edit().putString(key, json).apply();
	}

	public String get(String key) {
		// Returns null for a key that was never stored.
		return prefs.getString(key, null);
	}
}
