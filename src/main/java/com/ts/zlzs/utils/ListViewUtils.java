/*
 * Applies one list look to a given ListView.
 */
package com.ts.zlzs.utils;

import android.graphics.Color;
import android.widget.ListView;

/**
 * 列表的默认样式: 透明的滚动底色, 无边缘渐隐, 无越界效果.
 */
public class ListViewUtils {

	public static void applyDefaultStyle(ListView listView) {
		// A transparent hint keeps the list from drawing a solid colour behind items while it
		// scrolls.
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
	}
}
