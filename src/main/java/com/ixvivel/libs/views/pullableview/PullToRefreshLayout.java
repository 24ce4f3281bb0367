/*
 * A FrameLayout that moves its first PullableListView child by translationY as the user drags, at
 * half the finger's travel. It intercepts a move once the list says it can be pulled that way. On
 * release past 60dp it holds the list at the threshold, sets working and calls onRefresh or
 * onLoadMore; shorter pulls snap back. While working, touches pass straight to the list.
 * loadmoreFinish is the only public call that clears working and puts the list back, for refresh
 * as well as load more.
 */
package com.ixvivel.libs.views.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 包住PullableListView的下拉刷新/上拉加载布局：拉过阈值松手回调，结束后内容复位
 */
public class PullToRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private static final float RADIO = 2f;

	private OnRefreshListener onRefreshListener;
	private float downY, lastY;
	private float pullDistance;
	private boolean working;
	private final int threshold;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60dp, for example 180px at density 3.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** 加载更多结束，result：0成功，1失败 */
	public void loadmoreFinish(int result) {
		// Ends a refresh or load: clears working and moves the list back to rest.
		reset();
	}

	private void reset() {
		working = false;
		pullDistance = 0;
		View content = getPullableView();
		if (content != null) {
			content.setTranslationY(0);
		}
	}

	private PullableListView getPullableView() {
		for (int i = 0; i < getChildCount(); i++) {
			// The first PullableListView child is used; other children never move.
			if (getChildAt(i) instanceof PullableListView) {
				return (PullableListView) getChildAt(i);
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		PullableListView content = getPullableView();
		if (content == null || working) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// Direction is measured from the down point, so a move down at the top starts a
			// refresh drag.
			return (dy > 0 && content.canPullDown()) || (dy < 0 && content.canPullUp());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		PullableListView content = getPullableView();
		if (content == null || working) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			// Claims the gesture so the later moves and the release arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			// Half the finger's travel: a 240px drag moves the list 120px. The sign gives the
			// direction, positive for down.
			pullDistance += (ev.getY() - lastY) / RADIO;
			lastY = ev.getY();
			content.setTranslationY(pullDistance);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With a threshold of 180, a release at 200 refreshes only if the list can still be
			// pulled down at that moment.
			if (pullDistance > threshold && content.canPullDown()) {
				working = true;
				content.setTranslationY(threshold);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh(this);
				}
			} else if (pullDistance < -threshold && content.canPullUp()) {
				working = true;
				content.setTranslationY(-threshold);
				if (onRefreshListener != null) {
					onRefreshListener.onLoadMore(this);
				}
			} else {
				// Too short a pull puts the list back at rest.
				reset();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
