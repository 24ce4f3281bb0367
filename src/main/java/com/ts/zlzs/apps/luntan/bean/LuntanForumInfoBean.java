/*
 * Holds one board's header data and one page of its threads. Both lists start empty rather than
 * null, and the caller fills the public fields.
 */
package com.ts.zlzs.apps.luntan.bean;

import com.ts.zlzs.forum.ThreadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 论坛版区(/v7/med/threadlist 带 fid): 名称, 版主, 简介, 回复数和主题数(总数与今日), 是否已收藏, 是否有精华帖,
 * 帖子分类, 以及这一页的帖子
 */
public class LuntanForumInfoBean {
	public String name;
	public String moderator;
	public String introduction;
	public String replyCount;
	public String todayReplyCount;
	public String topicCount;
	public String todayTopicCount;
	public boolean isCollected;
	public boolean hasDigest;
	public ArrayList<ThreadtypeBean> threadTypes = new ArrayList<ThreadtypeBean>();
	public List<ThreadInfo> threads = new ArrayList<ThreadInfo>();
}
