/*
 * Reads a Weibo user reply and keeps only screen_name, in a Serializable holder.
 */
package com.ixvivel.libs.share.sina.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 新浪微博用户信息
 */
public class SinaUserInfo implements Serializable {

	/** 用户昵称 */
	public String screen_name;

	/**
	 * @return 解析失败时为null
	 */
	public static SinaUserInfo parse(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(json);
			// A reply without screen_name, such as an error object, yields null rather than a user
			// with an empty name.
			if (!object.has("screen_name")) {
				return null;
			}
			SinaUserInfo userInfo = new SinaUserInfo();
			userInfo.screen_name = object.optString("screen_name");
			return userInfo;
		} catch (JSONException e) {
			return null;
		}
	}
}
