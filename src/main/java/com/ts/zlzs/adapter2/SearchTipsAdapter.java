/*
 * Shows search suggestion strings, one per row.
 */
package com.ts.zlzs.adapter2;

import android.content.Context;
import android.widget.TextView;

import com.ixvivel.libs.adapter.common.CommonAdapter;
import com.ixvivel.libs.adapter.common.CommonViewHolder;
import com.ts.zlzs.R;

import java.util.List;

public class SearchTipsAdapter extends CommonAdapter<String> {

	public SearchTipsAdapter(Context context, List<String> list) {
		super(context, list, R.layout.adapter_search_drugs_tips_item);
	}

	/**
	 * The row layout's root must itself be a TextView, since the convert view is cast and given
	 * the string directly.
	 */
	@Override
	public void convert(CommonViewHolder helper, String item, int position) {
		((TextView) helper.getConvertView()).setText(item);
	}

}
