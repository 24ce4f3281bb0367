/*
 * ViewPager whose touch interception catches an IllegalArgumentException thrown by the base class.
 * It logs the exception and reports that the event was not intercepted, so the gesture reaches the
 * child views.
 */
package com.ts.zlzs.apps.yikao.view;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Stays false when the base call throws, so the event is passed on to the children.
		boolean is = false;
		try {
			is = super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return is;
	}

}
