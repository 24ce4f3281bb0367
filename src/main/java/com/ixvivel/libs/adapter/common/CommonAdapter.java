/*
 * Base list adapter for rows that all share one layout. getView gets a recycled or newly inflated
 * CommonViewHolder and hands it, with the item at that position, to the subclass's convert. The
 * data list is held by reference, and a null list becomes an empty one, so getCount never fails.
 */
package com.ixvivel.libs.adapter.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一布局列表的通用Adapter：子类只需在convert里填充一行
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context context;
	private List<T> data;
	private final int layoutId;

	public CommonAdapter(Context context, List<T> data, int layoutId) {
		this.context = context;
		this.data = data == null ? new ArrayList<T>() : data;
		this.layoutId = layoutId;
	}

	/** 填充一行 */
	public abstract void convert(CommonViewHolder holder, T item, int position);

	public List<T> getData() {
		return data;
	}

	/** 换一组数据并刷新 */
	public void setData(List<T> data) {
		this.data = data == null ? new ArrayList<T>() : data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so the same id can refer to a different item after setData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonViewHolder holder = CommonViewHolder.get(context, convertView, parent, layoutId);
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}
}
