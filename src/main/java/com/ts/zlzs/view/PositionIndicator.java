/*
 * A centered row of dot images for a pager. setIndicatorRes must come before setCount, because
 * setCount builds each dot with the unselected image; setCurrentPosition then re-marks the dots.
 */
package com.ts.zlzs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 翻页位置指示: count 个圆点, 当前位置用选中图, 其余用未选中图.
 */
public class PositionIndicator extends LinearLayout {

	private int selectedRes, unselectedRes;

	public PositionIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setIndicatorRes(int selectedRes, int unselectedRes) {
		this.selectedRes = selectedRes;
		this.unselectedRes = unselectedRes;
	}

	public void setCount(int count) {
		// Old dots are cleared, so calling this again also resets the highlight.
		removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			dot.setImageResource(unselectedRes);
			addView(dot);
		}
	}

	public void setCurrentPosition(int position) {
		// A position outside 0..count-1 leaves every dot unselected.
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i == position ? selectedRes : unselectedRes);
		}
	}
}
