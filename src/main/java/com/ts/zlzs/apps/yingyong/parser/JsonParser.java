/*
 * Converts three server JSON bodies into beans: promotion answer statistics, coin records and a
 * family-doctor question with its images and replies. Each method builds a fresh object graph from
 * one string and throws JSONException when the outer structure is not the expected object or
 * array. Missing scalar fields become empty strings, or 0 for dateline, through the opt getters
 * rather than failing.
 */
package com.ts.zlzs.apps.yingyong.parser;

import com.ts.zlzs.apps.yingyong.bean.QuestionDetail;
import com.ts.zlzs.apps.yingyong.bean.Reply;
import com.ts.zlzs.apps.yingyong.bean.SpreadAnswerItem;
import com.ts.zlzs.model.coin.CoinRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用模块的数据解析: 推广答题统计 {info:{...}, list:[{content,addtime,isreply}]},
 * 金币明细 [{title,dateline,coin}],
 * 家庭医生问题详情 {title,content,sex,age,province,city,addtime,source,status,doctor,images:[url],replies:[{content,type,addtime}]}
 */
public class JsonParser {

	private static final JsonParser instance = new JsonParser();

	public static JsonParser getInstance() {
		return instance;
	}

	public List<SpreadAnswerItem> parseList(String content) throws JSONException {
		// A missing list yields an empty result because the loop condition checks for null.
		JSONArray array = new JSONObject(content).optJSONArray("list");
		List<SpreadAnswerItem> list = new ArrayList<SpreadAnswerItem>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			SpreadAnswerItem item = new SpreadAnswerItem();
			item.content = object.optString("content");
			item.time = object.optString("addtime");
			// Only the string "1" counts as replied; 0, a missing key or any other value gives
			// false.
			item.replied = "1".equals(object.optString("isreply"));
			list.add(item);
		}
		return list;
	}

	public QuestionDetail parseQuestionDetail(String content) throws JSONException {
		JSONObject object = new JSONObject(content);
		QuestionDetail detail = new QuestionDetail();
		detail.title = object.optString("title");
		detail.content = object.optString("content");
		detail.gender = object.optString("sex");
		detail.age = object.optString("age");
		detail.province = object.optString("province");
		detail.city = object.optString("city");
		detail.time = object.optString("addtime");
		detail.source = object.optString("source");
		detail.status = object.optString("status");
		detail.replyUser = object.optString("doctor");
		// images and replies may be absent; the bean's lists start empty, so the detail then
		// simply has none.
		JSONArray images = object.optJSONArray("images");
		for (int i = 0; images != null && i < images.length(); i++) {
			detail.images.add(images.getString(i));
		}
		JSONArray replies = object.optJSONArray("replies");
		for (int i = 0; replies != null && i < replies.length(); i++) {
			Reply reply = new Reply();
			reply.content = replies.getJSONObject(i).optString("content");
			// type keeps the raw string; QuestionAdapter treats "2" as a doctor's reply.
			reply.type = replies.getJSONObject(i).optString("type");
			reply.time = replies.getJSONObject(i).optString("addtime");
			detail.replies.add(reply);
		}
		return detail;
	}

	public List<CoinRecord> parseCoinRecords(String content) throws JSONException {
		JSONArray array = new JSONArray(content);
		List<CoinRecord> records = new ArrayList<CoinRecord>();
		for (int i = 0; i < array.length(); i++) {
			CoinRecord record = new CoinRecord();
			record.title = array.getJSONObject(i).optString("title");
			// dateline is read as a number, 0 when absent or not numeric.
			record.dateline = array.getJSONObject(i).optLong("dateline");
			record.coin = array.getJSONObject(i).optString("coin");
			records.add(record);
		}
		return records;
	}
}
