/*
 * One recommended entry, an id and a title, parsed from a trends detail's recommend array.
 */
package com.ts.zlzs.apps.news.bean;

/**
 * 药讯详情中推荐的一条新闻
 */
public class RecommendNewsItem {
	public String fid;
	public String title;
}
