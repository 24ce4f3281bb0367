/*
 * Caches a row's child views by id so repeated lookups skip findViewById. The holder is stored as
 * the row's tag, which is how get finds it again when the list recycles the row. setText and click
 * return the holder so calls can be chained.
 */
package com.ixvivel.libs.adapter.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * CommonAdapter的行缓存：按id缓存子View
 */
public class CommonViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	private CommonViewHolder(View convertView) {
		this.convertView = convertView;
		// Setting the tag here is what lets get recover this holder from a recycled view.
		convertView.setTag(this);
	}

	/** 复用convertView的holder，没有时按layoutId新建 */
	public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new CommonViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
		}
		// Any recycled convertView is expected to have been inflated here; a view carrying a
		// different tag fails this cast.
		return (CommonViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return convertView;
	}

	public View getView(int viewId) {
		View view = views.get(viewId);
		// A missing id is looked up again on each call, because the cache then holds null.
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return view;
	}

	public CommonViewHolder setText(int viewId, CharSequence text) {
		((TextView) getView(viewId)).setText(text);
		return this;
	}

	public CommonViewHolder click(int viewId, View.OnClickListener listener) {
		getView(viewId).setOnClickListener(listener);
		return this;
	}
}
