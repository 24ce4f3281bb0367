/*
 * Static helpers that save and load the Weibo access token and the raw user-info JSON in one
 * SharedPreferences file, com_weibo_sdk_android. Each method returns early on a null context, and
 * the writers also return early on null data. In those cases callers get no write, an empty string
 * or a null token. Token and user info share the file, so clear removes both.
 */
package com.ixvivel.libs.share.sina;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class SinaPrefs {


	/**
	 * 保存 Token 对象到 SharedPreferences。
	 * 
	 * @param context 应用程序上下文环境
	 * @param token Token 对象
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// Nothing is written when either argument is null.
		if (null == context || null == token) {
			return;
		}

		SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("uid", token.getUid());
		editor.putString("access_token", token.getToken());
		editor.putString("refresh_token", token.getRefreshToken());
		// Stored under expires_in, but the value is the token's expiry time as returned by
		// getExpiresTime.
		editor.putLong("expires_in", token.getExpiresTime());
		// commit writes synchronously and returns only after the save completes.
		editor.commit();
	}
	
	public static void writeUserInfo(Context context, String data) {
		if (null == context || null == data) {
			return;
		}

		SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		// Keeps the JSON exactly as given, for readUserInfo to return.
		editor.putString("sina_user_info", data);
		editor.commit();
	}
	
	public static String readUserInfo(Context context) {
		String result = "";
		if (null == context) {
			return result;
		}
		SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android",
				Context.MODE_APPEND);
		// Returns an empty string when nothing has been saved.
		result = pref.getString("sina_user_info", "");
		return result;
	}

	/**
	 * 从 SharedPreferences 读取 Token 信息。
	 * 
	 * @param context 应用程序上下文环境
	 * @return 返回 Token 对象
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		Oauth2AccessToken token = null;
		if (null == context) {
			return token;
		}

		// A token is returned even if nothing was saved; its fields are then empty strings with an
		// expiry of 0.
		token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android",
				Context.MODE_APPEND);
		token.setUid(pref.getString("uid", ""));
		token.setToken(pref.getString("access_token", ""));
		token.setRefreshToken(pref.getString("refresh_token", ""));
		token.setExpiresTime(pref.getLong("expires_in", 0));
		return token;
	}

	/**
	 * 清空 SharedPreferences 中 Token信息。
	 * 
	 * @param context 应用程序上下文环境
	 */
	public static void clear(Context context) {
		if (null == context) {
			return;
		}

		SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		// Removes every key in the file, the user info as well as the token.
		editor.clear();
		editor.commit();
	}


}
