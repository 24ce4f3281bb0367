/*
 * Reuses the shared index bar and only supplies its own letters: an up arrow before A and # after
 * Z, 28 entries in all.
 */
package com.ts.zlzs.ui.circle.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 通讯录右侧的字母索引条：字母导航栏多一个"↑"（回到顶部/搜索）
 */
public class SideBar extends com.ts.zlzs.ui.index.utils.SideBar {

	private static final String[] LETTERS = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs, LETTERS);
	}
}
