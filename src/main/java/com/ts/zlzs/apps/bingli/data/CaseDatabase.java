/*
 * Parses case JSON into beans through one shared instance. parseCaseList reads a flat array of
 * case records into CaseItem objects. parseCategoryList reads a two-level array of departments and
 * their diseases into AccountBean groups holding DeptChild entries. Neither method keeps state, so
 * they can be called in any order.
 */
package com.ts.zlzs.apps.bingli.data;

import com.ts.zlzs.apps.account.bean.AccountBean;
import com.ts.zlzs.apps.account.bean.DeptChild;
import com.ts.zlzs.apps.bingli.bean.CaseItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 病历数据的解析: 病历列表 (/v7/case/list, 也是本地保存的病历) [{id,title,content,username,addtime,replies}], 疾病分类
 */
public class CaseDatabase {

	private static final CaseDatabase instance = new CaseDatabase();

	public static CaseDatabase getInstance() {
		return instance;
	}

	public List<CaseItem> parseCaseList(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		List<CaseItem> list = new ArrayList<CaseItem>();
		// "id" and "title" are required: getString throws JSONException when either is missing,
		// and one bad element fails the whole list. The other fields fall back to "", except
		// "replies", which falls back to "0". For example, {"id":"7","title":"a"} gives content
		// "", authorName "", time "" and replyCount "0".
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

	/** 疾病分类 (assets/disease_sorts.txt) [{id,name,sub:[{id,name}]}]: 一组为一个科室, 子项为其疾病 */
	public List<AccountBean> parseCategoryList(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		List<AccountBean> list = new ArrayList<AccountBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			AccountBean group = new AccountBean();
			group.id = object.getString("id");
			group.name = object.getString("name");
			group.children = new ArrayList<DeptChild>();
			// Every group needs a "sub" array, or getJSONArray throws, and every child needs both
			// "id" and "name". An empty "sub" gives a group with an empty children list.
			JSONArray sub = object.getJSONArray("sub");
			for (int j = 0; j < sub.length(); j++) {
				DeptChild child = new DeptChild();
				child.id = sub.getJSONObject(j).getString("id");
				child.name = sub.getJSONObject(j).getString("name");
				group.children.add(child);
			}
			list.add(group);
		}
		return list;
	}
}
