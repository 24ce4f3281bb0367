package com.ts.zlzs.apps.luntan.manager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ts.zlzs.apps.luntan.bean.LuntanForumInfoBean;
import com.ts.zlzs.apps.luntan.bean.ThreadtypeBean;
import com.ts.zlzs.forum.ThreadInfo;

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
}
