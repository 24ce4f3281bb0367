/*
 * Turns the advertising JSON array into AdBean objects, one per element, in array order.
 */
package com.ts.zlzs.apps.yingyong.manager;

import com.ts.zlzs.apps.yingyong.bean.AdBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告数据 (/v7/med/advertise) 的解析: [{type,target,title,img,url}]
 */
public class AdManager {

	private static final AdManager instance = new AdManager();

	public static AdManager getInstance() {
		return instance;
	}

	public List<AdBean> parseAds(String data) throws JSONException {
		JSONArray array = new JSONArray(data);
		List<AdBean> ads = new ArrayList<AdBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			AdBean ad = new AdBean();
			// Missing keys fall back to defaults: type 0 and empty strings.
			ad.type = object.optInt("type");
			ad.target = object.optString("target");
			ad.title = object.optString("title");
			ad.imageUrl = object.optString("img");
			// When the element has no url key, the target is reused, so a page ad can carry its
			// address in either field.
			ad.url = object.optString("url", ad.target);
			ads.add(ad);
		}
		return ads;
	}
}
