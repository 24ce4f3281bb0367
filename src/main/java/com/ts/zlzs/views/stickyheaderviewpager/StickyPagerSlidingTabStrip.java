/*
 * Adds a way to set equal top and bottom padding on the strip's first child.
 */
package com.ts.zlzs.views.stickyheaderviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixvivel.libs.views.PagerSlidingTabStrip;

/**
 * ScrollableLayout 里吸顶的 ViewPager 标签栏，可设标签文字的上下留白
 */
public class StickyPagerSlidingTabStrip extends PagerSlidingTabStrip {

    public StickyPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabTextTopBottomPadding(int padding) {
        View tabs = getChildAt(0);
        // The same value goes on top and bottom; the child's left and right padding stay as they
        // are.
        tabs.setPadding(tabs.getPaddingLeft(), padding, tabs.getPaddingRight(), padding);
    }
}
