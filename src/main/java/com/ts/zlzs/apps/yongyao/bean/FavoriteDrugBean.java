package com.ts.zlzs.apps.yongyao.bean;

/**
 * 一条用药收藏: 被收藏条目的 id 与标题.
 */
public class FavoriteDrugBean {
	public String id;
	public String title;
}
