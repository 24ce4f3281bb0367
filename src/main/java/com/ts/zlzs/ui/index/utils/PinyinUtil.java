/*
 * Lazily created singleton wrapping one ICU transliterator that turns Han text into lowercase
 * ASCII pinyin. getInstance is synchronized, so concurrent first calls build only one instance.
 */
package com.ts.zlzs.ui.index.utils;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音（用于按首字母排序），转换交给系统的ICU
 */
public class PinyinUtil {

	private static PinyinUtil instance;
	private final Transliterator toPinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");

	public static synchronized PinyinUtil getInstance() {
		if (instance == null) {
			instance = new PinyinUtil();
		}
		return instance;
	}

	/**
	 * 文字的拼音，各音节连在一起，如 张三 -> zhangsan
	 */
	public String getSelling(String text) {
		// Null input returns null; the spaces the transliterator puts between syllables are
		// removed.
		return text == null ? null : toPinyin.transliterate(text).replace(" ", "");
	}
}
