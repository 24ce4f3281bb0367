/*
 * A gesture callback that writes the dominant vertical scroll direction into the refresh view's
 * touchDirection field.
 */
package com.ts.zlzs.view.pulltorefresh;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 记下手指的滑动方向: 向下为 3, 向上为 1 (PullToRefreshBase.touchDirection).
 */
public class PullGestureListener extends GestureDetector.SimpleOnGestureListener {

	private final PullToRefreshBase<?> refreshView;

	public PullGestureListener(PullToRefreshBase<?> refreshView) {
		this.refreshView = refreshView;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Mostly horizontal moves leave the last direction unchanged. distanceY is the old
		// position minus the new, so a negative value means the finger moved down.
		if (Math.abs(distanceY) > Math.abs(distanceX)) {
			refreshView.touchDirection = distanceY < 0 ? 3 : 1;
		}
		// The scroll is always reported as not consumed.
		return false;
	}
}
