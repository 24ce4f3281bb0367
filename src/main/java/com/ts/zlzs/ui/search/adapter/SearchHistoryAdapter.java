/*
 * Shows saved search keywords, one per row. It starts with a null list, so the data must be
 * supplied later through the base adapter, and each row's root view must itself be a TextView.
 */
package com.ts.zlzs.ui.search.adapter;

import android.content.Context;
import android.widget.TextView;

import com.ixvivel.libs.adapter.common.CommonAdapter;
import com.ixvivel.libs.adapter.common.CommonViewHolder;
import com.ts.zlzs.R;

/**
 * 搜索历史列表：每行一个搜索过的关键词
 */
public class SearchHistoryAdapter extends CommonAdapter<String> {

	public SearchHistoryAdapter(Context context) {
		super(context, null, R.layout.adapter_search_drugs_tips_item);
	}

	@Override
	public void convert(CommonViewHolder holder, String item, int position) {
		((TextView) holder.getConvertView()).setText(item);
	}
}
