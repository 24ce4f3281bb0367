/*
 * Orders DrugEntry items by their sort letters, with "@" first, "#" last and all other letters by
 * String.compareTo.
 */
package com.ts.zlzs.ui.index.utils;

import com.ts.zlzs.drug.DrugEntry;

import java.util.Comparator;

/**
 * 按排序字母比较的比较器
 */
public class SortLetterComparator implements Comparator<DrugEntry> {

	@Override
	public int compare(DrugEntry o1, DrugEntry o2) {
		// "@"排在最前，"#"排在最后
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			// Checked first so two "@" or two "#" entries compare equal instead of -1.
			return 0;
		}
		if (o1.getSortLetters().equals("@")
                || o2.getSortLetters().equals("#")) {
			return -1;
		} else if (o1.getSortLetters().equals("#")
                || o2.getSortLetters().equals("@")) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
