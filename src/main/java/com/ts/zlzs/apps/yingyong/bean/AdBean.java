package com.ts.zlzs.apps.yingyong.bean;

/**
 * 广告: type 1 帖子(target 为帖子 id), 2 话题(target 为话题 id), 3 网页(url/target 为地址)
 */
public class AdBean {
	public int type;
	public String target;
	public String title;
	public String imageUrl;
	public String url;
}
