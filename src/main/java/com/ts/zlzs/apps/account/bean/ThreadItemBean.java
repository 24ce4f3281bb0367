/*
 * All fields are strings; PersonalCenterAdapter reads dateline as seconds.
 */
package com.ts.zlzs.apps.account.bean;

/**
 * 医生主页的帖子（/v7/med/mythreads）：发表的、收藏的帖子；回复的帖子另记回复所在帖子的 commentTid/commentFid 和回复内容。
 */
public class ThreadItemBean {

	public String tid, fid, toid;
	public String title, forumname, replies, dateline;
	public String commentTid, commentFid, message;
}
