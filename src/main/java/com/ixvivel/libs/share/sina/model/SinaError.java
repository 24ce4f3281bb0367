/*
 * Parses a Weibo error reply into error and error_code strings, and reads missing keys as empty
 * strings.
 */
package com.ixvivel.libs.share.sina.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博接口返回的错误
 */
public class SinaError {

	public String error = "";
	public String error_code = "";

	public static SinaError parse(String json) {
		SinaError sinaError = new SinaError();
		try {
			JSONObject object = new JSONObject(json);
			sinaError.error = object.optString("error");
			sinaError.error_code = object.optString("error_code");
		} catch (JSONException | NullPointerException e) {
			// Non-JSON text lands whole in error, null gives an empty error, and error_code stays
			// empty in both cases.
			sinaError.error = json == null ? "" : json;
		}
		return sinaError;
	}

	@Override
	public String toString() {
		return "error: " + error + ", error_code: " + error_code;
	}
}
