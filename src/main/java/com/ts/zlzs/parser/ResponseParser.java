/*
 * Turns a JSON response string into an ApiResult through a lazily created shared instance,
 * returning a fallback error result instead of null or an exception.
 */
package com.ts.zlzs.parser;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.http.model.ApiResult;

/**
 * 解析接口返回的 {"code":..,"msg":..,"data":..}; 无法解析时 code 为 -1
 */
public class ResponseParser {
	private static ResponseParser instance;

	/**
	 * synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized ResponseParser getInstance() {
		if (instance == null) {
			instance = new ResponseParser();
		}
		return instance;
	}

	public ApiResult parseData(String json) {
		ApiResult result = null;
		try {
			result = JSONObject.parseObject(json, ApiResult.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Covers both a thrown parse error and a null parse result, so callers get a non-null
		// ApiResult either way.
		if (result == null) {
			result = new ApiResult();
			result.setCode(-1);
			result.setMsg("数据解析错误");
		}
		return result;
	}
}
