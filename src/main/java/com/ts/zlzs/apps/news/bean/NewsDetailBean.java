/*
 * Holds one parsed news alert detail, which NewsDataManager fills after converting time to
 * milliseconds.
 */
package com.ts.zlzs.apps.news.bean;

/**
 * 药品警讯详情
 */
public class NewsDetailBean {
	public String title;
	/** 时间, 毫秒 */
	public long time;
	public String content;
	public String imageUrl;
}
