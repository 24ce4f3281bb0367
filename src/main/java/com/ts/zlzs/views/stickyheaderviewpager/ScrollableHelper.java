/*
 * Holds the scrollable view of the page now shown and reports whether that view can still scroll
 * up. ScrollableLayout asks this before it pulls its header back down.
 */
package com.ts.zlzs.views.stickyheaderviewpager;

import android.view.View;

/**
 * 记录 ScrollableLayout 当前页里可滚动的控件，判断它是否已滚到顶部
 */
public class ScrollableHelper {
    private ScrollableContainer currentContainer;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.currentContainer = container;
    }

    /** 当前页的列表已在顶部（或没有列表） */
    boolean isTop() {
        View view = currentContainer == null ? null : currentContainer.getScrollableView();
        // canScrollVertically(-1) is false when the view cannot move further up. No container or
        // no view also counts as the top, so the header can always come back.
        return view == null || !view.canScrollVertically(-1);
    }

    /**
     * 页面（Fragment）交出自己的可滚动控件
     */
    public interface ScrollableContainer {
        View getScrollableView();
    }
}
