/*
 * Callback for a wheel's selected index changing from oldValue to newValue.
 */
package com.ts.zlzs.views.areaselectionwidget;

/**
 * 滚轮当前项改变的监听
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
