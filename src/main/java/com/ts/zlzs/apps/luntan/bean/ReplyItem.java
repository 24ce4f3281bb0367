/*
 * One floor of the paged thread detail, read by TopicDetailAdapter; floor 1 marks the topic post.
 */
package com.ts.zlzs.apps.luntan.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版分页详情中的一楼: 主题 (floor 1) 或一条回复.
 */
public class ReplyItem {
	public String tid;
	public String fid;
	public String pid;
	public String authorId;
	public String userName;
	public String avatar;
	public String title;
	public String content;
	public String date;
	public String from;
	public String support;
	/** 主题的收藏状态: 1 已收藏 */
	public String collectState;
	public int floor;
	/**
	 * Starts as an empty list so the adapter can loop over images without a null check.
	 */
	public List<Image> images = new ArrayList<Image>();

	public static class Image {
		public String url;
	}
}
