/*
 * A FrameLayout that keeps a menu at the back and an activity's content in front; toggle slides
 * the content sideways to reveal the menu. attachToActivity moves the activity's first content
 * child into this view and puts this view in its place. setMenu inflates the menu at index 0 so it
 * stays behind. toggle uses both views, so both calls must run first. behindOffset is the width
 * the content keeps on screen when open, applied as a menu margin on that side.
 */
package com.ixvivel.libs.views.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：把页面内容放在菜单之上，toggle()时内容滑开露出菜单（mode 0 左侧菜单，1 右侧菜单）
 */
public class SlidingMenu extends FrameLayout {

	/**
	 * Mode 0 puts the menu on the left; any other value puts it on the right.
	 */
	private static final int LEFT = 0;

	private View menuView;
	private View contentView;
	private int behindOffset;
	private int mode = LEFT;
	private int shadowWidth;
	private int touchModeAbove;
	/**
	 * Open state; setMenu also uses it to set a new menu's visibility.
	 */
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
		this.mode = mode;
		// Layout params are applied again at once if a menu already exists.
		layoutMenu();
	}

	/** 菜单打开时内容留在屏幕上的宽度（px） */
	public void setBehindOffset(int behindOffset) {
		this.behindOffset = behindOffset;
		layoutMenu();
	}

	public void setShadowWidth(int shadowWidth) {
		this.shadowWidth = shadowWidth;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setMenu(int layoutRes) {
		if (menuView != null) {
			removeView(menuView);
		}
		menuView = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		// Invisible while closed, so the menu is not shown and receives no touches.
		menuView.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
		// Index 0 is drawn first, so content added later stays on top.
		addView(menuView, 0);
		layoutMenu();
	}

	/** 把activity的页面内容移进本控件（内容在菜单之上） */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		// Takes the first child of android.R.id.content, the layout given to setContentView, and
		// moves it under this view.
		contentView = contentParent.getChildAt(0);
		contentParent.removeView(contentView);
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentParent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void layoutMenu() {
		if (menuView == null) {
			return;
		}
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (mode == LEFT) {
			// For a left menu, the right margin leaves free the strip where the content remains.
			lp.rightMargin = behindOffset;
		} else {
			lp.leftMargin = behindOffset;
		}
		menuView.setLayoutParams(lp);
	}

	/** 打开/关闭菜单 */
	public void toggle() {
		menuShowing = !menuShowing;
		menuView.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
		// With width 1080 and offset 200, the content slides 880px, leaving 200px visible; closing
		// animates it back to 0.
		float distance = menuShowing ? getWidth() - behindOffset : 0;
		contentView.animate().translationX(mode == LEFT ? distance : -distance).setDuration(250).start();
	}
}
