/*
 * A click callback carrying the clicked view, its adapter position and the bound item.
 */
package com.ts.zlzs.views.adapter;

import android.view.View;

/**
 * 列表项点击：报出被点的视图、位置与该项数据
 */
public interface ItemBeanClickListener<T> {
    void onItemClick(View v, int position, T item);
}
