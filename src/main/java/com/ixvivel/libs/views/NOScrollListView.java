/*
 * A ListView that takes the full height of its content, so inside a scrolling parent all rows show
 * and it does not scroll by itself.
 */
package com.ixvivel.libs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动、按内容撑开高度的ListView（放在ScrollView或ListView里用）
 */
public class NOScrollListView extends ListView {

	public NOScrollListView(Context context) {
		super(context);
	}

	public NOScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NOScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size makes ListView measure every row. The size is shifted right by
		// 2 because a measure spec keeps its mode in the top two bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
