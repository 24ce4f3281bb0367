/*
 * Supplies ready-made view animations and activity transition calls. Each Animation getter builds
 * a fresh object per call, and three of them attach a listener that sets the given view's
 * visibility when the animation ends. The transition methods apply slide or fade resources to an
 * activity switch.
 */
package com.ixvivel.libs.util;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.ts.zlzs.R;

/**
 * 动画操作类
 */
public class AnimationHelper {

	public static RotateAnimation getPageLoadingAnimation() {
		// Pivots at half the view's own width and height, so it spins around its centre; linear,
		// infinite and restart settings give one steady full turn every 2500 ms.
		RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(2500);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);
		return rotateAnimation;
	}

	// 向左平移动画
	public static void pushLeftInAndOut(Activity activity) {
		// overridePendingTransition only takes effect when called right after startActivity or
		// finish.
		activity.overridePendingTransition(R.anim.left_slip_in, R.anim.left_slip_out);
	}

	public static void pushRightInAndOut(Activity activity) {
		activity.overridePendingTransition(R.anim.right_slip_in, R.anim.right_slip_out);
	}

	public static void alphaInAndOut(Activity activity) {
		activity.overridePendingTransition(R.anim.alpha0_1, R.anim.alpha1_0);
	}

	// 获得out动画测试
	public static Animation getOutAnimTest(final View view) {
		// Keeps the width and shrinks the height from 1 to 0 about the default top-left pivot, so
		// the view collapses upward over 300 ms; fillAfter holds the collapsed state until GONE is
		// applied.
		ScaleAnimation animAlpha = new ScaleAnimation(1f, 1f, 1f, 0f);
		animAlpha.setDuration(300);
		animAlpha.setFillAfter(true);
		animAlpha.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});
		return animAlpha;
	}

	// 获得out动画
	public static Animation getOutAnim(int startY, int endY, final View view) {
		// Moves only vertically, from startY to endY pixels relative to the view's position, then
		// hides the view when done.
		TranslateAnimation animAlpha = new TranslateAnimation(0, 0, startY, endY);
		animAlpha.setDuration(600);
		animAlpha.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});
		return animAlpha;
	}

	// 获得in动画
	public static Animation getInAnim(int startY, int endY, final View view) {
		TranslateAnimation animAlpha = new TranslateAnimation(0, 0, startY, endY);
		animAlpha.setDuration(600);
		animAlpha.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The view is set VISIBLE only after the slide ends.
				view.setVisibility(View.VISIBLE);
			}
		});
		return animAlpha;
	}

	public static AlphaAnimation getTipsAnimation() {
		// Waits 1300 ms, then fades from 0.9 to fully transparent over 700 ms, 2000 ms in all;
		// without fillAfter the view's drawing reverts once it ends.
		AlphaAnimation alp = new AlphaAnimation(0.9f, 0);
		alp.setDuration(700);
		alp.setStartOffset(1300);
		return alp;
	}
}
