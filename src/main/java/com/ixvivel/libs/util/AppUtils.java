/*
 * Reads the app's version name from the package manager and compares dotted version strings
 * numerically, segment by segment.
 */
package com.ixvivel.libs.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppUtils {

	/** 当前版本名，取不到时为空串 */
	public static String getCurrentVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 按数字逐段比较版本号 (每段取开头的数字)：a 旧于 b 时为负，相同为 0，新于 b 时为正 */
	public static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// A missing segment counts as 0, so "1.2" equals "1.2.0", while "1.10" is newer than
			// "1.9".
			long p = i < x.length ? versionPart(x[i]) : 0;
			long q = i < y.length ? versionPart(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private static long versionPart(String s) {
		// Keeps only the leading digits: "3b" gives 3, and "rc1" leaves "" and so 0.
		String digits = s.replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}
}
