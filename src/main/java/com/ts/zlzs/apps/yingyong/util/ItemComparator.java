package com.ts.zlzs.apps.yingyong.util;

import com.ts.zlzs.bean.forum.Category;

import java.util.Comparator;

/**
 * 目录的排序: 先按上级分类 (一级分类 fup 为 0 在前), 同一上级下按 fid.
 * 这样一级分类依次在前, 其后各一级分类的子分类按一级分类的次序成段排列 (ExpandListActivity.groupItems 依此分组).
 */
public class ItemComparator implements Comparator<Category> {

	@Override
	public int compare(Category a, Category b) {
		if (a.fup != b.fup) {
			return a.fup < b.fup ? -1 : 1;
		}
		return a.fid < b.fid ? -1 : (a.fid == b.fid ? 0 : 1);
	}
}
