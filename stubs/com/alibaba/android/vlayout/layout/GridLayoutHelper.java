// Stand-in for vlayout's GridLayoutHelper (not served; the callers' obfuscated `a.g`): items in rows of spanCount.
package com.alibaba.android.vlayout.layout;

import com.alibaba.android.vlayout.LayoutHelper;

public class GridLayoutHelper extends LayoutHelper {
    private final int spanCount;

    public GridLayoutHelper(int spanCount) {
        this.spanCount = spanCount;
    }

    /** a short last row keeps its items at column width (the only setting the app uses is false) */
    public void setAutoExpand(boolean autoExpand) {
    }

    @Override
    protected int getColumns() {
        return spanCount;
    }
}
