/*
 * Holds a parsed trends detail and at most five recommendations; NewsDataManager fills time from
 * seconds times 1000.
 */
package com.ts.zlzs.apps.news.bean;

import java.util.List;

/**
 * 药讯详情, 带推荐的新闻
 */
public class TrendsNewsDetailBean {
	public String title;
	/** 时间, 毫秒 */
	public Long time;
	public String content;
	public String imageUrl;
	public List<RecommendNewsItem> recommends;
}
