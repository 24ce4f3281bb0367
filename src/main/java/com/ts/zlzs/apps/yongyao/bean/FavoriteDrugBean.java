package com.ts.zlzs.apps.yongyao.bean;

import com.ts.zlzs.apps.yingyong.model.ListItem;

/**
 * 一条用药收藏 (也是药品索引列表的一条): 被收藏条目的 id 与标题.
 */
public class FavoriteDrugBean extends ListItem {
	public String title;
	public String attending;
	public String company;
}
