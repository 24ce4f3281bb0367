/*
 * Puts a ListView inside the pull-to-refresh container and reports, for each touch, whether the
 * list is fully scrolled to its first or last item, so that pulls at those edges can start a
 * refresh.
 */
package com.ts.zlzs.view.pulltorefresh;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return createListView(context);
    }

    protected ListView createListView(Context context) {
        return new ListView(context);
    }

    /**
     * Returns TOP when position 0 is shown and its top edge is not cut off, BOTTOM when the last
     * item is shown and its bottom lies within the list's height, and MIDDLE otherwise. An empty
     * list has no first child, so topRect stays zero and it reports TOP.
     */
    @Override
    protected CurrentPositionEnum getCurrentPosition() {
        Rect topRect = new Rect();
        View topItem = refreshableView.getChildAt(0);
        if (topItem != null) {
            topItem.getHitRect(topRect);
        }

        Rect bottomRect = new Rect();
        if (refreshableView.getLastVisiblePosition() == refreshableView.getCount() - 1) {
            View bottomItem = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
            if (bottomItem != null) {
                bottomItem.getHitRect(bottomRect);
            }
        }

        if (refreshableView != null) {
            if (refreshableView.getFirstVisiblePosition() == 0 && topRect.top >= 0) {
                return CurrentPositionEnum.TOP;
            } else if (refreshableView.getLastVisiblePosition() == refreshableView.getCount() - 1
                    && bottomRect.bottom <= (refreshableView.getHeight())) {
                return CurrentPositionEnum.BOTTOM;
            } else {
                return CurrentPositionEnum.MIDDLE;
            }
        }
        return CurrentPositionEnum.MIDDLE;

    }

}
