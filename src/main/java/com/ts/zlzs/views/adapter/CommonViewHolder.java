/*
 * A RecyclerView holder that looks up child views by id once and caches them. It offers typed
 * getters and chainable setters for text, HTML text, visibility and click listeners. Every setter
 * goes through getView, so a holder reused for many items calls findViewById once per id.
 */
package com.ts.zlzs.views.adapter;

import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 通用的 RecyclerView ViewHolder：按 id 缓存子控件，设置文字、显隐与点击可链式调用
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public CommonViewHolder(View itemView) {
        super(itemView);
    }

    public View getItemView() {
        return itemView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        // null marks a miss, so an id absent from the item view is searched again on every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public TextView getTextView(int viewId) {
        // The cast is unchecked; the id must belong to a TextView, or a ClassCastException
        // follows.
        return (TextView) getView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return (ImageView) getView(viewId);
    }

    public CommonViewHolder setText(int viewId, CharSequence text) {
        getTextView(viewId).setText(text);
        return this;
    }

    public CommonViewHolder setHtmlText(int viewId, String html) {
        // The single-argument Html.fromHtml renders the markup as styled spans.
        getTextView(viewId).setText(Html.fromHtml(html));
        return this;
    }

    public CommonViewHolder visible(int viewId) {
        getView(viewId).setVisibility(View.VISIBLE);
        return this;
    }

    public CommonViewHolder invisible(int viewId) {
        getView(viewId).setVisibility(View.INVISIBLE);
        return this;
    }

    public CommonViewHolder gone(int viewId) {
        getView(viewId).setVisibility(View.GONE);
        return this;
    }

    public CommonViewHolder click(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
