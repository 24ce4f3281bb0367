/*
 * A header or footer for pull to refresh that shows one centered hint line. The owner calls init
 * after measuring to capture the height. It then drives reset or pullToRefresh, releaseToRefresh
 * and refreshing as the pull state changes. mode picks header or footer wording, and setLabel
 * overrides only the refreshing text.
 */
package com.ts.zlzs.view.pulltorefresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下拉刷新的头部(上拉加载的底部): 一行提示文字, 随拉动状态(拉动中, 松开刷新, 刷新中)改变.
 */
public class FlipLoadingLayout extends FrameLayout {

	public enum FlipLoadingLayoutMode {
		HEADER, FOOTER
	}

	/** 测量出的高度, 隐藏时的偏移量 */
	public int height;

	private final FlipLoadingLayoutMode mode;
	private final TextView labelView;
	private CharSequence label;

	public FlipLoadingLayout(Context context, FlipLoadingLayoutMode mode) {
		super(context);
		this.mode = mode;
		// 16dp of padding in pixels, e.g. 32 px at density 2.
		int padding = (int) (context.getResources().getDisplayMetrics().density * 16);
		labelView = new TextView(context);
		labelView.setGravity(Gravity.CENTER);
		labelView.setPadding(padding, padding, padding, padding);
		addView(labelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void init() {
		// Only meaningful after a measure pass; before one, the measured height is 0.
		height = getMeasuredHeight();
		reset();
	}

	public void setLabel(CharSequence label) {
		this.label = label;
	}

	public void reset() {
		labelView.setText(mode == FlipLoadingLayoutMode.HEADER ? "下拉刷新" : "上拉加载更多");
	}

	public void pullToRefresh() {
		reset();
	}

	public void releaseToRefresh() {
		labelView.setText(mode == FlipLoadingLayoutMode.HEADER ? "松开刷新" : "松开加载更多");
	}

	public void refreshing() {
		// With no label set, a default loading text is shown.
		labelView.setText(label != null ? label : "正在加载...");
	}
}
