package com.ts.zlzs.config;

import android.content.Context;

import com.ts.zlzs.ZlzsApplication;

/**
 * 旧版页面用到的登录信息. 当前用户和登录状态就是 ZlzsApplication 的 userInfo 和 isLoggedIn.
 */
public class AppConfig {

	/** 当前登录用户的 uid, 未登录时为 "" */
	public static String getUid(Context context) {
		ZlzsApplication application = (ZlzsApplication) context.getApplicationContext();
		return application.isLoggedIn && application.userInfo != null ? application.userInfo.uid : "";
	}
}
