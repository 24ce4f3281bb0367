/*
 * Turns JSON response strings into news beans through one shared instance. Both list methods
 * delegate to parseList and differ only in which key supplies the item id; the two detail methods
 * build their bean field by field. Each time value arrives in seconds and is stored in
 * milliseconds. A missing required key (the id key or title) throws JSONException, while a missing
 * optional key falls back to an empty string or zero.
 */
package com.ts.zlzs.apps.news.data;

import com.ts.zlzs.apps.news.bean.NewsDetailBean;
import com.ts.zlzs.apps.news.bean.RecommendNewsItem;
import com.ts.zlzs.apps.news.bean.TrendsNewsDetailBean;
import com.ts.zlzs.task.NewsItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻数据的解析: 警讯列表 [{id,title,img,time}], 药讯列表 [{fid,title,img,time}],
 * 警讯详情 {title,time,content,img}, 药讯详情 {title,time,content,img,recommend:[{fid,title}]}; time 为秒.
 */
public class NewsDataManager {

	private static final NewsDataManager instance = new NewsDataManager();

	public static NewsDataManager getInstance() {
		return instance;
	}

	public List<NewsItem> parseNewsList(String data) throws JSONException {
		return parseList(data, "id");
	}

	public List<NewsItem> parseMedicineTrendsList(String data) throws JSONException {
		return parseList(data, "fid");
	}

	/**
	 * The input must be a top-level JSON array, and an empty array gives an empty list. Each
	 * element must be an object with idKey and title, or getString throws and the whole parse
	 * fails.
	 */
	private List<NewsItem> parseList(String data, String idKey) throws JSONException {
		JSONArray array = new JSONArray(data);
		List<NewsItem> list = new ArrayList<NewsItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			NewsItem item = new NewsItem();
			item.setId(object.getString(idKey));
			item.setTitle(object.getString("title"));
			item.setImageUrl(object.optString("img"));
			// A missing time gives 0. Seconds become milliseconds, so 1500000000 is stored as
			// 1500000000000.
			item.setTime(object.optLong("time") * 1000L);
			list.add(item);
		}
		return list;
	}

	public NewsDetailBean parseNewsDetail(String data) throws JSONException {
		JSONObject object = new JSONObject(data);
		NewsDetailBean detail = new NewsDetailBean();
		detail.title = object.getString("title");
		detail.time = object.optLong("time") * 1000L;
		detail.content = object.optString("content");
		detail.imageUrl = object.optString("img");
		return detail;
	}

	public TrendsNewsDetailBean parseTrendsNewsDetail(String data) throws JSONException {
		JSONObject object = new JSONObject(data);
		TrendsNewsDetailBean detail = new TrendsNewsDetailBean();
		detail.title = object.getString("title");
		detail.time = object.optLong("time") * 1000L;
		detail.content = object.optString("content");
		detail.imageUrl = object.optString("img");
		detail.recommends = new ArrayList<RecommendNewsItem>();
		// If recommend is missing or is not an array, recommends stays an empty list rather than
		// null.
		JSONArray array = object.optJSONArray("recommend");
		// The loop stops after the fifth entry. Each kept entry must have fid and title, or the
		// parse throws.
		for (int i = 0; array != null && i < array.length() && i < 5; i++) {
			RecommendNewsItem item = new RecommendNewsItem();
			item.fid = array.getJSONObject(i).getString("fid");
			item.title = array.getJSONObject(i).getString("title");
			detail.recommends.add(item);
		}
		return detail;
	}
}
