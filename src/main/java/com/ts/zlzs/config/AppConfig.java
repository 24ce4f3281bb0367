package com.ts.zlzs.config;

import android.content.Context;

import com.ixvivel.libs.util.PreferenceEditor;
import com.alibaba.fastjson.JSON;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.data.UserInfo2;
import com.ts.zlzs.utils.CryptoUtil;

/**
 * 旧版页面用到的登录信息. 当前用户和登录状态就是 ZlzsApplication 的 userInfo 和 isLoggedIn.
 */
public class AppConfig {

	/** 在医友、粉丝列表中关注了医生 */
	public static boolean attentionChanged;

	/** 当前登录用户的 uid, 未登录时为 "" */
	public static String getUid(Context context) {
		ZlzsApplication application = (ZlzsApplication) context.getApplicationContext();
		return application.isLoggedIn && application.userInfo != null ? application.userInfo.uid : "";
	}

	/** 保存的登录用户信息 JSON (加密存在 user_infor_key 中), 没有时为 "" */
	public static String getUserInfoJson(Context context) {
		String saved = PreferenceEditor.make(context).getStringData("user_infor_key", "");
		return saved.isEmpty() ? "" : CryptoUtil.getSecret(saved, "SECRET_KEY_PLACEHOLDER");
	}

	/** 保存的登录用户(登录名和密码在 login_username / login_password 中), 没有时为 null */
	public static UserInfo2 getSavedUser(Context context) {
		String json = getUserInfoJson(context);
		return json.isEmpty() ? null : JSON.parseObject(json, UserInfo2.class);
	}

	public static void saveUserInfoJson(Context context, String json) {
		PreferenceEditor.make(context).setStringData("user_infor_key", CryptoUtil.setSecret(json, "SECRET_KEY_PLACEHOLDER"));
	}
}
