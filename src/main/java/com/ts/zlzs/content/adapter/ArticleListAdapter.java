/*
 * Lists article titles in a ListView from IntStringPair entries, showing each pair's value. Rows
 * alternate between two background selectors by parity. Each item id is simply the row position.
 */
package com.ts.zlzs.content.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.bean.forum.IntStringPair;

import java.util.List;

/**
 * 文章列表的adapter
 * 
 */
public class ArticleListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<IntStringPair> articles = null;

	public ArticleListAdapter(Context context, List<IntStringPair> articles) {
		this.articles = articles;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// There is no null guard here, so the list must be non-null from construction.
		return articles.size();
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused; with a null root, the
		// layout's root parameters are not applied from a parent.
		convertView = inflater.inflate(R.layout.adapter_yingyong_article_list_layout, null);
		TextView title = (TextView) convertView.findViewById(R.id.adapter_yingyong_article_list_tv);
		// Even rows (0, 2, 4…) get the base selector and odd rows the expand-child selector, so
		// row 3 gets the child selector.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.selector_list_item_base);
		} else {
			convertView.setBackgroundResource(R.drawable.selector_expand_list_child_item);
		}
		title.setText(articles.get(position).value);
		return convertView;
	}

}
