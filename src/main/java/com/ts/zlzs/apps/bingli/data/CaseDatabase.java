package com.ts.zlzs.apps.bingli.data;

import com.ts.zlzs.apps.bingli.bean.CaseItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 病历数据的解析: 病历列表 (/v7/case/list, 也是本地保存的病历) [{id,title,content,username,addtime,replies}]
 */
public class CaseDatabase {

	private static final CaseDatabase instance = new CaseDatabase();

	public static CaseDatabase getInstance() {
		return instance;
	}

	public List<CaseItem> parseCaseList(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		List<CaseItem> list = new ArrayList<CaseItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			CaseItem item = new CaseItem();
			item.id = object.getString("id");
			item.title = object.getString("title");
			item.content = object.optString("content");
			item.authorName = object.optString("username");
			item.time = object.optString("addtime");
			item.replyCount = object.optString("replies", "0");
			list.add(item);
		}
		return list;
	}
}
