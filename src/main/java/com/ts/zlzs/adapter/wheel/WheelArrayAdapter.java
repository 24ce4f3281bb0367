/*
 * Supplies a wheel picker with the item count and item text of a fixed array.
 */
package com.ts.zlzs.adapter.wheel;

import android.content.Context;

/**
 * 滚轮的数据：一个数组，每项显示为它的文字
 */
public class WheelArrayAdapter<T> {
    private final T[] items;

    public WheelArrayAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public CharSequence getItemText(int index) {
        // An out-of-range index or a null entry reads as empty text instead of throwing.
        if (index < 0 || index >= getItemsCount() || items[index] == null) {
            return "";
        }
        return items[index].toString();
    }
}
