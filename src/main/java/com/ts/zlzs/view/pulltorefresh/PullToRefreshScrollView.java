/*
 * Puts a ScrollView inside the pull-to-refresh container and reports whether it is scrolled to the
 * top or bottom. Separately, it tells an optional listener when a touch lifts after moving far
 * enough. The release check runs in dispatchTouchEvent ahead of the base class's own handling,
 * which still receives every event.
 */
package com.ts.zlzs.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    private OnScrollReleaseListener onScrollReleaseListener;
    float startX = 0;
    float startY = 0;

    /**
     * Returns TOP at scroll 0, and BOTTOM once the scroll reaches the content child's height minus
     * this container's height (not the ScrollView's own). Without a content child it reports
     * MIDDLE.
     */
    @Override
    protected CurrentPositionEnum getCurrentPosition() {
        View scrollViewChild = refreshableView.getChildAt(0);
        if (refreshableView != null && scrollViewChild != null) {
            if (refreshableView.getScrollY() == 0) {
                return CurrentPositionEnum.TOP;
            } else if (refreshableView.getScrollY() >= (scrollViewChild.getHeight() - getHeight())) {
                return CurrentPositionEnum.BOTTOM;
            } else {
                return CurrentPositionEnum.MIDDLE;
            }
        }
        return CurrentPositionEnum.MIDDLE;

    }

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context) {
        return createScrollView(context);
    }

    protected ScrollView createScrollView(Context context) {
        ScrollView view = new ScrollView(context);
        // Gives the ScrollView the platform's list id.
        view.setId(android.R.id.list);
        return view;
    }

    public void setOnScrollReleaseListener(OnScrollReleaseListener onScrollReleaseListener) {
        this.onScrollReleaseListener = onScrollReleaseListener;
    }

    /**
     * Records where the touch began and, on lift, calls onRelease when the finger moved more than
     * 60 px along either axis; for example, 10 px across and 75 px down fires it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - startX) > 60 || Math.abs(event.getY() - startY) > 60) {
                    if (onScrollReleaseListener != null) {
                        onScrollReleaseListener.onRelease();
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public static interface OnScrollReleaseListener {
        public void onRelease();
    }

}
