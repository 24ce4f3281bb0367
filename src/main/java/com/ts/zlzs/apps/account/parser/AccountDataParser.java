package com.ts.zlzs.apps.account.parser;

import com.ts.zlzs.apps.account.bean.HospitalInfo;
import com.ts.zlzs.data.Department;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 旧版帐号页面的数据解析
 */
public class AccountDataParser {

	private static final AccountDataParser INSTANCE = new AccountDataParser();

	public static AccountDataParser getInstance() {
		return INSTANCE;
	}

	/** 科室列表：[{"id","pid","name"}]，pid 为 "0" 的是一级科室 */
	public ArrayList<Department> parseDepts(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		ArrayList<Department> depts = new ArrayList<Department>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			Department dept = new Department();
			dept.id = item.optString("id");
			dept.pid = item.optString("pid");
			dept.name = item.optString("name");
			depts.add(dept);
		}
		return depts;
	}

	/** 医院列表：[{"id","name"}] */
	public ArrayList<HospitalInfo> parseHospitals(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		ArrayList<HospitalInfo> hospitals = new ArrayList<HospitalInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			HospitalInfo hospital = new HospitalInfo();
			hospital.setId(item.optString("id"));
			hospital.setName(item.optString("name"));
			hospitals.add(hospital);
		}
		return hospitals;
	}
}
