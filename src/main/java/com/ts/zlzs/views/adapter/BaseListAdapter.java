package com.ts.zlzs.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;

import java.util.List;

/**
 * 列表数据的 vlayout 子适配器：每项用 getLayoutId 的布局，由子类在 bindItem 中绑定
 */
public abstract class BaseListAdapter<T> extends DelegateAdapter.Adapter<CommonViewHolder> {
    protected Context context;
    private List<T> datas;

    public BaseListAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setData(List<T> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    protected abstract int getLayoutId(int viewType);

    protected abstract void bindItem(CommonViewHolder holder, int position, T item);

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommonViewHolder(LayoutInflater.from(context).inflate(getLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        bindItem(holder, position, datas.get(position));
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }
}
