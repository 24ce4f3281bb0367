/*
 * A generic vlayout delegate adapter for a list. Subclasses supply the item layout per view type
 * and bind each item. The base class inflates holders, looks up items by position and attaches the
 * optional click listener. setData swaps the list and refreshes every row; a null list counts as
 * zero items.
 */
package com.ts.zlzs.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;

import java.util.List;

/**
 * 列表数据的 vlayout 子适配器：每项用 getLayoutId 的布局，由子类在 bindItem 中绑定
 */
public abstract class BaseListAdapter<T> extends DelegateAdapter.Adapter<CommonViewHolder> {
    protected Context context;
    private List<T> datas;
    private ItemBeanClickListener<T> itemBeanClickListener;

    public BaseListAdapter(Context context, List<T> datas) {
        this.context = context;
        // The list is kept as given; changes made to it elsewhere show only after a notify.
        this.datas = datas;
    }

    public void setData(List<T> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setOnItemBeanClickListener(ItemBeanClickListener<T> itemBeanClickListener) {
        this.itemBeanClickListener = itemBeanClickListener;
    }

    protected abstract int getLayoutId(int viewType);

    protected abstract void bindItem(CommonViewHolder holder, int position, T item);

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for its layout params but not attached; the RecyclerView
        // attaches it.
        return new CommonViewHolder(LayoutInflater.from(context).inflate(getLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, final int position) {
        final T item = datas.get(position);
        bindItem(holder, position, item);
        // The listener is attached at bind time. One set after items are bound reaches them only
        // when they rebind. A holder bound while no listener is set keeps whatever click listener
        // it had before.
        if (itemBeanClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position and item are the values captured when this holder was bound.
                    itemBeanClickListener.onItemClick(v, position, item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }
}
