package com.ts.zlzs.apps.luntan.manager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ts.zlzs.apps.luntan.bean.LuntanForumInfoBean;
import com.ts.zlzs.apps.luntan.bean.ReplyItem;
import com.ts.zlzs.apps.luntan.bean.ThreadtypeBean;
import com.ts.zlzs.apps.luntan.bean.TopicDetail;
import com.ts.zlzs.forum.ThreadInfo;

import org.json.JSONException;

/**
 * 旧版论坛接口数据的解析.
 */
public class LuntanDataManager {

	private static final LuntanDataManager instance = new LuntanDataManager();

	public static LuntanDataManager getInstance() {
		return instance;
	}

	/**
	 * 版区帖子列表的 data: {name, moderator, introduction, replies, todayreplies, topics, todaytopics,
	 * collect(1 已收藏), digest(1 有精华帖), threadtypes:[{typeid, typename}], threads:[帖子]}
	 */
	public LuntanForumInfoBean parseForumInfo(String data) {
		JSONObject object = JSONObject.parseObject(data);
		LuntanForumInfoBean forum = new LuntanForumInfoBean();
		forum.name = object.getString("name");
		forum.moderator = object.getString("moderator");
		forum.introduction = object.getString("introduction");
		forum.replyCount = object.getString("replies");
		forum.todayReplyCount = object.getString("todayreplies");
		forum.topicCount = object.getString("topics");
		forum.todayTopicCount = object.getString("todaytopics");
		forum.isCollected = "1".equals(object.getString("collect"));
		forum.hasDigest = "1".equals(object.getString("digest"));
		JSONArray types = object.getJSONArray("threadtypes");
		for (int i = 0; types != null && i < types.size(); i++) {
			ThreadtypeBean type = new ThreadtypeBean();
			type.typeId = types.getJSONObject(i).getString("typeid");
			type.typeName = types.getJSONObject(i).getString("typename");
			forum.threadTypes.add(type);
		}
		JSONArray threads = object.getJSONArray("threads");
		if (threads != null) {
			forum.threads.addAll(threads.toJavaList(ThreadInfo.class));
		}
		return forum;
	}

	/**
	 * 分页详情的 data: {collect(1 已收藏), total(楼数, 含主题), topic:{楼}, replies:[楼]}; 第 page 页的各楼, 第 1 页以主题开头
	 * (ascending 为 false 时服务端已按新到旧排好).
	 */
	public TopicDetail parseTopic(String data, int page, boolean ascending) throws JSONException {
		org.json.JSONObject object = new org.json.JSONObject(data);
		TopicDetail detail = new TopicDetail();
		detail.collected = "1".equals(object.optString("collect"));
		detail.total = object.optInt("total");
		detail.topic = parseReply(object.getJSONObject("topic"));
		detail.topic.floor = 1;
		detail.topic.collectState = detail.collected ? "1" : "0";
		if (page == 1) {
			detail.items.add(detail.topic);
		}
		org.json.JSONArray replies = object.optJSONArray("replies");
		for (int i = 0; replies != null && i < replies.length(); i++) {
			detail.items.add(parseReply(replies.getJSONObject(i)));
		}
		return detail;
	}

	/** 一楼: {tid, fid, pid, authorid, author, avatar, title, content, dateline, from, support, floor, images:[{url}]} */
	public ReplyItem parseReply(org.json.JSONObject object) throws JSONException {
		ReplyItem item = new ReplyItem();
		item.tid = object.optString("tid");
		item.fid = object.optString("fid");
		item.pid = object.optString("pid");
		item.authorId = object.optString("authorid");
		item.userName = object.optString("author");
		item.avatar = object.optString("avatar");
		item.title = object.optString("title");
		item.content = object.optString("content");
		item.date = object.optString("dateline");
		item.from = object.optString("from");
		item.support = object.optString("support", "0");
		item.floor = object.optInt("floor");
		org.json.JSONArray images = object.optJSONArray("images");
		for (int i = 0; images != null && i < images.length(); i++) {
			ReplyItem.Image image = new ReplyItem.Image();
			image.url = images.getJSONObject(i).optString("url");
			item.images.add(image);
		}
		return item;
	}
}
