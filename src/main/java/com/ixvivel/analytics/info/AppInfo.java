/*
 * Reads the app key from the manifest's application meta-data and the version name from the
 * package info. Each value falls back to "unknown" when it is absent or the lookup throws.
 */
package com.ixvivel.analytics.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class AppInfo {
	/**
	 * 获取AppKey
	 */
	public static String getAppKey(Context context) {
		String key = "unknown";
		try {
			PackageManager pm = context.getPackageManager();
			// If the manifest has no meta-data, metaData is null, so the exception below is caught
			// and the "unknown" default is returned.
			ApplicationInfo app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (app != null) {
				key = app.metaData.getString("JKY_APPKEY");
				key = key == null ? "unknown" : key;
			}
			return key;
		} catch (Exception e) {
			Log.e("JKYAgent", "--------try catch print--------");
			e.printStackTrace();
			return key;
		}
	}

	/**
	 * 获取AppVersion
	 */
	public static String getAppVersion(Context context) {
		String version = "unknown";
		try {
			PackageManager pm = context.getPackageManager();
			// Flag 0 asks for no extra package data, since only versionName is read.
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

			version = pi.versionName;

			version = version == null ? "unknown" : version;
		} catch (Exception e) {
			Log.e("JKYAgent", "--------try catch print--------");
			e.printStackTrace();
		}
		return version;
	}

}
