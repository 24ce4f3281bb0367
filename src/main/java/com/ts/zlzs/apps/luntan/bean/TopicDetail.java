package com.ts.zlzs.apps.luntan.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版分页详情的一页: 主题, 是否已收藏, 楼数 (含主题), 本页各楼 (第 1 页以主题开头).
 */
public class TopicDetail {
	public ReplyItem topic;
	public boolean collected;
	public int total;
	public List<ReplyItem> items = new ArrayList<ReplyItem>();
}
