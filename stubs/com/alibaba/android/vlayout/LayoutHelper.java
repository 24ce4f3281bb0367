// Stand-in for vlayout's LayoutHelper (com.alibaba.android:vlayout, not served): how one sub-adapter's items are
// laid out by VirtualLayoutManager: in a number of columns, with padding around the section.
package com.alibaba.android.vlayout;

public abstract class LayoutHelper {
    int paddingLeft, paddingTop, paddingRight, paddingBottom;

    /** items side by side in one row */
    protected abstract int getColumns();

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }
}
