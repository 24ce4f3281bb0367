package com.ts.zlzs.apps.yingyong.model;

import com.ts.zlzs.bean.DeleteItem;

/**
 * 索引列表的一条: id, 名称 (按其拼音排序), 说明与附加信息; 收藏列表中可多选删除 (selected).
 */
public class ListItem extends DeleteItem {
	public String id;
	public String name;
	public String desc;
	public String extraInfo;
}
