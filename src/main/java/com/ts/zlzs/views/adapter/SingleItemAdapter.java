/*
 * A vlayout delegate adapter that always reports exactly one item, placed by a SingleLayoutHelper.
 * Subclasses give the layout id and bind the view in onBindViewHolder, which this class leaves to
 * them.
 */
package com.ts.zlzs.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;

/**
 * 只有一项（如列表头部）的 vlayout 子适配器，布局由 getLayoutId 给出
 */
public abstract class SingleItemAdapter extends DelegateAdapter.Adapter<CommonViewHolder> {
    protected Context context;

    public SingleItemAdapter(Context context) {
        this.context = context;
    }

    protected abstract int getLayoutId(int viewType);

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // A new helper on each call; vlayout uses it to place this adapter's single row.
        return new SingleLayoutHelper();
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommonViewHolder(LayoutInflater.from(context).inflate(getLayoutId(viewType), parent, false));
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
