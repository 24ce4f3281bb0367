/*
 * Turns the JSON array from a friends or fans response into CommonDoctorBean objects, through one
 * shared instance that keeps no state.
 */
package com.ts.zlzs.apps.account.parser;

import com.ts.zlzs.apps.account.bean.CommonDoctorBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 医友、粉丝列表（/v7/home/friends, /v7/home/fans）的数据解析。
 */
public class FriendJsonParser {

	private static final FriendJsonParser INSTANCE = new FriendJsonParser();

	public static FriendJsonParser getInstance() {
		return INSTANCE;
	}

	/** [{"uid","showname","office","profession","head_pic","isFriend"}]，isFriend 1 为已关注 */
	public List<CommonDoctorBean> parseDoctorList(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		List<CommonDoctorBean> doctors = new ArrayList<CommonDoctorBean>();
		// Each element must be a JSON object or getJSONObject throws. Missing fields do not throw:
		// optString gives "" and optInt gives 0, so a doctor without "isFriend" counts as not
		// followed.
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			CommonDoctorBean doctor = new CommonDoctorBean();
			doctor.uid = item.optString("uid");
			doctor.showname = item.optString("showname");
			doctor.office = item.optString("office");
			doctor.profession = item.optString("profession");
			doctor.head_pic = item.optString("head_pic");
			doctor.isFriend = item.optInt("isFriend");
			doctors.add(doctor);
		}
		return doctors;
	}
}
