package com.ts.zlzs.apps.account.parser;

import com.alibaba.fastjson.JSON;
import com.ts.zlzs.apps.account.bean.DoctorDetailBean;
import com.ts.zlzs.apps.account.bean.ThreadItemBean;
import com.ts.zlzs.data.Department;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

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

	/** 医生主页：{"doctorInfo":{uid, showname, office, profession, head_pic, signature, goodAt, introduce,
	 * status_certification, isFriend, digitInfo:{friendNum, fansNum}, friends:[{fid, avatar}], fans:[...]}} */
	public DoctorDetailBean parseDoctor(String json) {
		return JSON.parseObject(json, DoctorDetailBean.class);
	}

	/** 发表的或收藏的帖子：[{"tid","fid","toid","title","forumname","replies","dateline"}] */
	public List<ThreadItemBean> parseThreads(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		List<ThreadItemBean> threads = new ArrayList<ThreadItemBean>();
		for (int i = 0; i < array.length(); i++) {
			threads.add(parseThread(array.getJSONObject(i)));
		}
		return threads;
	}

	/** 回复的帖子：同上，另有回复内容 "message"；打开的是回复所在的帖子 */
	public List<ThreadItemBean> parseCommentThreads(String json) throws JSONException {
		List<ThreadItemBean> threads = parseThreads(json);
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < threads.size(); i++) {
			ThreadItemBean thread = threads.get(i);
			thread.commentTid = thread.tid;
			thread.commentFid = thread.fid;
			thread.message = array.getJSONObject(i).optString("message");
		}
		return threads;
	}

	private ThreadItemBean parseThread(JSONObject item) {
		ThreadItemBean thread = new ThreadItemBean();
		thread.tid = item.optString("tid");
		thread.fid = item.optString("fid");
		thread.toid = item.optString("toid");
		thread.title = item.optString("title");
		thread.forumname = item.optString("forumname");
		thread.replies = item.optString("replies");
		thread.dateline = item.optString("dateline");
		return thread;
	}
}
