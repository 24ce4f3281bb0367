/*
 * Turns response data strings from the drug endpoints into objects: an interaction detail read key
 * by key with org.json, and an image list mapped by fastjson. The single instance is created
 * eagerly and holds no state.
 */
package com.ts.zlzs.apps.yongyao.data;

import com.alibaba.fastjson.JSON;
import com.ts.zlzs.apps.yongyao.bean.InteractDetail;
import com.ts.zlzs.bean.ArticleImage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 用药接口返回数据的解析.
 */
public class InteractRepository {

	private static final InteractRepository instance = new InteractRepository();

	public static InteractRepository getInstance() {
		return instance;
	}

	/** 相互作用详情: data 中的 firstHeading, firstContent, secondContent, thirdContent */
	public InteractDetail parseInteractDetail(String data) throws JSONException {
		// Throws JSONException unless data is a JSON object; optString returns an empty string for
		// any of the four keys that is absent.
		JSONObject json = new JSONObject(data);
		InteractDetail detail = new InteractDetail();
		detail.firstHeading = json.optString("firstHeading");
		detail.firstContent = json.optString("firstContent");
		detail.secondContent = json.optString("secondContent");
		detail.thirdContent = json.optString("thirdContent");
		return detail;
	}

	/** 文章已有的图片 (/v7/drug/getimgid 的 data): [{id, path}, ...] */
	public List<ArticleImage> parseImages(String data) {
		return JSON.parseArray(data, ArticleImage.class);
	}
}
