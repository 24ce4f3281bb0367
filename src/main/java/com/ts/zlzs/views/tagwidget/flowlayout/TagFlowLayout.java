/*
 * Shows one child per adapter item and rebuilds them all whenever the adapter reports new data.
 */
package com.ts.zlzs.views.tagwidget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 按 TagAdapter 排出标签的流式布局，数据变化（notifyDataChanged）时重排
 */
public class TagFlowLayout extends FlowLayout {
    private TagAdapter<?> adapter;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        // Setting this callback replaces any callback that another layout had set on the same
        // adapter.
        adapter.setOnDataChanged(new Runnable() {
            @Override
            public void run() {
                showTags();
            }
        });
        showTags();
    }

    private void showTags() {
        // Every tag view is dropped and made again through getView, so views are not reused
        // between rebuilds.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) addTag(adapter, i);
    }

    /**
     * The type parameter ties getItem's result to getView's parameter, which a TagAdapter<?> alone
     * would not allow.
     */
    private <T> void addTag(TagAdapter<T> adapter, int position) {
        addView(adapter.getView(this, position, adapter.getItem(position)));
    }
}
