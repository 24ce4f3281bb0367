/*
 * Moves its own content with scrollTo to hide and show the header, within 0 and the header height.
 * It measures the header first to learn that height, then grows an exact height by it so the
 * remaining children fill the screen once the header is gone. Moves are taken in
 * dispatchTouchEvent before children see them.
 */
package com.ts.zlzs.views.stickyheaderviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 头部可滑走、标签栏吸顶的纵向布局：第一个子控件是头部；上滑时先把头部滑走，
 * 下滑时当前页的列表到顶后再把头部拉回；给定高度时，其余子控件（标签栏、ViewPager）占满头部滑走后的高度
 */
public class ScrollableLayout extends LinearLayout {
    private final ScrollableHelper helper = new ScrollableHelper();
    private OnScrollListener onScrollListener;
    /**
     * The header's measured height, which is the furthest the layout can scroll; it stays 0 when
     * there is no header or it is GONE.
     */
    private int maxY;
    private float lastY;
    private boolean dragging;

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public ScrollableHelper getHelper() {
        return helper;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = getChildAt(0);
        maxY = 0;
        if (header != null && header.getVisibility() != GONE) {
            // The header gets an unspecified height so maxY is its full natural height.
            measureChildWithMargins(header, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            maxY = header.getMeasuredHeight();
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            // With an exact height of 800 and a 200 px header, the children are laid out in 1000;
            // after scrolling 200, the tab bar and pager fill the visible 800.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY - ev.getY();
                lastY = ev.getY();
                // An upward drag (dy > 0) scrolls until the header is gone; a downward drag
                // scrolls only while some header is hidden and the page's list is already at its
                // top.
                if ((dy > 0 && getScrollY() < maxY) || (dy < 0 && getScrollY() > 0 && helper.isTop())) {
                    // The cast drops the fractional part of dy.
                    scrollTo(0, (int) (getScrollY() + dy));
                    // On the first move the layout takes in a gesture, children get a cancel copy
                    // so they stop tracking the touch that began with the down event. Moves the
                    // layout takes return true and never reach the children.
                    if (!dragging) {
                        dragging = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll request is clamped to 0 through maxY, and the listener hears the clamped
        // value, including calls that change nothing.
        y = Math.max(0, Math.min(y, maxY));
        super.scrollTo(x, y);
        if (onScrollListener != null) onScrollListener.onScroll(y, maxY);
    }

    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }
}
