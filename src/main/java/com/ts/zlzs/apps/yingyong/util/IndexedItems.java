/*
 * Holds items sorted by the pinyin of their names and an index of first letters over them. Callers
 * sort items with this object as the comparator, then call buildIndex, which fills letters,
 * letterPositions and letterIndexMap in step.
 */
package com.ts.zlzs.apps.yingyong.util;

import com.ts.zlzs.apps.yingyong.model.ListItem;
import com.ts.zlzs.ui.index.utils.PinyinUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 按名称拼音排序的条目, 及其首字母索引 (字母, 每个字母的第一条位置).
 */
public class IndexedItems implements Comparator<ListItem> {
	public List<ListItem> items = new ArrayList<ListItem>();
	public List<String> letters = new ArrayList<String>();
	public List<Integer> letterPositions = new ArrayList<Integer>();
	public HashMap<String, Integer> letterIndexMap = new HashMap<String, Integer>();

	/** 名称拼音的首字母, 非字母归入“#” */
	public static String letterOf(ListItem item) {
		String pinyin = item.name == null ? "" : PinyinUtil.getInstance().getSelling(item.name);
		char c = pinyin.length() == 0 ? '#' : Character.toUpperCase(pinyin.charAt(0));
		// Anything outside A to Z, including the empty spelling used for a null name, becomes "#".
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	@Override
	public int compare(ListItem a, ListItem b) {
		String la = letterOf(a), lb = letterOf(b);
		if (!la.equals(lb)) {
			// "#" sorts after every letter; other differing letters sort alphabetically.
			return la.equals("#") ? 1 : lb.equals("#") ? -1 : la.compareTo(lb);
		}
		return PinyinUtil.getInstance().getSelling(String.valueOf(a.name))
				.compareTo(PinyinUtil.getInstance().getSelling(String.valueOf(b.name)));
	}

	/** 已排序的条目上建立字母索引 */
	public void buildIndex() {
		letters.clear();
		letterPositions.clear();
		letterIndexMap.clear();
		for (int i = 0; i < items.size(); i++) {
			String letter = letterOf(items.get(i));
			// Only the first item of each letter is recorded; e.g. letters A, A, B, # give letters
			// [A, B, #] and positions [0, 2, 3]. On unsorted items a letter seen again later is
			// not recorded again.
			if (!letterIndexMap.containsKey(letter)) {
				letters.add(letter);
				letterPositions.add(i);
				letterIndexMap.put(letter, i);
			}
		}
	}
}
