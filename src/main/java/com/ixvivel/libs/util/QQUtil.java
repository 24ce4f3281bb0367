/*
 * Checks three fixed package names in turn and reports true at the first one installed.
 */
package com.ixvivel.libs.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * QQ客户端检测
 */
public class QQUtil {

	/** 是否安装了QQ或TIM */
	public static boolean isQQClientAvailable(Context context) {
		PackageManager pm = context.getPackageManager();
		for (String pkg : new String[] { "com.tencent.mobileqq", "com.tencent.tim", "com.tencent.qqlite" }) {
			try {
				// NameNotFoundException means that package is absent, so the loop moves on to the
				// next name.
				pm.getPackageInfo(pkg, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return false;
	}
}
