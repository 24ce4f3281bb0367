/*
 * Holds the list of items behind a tag layout and builds each tag's view through getView. A layout
 * that takes the adapter sets a callback that runs on notifyDataChanged and setDatas.
 */
package com.ts.zlzs.views.tagwidget.flowlayout;

import android.view.View;

import java.util.List;

/**
 * TagFlowLayout 的数据适配器：每个标签的控件由 getView 给出
 */
public abstract class TagAdapter<T> {
    private List<T> datas;
    /**
     * One callback at a time; a later call to setOnDataChanged replaces it.
     */
    private Runnable onDataChanged;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public void setDatas(List<T> datas) {
        this.datas = datas;
        // Replacing the list rebuilds the tags at once.
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        if (onDataChanged != null) onDataChanged.run();
    }

    void setOnDataChanged(Runnable onDataChanged) {
        this.onDataChanged = onDataChanged;
    }

    public int getCount() {
        // A null list counts as no items.
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
