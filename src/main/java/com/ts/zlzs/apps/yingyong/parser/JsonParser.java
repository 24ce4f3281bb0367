package com.ts.zlzs.apps.yingyong.parser;

import com.ts.zlzs.apps.yingyong.bean.SpreadAnswerItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用模块的数据解析: 推广答题统计 {info:{...}, list:[{content,addtime,isreply}]}
 */
public class JsonParser {

	private static final JsonParser instance = new JsonParser();

	public static JsonParser getInstance() {
		return instance;
	}

	public List<SpreadAnswerItem> parseList(String content) throws JSONException {
		JSONArray array = new JSONObject(content).optJSONArray("list");
		List<SpreadAnswerItem> list = new ArrayList<SpreadAnswerItem>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			SpreadAnswerItem item = new SpreadAnswerItem();
			item.content = object.optString("content");
			item.time = object.optString("addtime");
			item.replied = "1".equals(object.optString("isreply"));
			list.add(item);
		}
		return list;
	}
}
