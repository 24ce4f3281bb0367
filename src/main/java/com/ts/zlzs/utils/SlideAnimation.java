/*
 * A translate animation that moves a view from one own-height above its place down into position.
 */
package com.ts.zlzs.utils;

import android.content.Context;
import android.view.animation.TranslateAnimation;

/**
 * 搜索栏出现的动画: 在给定的毫秒数内从自身高度之上滑入.
 */
public class SlideAnimation extends TranslateAnimation {

	public SlideAnimation(Context context, int duration) {
		// X stays at 0; Y goes from -1 (one own height up) to 0.
		super(RELATIVE_TO_SELF, 0f, RELATIVE_TO_SELF, 0f, RELATIVE_TO_SELF, -1f, RELATIVE_TO_SELF, 0f);
		setDuration(duration);
	}
}
