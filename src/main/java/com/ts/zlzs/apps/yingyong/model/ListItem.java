package com.ts.zlzs.apps.yingyong.model;

/**
 * 索引列表的一条: id, 名称 (按其拼音排序), 说明与附加信息.
 */
public class ListItem {
	public String id;
	public String name;
	public String desc;
	public String extraInfo;
}
