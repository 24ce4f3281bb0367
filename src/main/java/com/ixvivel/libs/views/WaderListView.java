/*
 * A ListView with a footer that shows either a progress view with loading text or a prompt to tap
 * and reload. initLoadingViews must run first: it adds an empty header, inflates and adds the
 * footer and hides it, and every other method uses the views it stores. A footer tap starts a load
 * only when the progress view is not already visible.
 */
package com.ixvivel.libs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 底部带“加载更多”的ListView：加载中显示进度，其他状态可点击底部重新加载
 */
public class WaderListView extends ListView {

	/** 底部状态：加载中 */
	private static final int STATE_LOADING = 1;

	private View footerView;
	private View progressView;
	private TextView textView;

	public WaderListView(Context context) {
		super(context);
	}

	public WaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 用layoutId作底部，progressId为进度、textId为提示文字；首行是空的头部（调用方按 position - 1 取数据） */
	public void initLoadingViews(int layoutId, int progressId, int textId) {
		// The blank, non-selectable header moves every adapter row down by one position.
		addHeaderView(new View(getContext()), null, false);
		footerView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		progressView = footerView.findViewById(progressId);
		textView = (TextView) footerView.findViewById(textId);
		addFooterView(footerView, null, false);
		hideFooter();
	}

	public void setOnFooterClicklistener(final OnClickListener listener) {
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops repeated taps while loading; the footer switches to its loading look
				// before the caller's listener runs.
				if (progressView.getVisibility() != VISIBLE) {
					showFooterView(STATE_LOADING);
					listener.onClick(v);
				}
			}
		});
	}

	/** 显示底部：1为加载中，其他为点击重新加载 */
	public void showFooterView(int state) {
		footerView.setVisibility(VISIBLE);
		// Any state other than 1, such as 0 or 2, shows the reload text without progress.
		progressView.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
		textView.setVisibility(VISIBLE);
		textView.setText(state == STATE_LOADING ? "正在加载..." : "点击重新加载");
	}

	public void hideFooter() {
		footerView.setVisibility(GONE);
		progressView.setVisibility(GONE);
		textView.setVisibility(GONE);
	}
}
