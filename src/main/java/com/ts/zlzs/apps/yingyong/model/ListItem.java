/*
 * An entry for index lists; of() turns id/title pairs into entries, key to id and value to name,
 * keeping their order and leaving desc and extraInfo null.
 */
package com.ts.zlzs.apps.yingyong.model;

import com.ts.zlzs.bean.DeleteItem;
import com.ts.zlzs.bean.forum.StringPair;

import java.util.ArrayList;
import java.util.List;

/**
 * 索引列表的一条: id, 名称 (按其拼音排序), 说明与附加信息; 收藏列表中可多选删除 (selected).
 */
public class ListItem extends DeleteItem {
	public String id;
	public String name;
	public String desc;
	public String extraInfo;

	/** 内容数据包查出的 id 与标题 (StringPair), 作索引列表的条目 */
	public static List<ListItem> of(List<StringPair> pairs) {
		List<ListItem> items = new ArrayList<ListItem>();
		for (StringPair pair : pairs) {
			ListItem item = new ListItem();
			item.id = pair.key;
			item.name = pair.value;
			items.add(item);
		}
		return items;
	}
}
