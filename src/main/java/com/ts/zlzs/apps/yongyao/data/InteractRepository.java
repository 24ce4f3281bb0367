package com.ts.zlzs.apps.yongyao.data;

import com.ts.zlzs.apps.yongyao.bean.InteractDetail;

import org.json.JSONException;
import org.json.JSONObject;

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
		JSONObject json = new JSONObject(data);
		InteractDetail detail = new InteractDetail();
		detail.firstHeading = json.optString("firstHeading");
		detail.firstContent = json.optString("firstContent");
		detail.secondContent = json.optString("secondContent");
		detail.thirdContent = json.optString("thirdContent");
		return detail;
	}
}
