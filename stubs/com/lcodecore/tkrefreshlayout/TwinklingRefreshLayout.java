// Stand-in for TwinklingRefreshLayout (com.lcodecore:tkrefreshlayout, not served), built on the framework:
// a FrameLayout around one content view; pulling the content down past a threshold (when it is at its top)
// calls onRefresh, pulling it up (when it is at its end) calls onLoadMore; the content stays moved until
// finishRefreshing()/finishLoadmore() is called.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private final int touchSlop;
    private final int threshold;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private RefreshListenerAdapter listener;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void finishRefreshing() {
        refreshing = false;
        settle(0);
    }

    public void finishLoadmore() {
        loadingMore = false;
        settle(0);
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean canPull(float dy) {
        View content = content();
        if (refreshing || loadingMore || content == null) return false;
        if (dy > touchSlop) return enableRefresh && !content.canScrollVertically(-1);
        if (dy < -touchSlop) return enableLoadmore && !content.canScrollVertically(1);
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && canPull(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only the content view itself moves, by half the finger's travel. The library
                // draws a header or footer in the space this uncovers, but nothing is drawn there
                // in this stub.
                if (canPull(dy)) content().setTranslationY(dy / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && canPull(dy) && Math.abs(dy / 2) >= threshold) {
                    if (dy > 0) {
                        refreshing = true;
                        settle(threshold);
                        if (listener != null) listener.onRefresh(this);
                    } else {
                        loadingMore = true;
                        settle(-threshold);
                        if (listener != null) listener.onLoadMore(this);
                    }
                } else if (!refreshing && !loadingMore) {
                    settle(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void settle(int translationY) {
        View content = content();
        if (content != null) content.animate().translationY(translationY).setDuration(200).start();
    }
}
