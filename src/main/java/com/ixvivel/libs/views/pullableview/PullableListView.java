/*
 * A ListView that tells PullToRefreshLayout whether it can be pulled down (at the very top, or
 * empty) or up (last row fully visible); each direction can be switched off.
 */
package com.ixvivel.libs.views.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * PullToRefreshLayout里的列表：到顶时可下拉刷新、到底时可上拉加载（可分别关闭）
 */
public class PullableListView extends ListView {

	private boolean refreshEnabled = true;
	private boolean loadEnabled = true;

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRefresh(boolean enabled) {
		refreshEnabled = enabled;
	}

	public void setLoad(boolean enabled) {
		loadEnabled = enabled;
	}

	/** 到顶（或没有数据）时可下拉 */
	boolean canPullDown() {
		if (!refreshEnabled) {
			return false;
		}
		if (getCount() == 0) {
			// An empty list can always be pulled down, but never up.
			return true;
		}
		View first = getChildAt(0);
		// A top of 0 or more means the first row is not partly scrolled off.
		return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	/** 到底时可上拉 */
	boolean canPullUp() {
		if (!loadEnabled || getCount() == 0) {
			return false;
		}
		// The child index is the position minus the first visible position; the row's bottom must
		// lie within the measured height.
		View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
		return getLastVisiblePosition() == getCount() - 1 && last != null && last.getBottom() <= getMeasuredHeight();
	}
}
