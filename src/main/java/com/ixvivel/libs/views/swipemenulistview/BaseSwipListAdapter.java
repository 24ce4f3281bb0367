package com.ixvivel.libs.views.swipemenulistview;

import android.widget.BaseAdapter;

/**
 * SwipeMenuListView的Adapter基类（每一行都可左滑出菜单）
 */
public abstract class BaseSwipListAdapter extends BaseAdapter {
}
