/*
 * Holds a context and gesture listener and makes a new GestureDetector on each build call. It
 * keeps no other state.
 */
package com.ts.zlzs.view.pulltorefresh;

import android.content.Context;
import android.view.GestureDetector;

/**
 * 为下拉刷新视图造出手势识别器.
 */
public class PullGestureDetectorBuilder {

	private final Context context;
	private final GestureDetector.OnGestureListener listener;

	public PullGestureDetectorBuilder(Context context, GestureDetector.OnGestureListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public GestureDetector build() {
		return new GestureDetector(context, listener);
	}
}
