/*
 * Parses a JSON array string into FocalTest objects with fastjson through one shared instance, and
 * never returns null.
 */
package com.ts.zlzs.apps.yikao.parser;

import com.alibaba.fastjson.JSON;
import com.ts.zlzs.apps.yikao.bean.FocalTest;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 试卷列表(/v7/exam/getexam, /v7/exam/search 的 data 数组)解析为 FocalTest.
 */
public class FocalTestParser {
	private static final FocalTestParser instance = new FocalTestParser();

	public static FocalTestParser getInstance() {
		return instance;
	}

	public List<FocalTest> parse(String json) throws JSONException {
		List<FocalTest> list;
		try {
			// Null or blank input gives an empty list instead of an error.
			list = json == null || json.trim().length() == 0 ? null : JSON.parseArray(json, FocalTest.class);
		} catch (com.alibaba.fastjson.JSONException e) {
			// fastjson's exception is rethrown as org.json's JSONException, so callers handle one
			// exception type.
			throw new JSONException(e.getMessage());
		}
		return list == null ? new ArrayList<FocalTest>() : list;
	}
}
