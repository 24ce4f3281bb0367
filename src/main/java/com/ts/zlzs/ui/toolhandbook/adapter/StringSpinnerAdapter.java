/*
 * Shows a caller-supplied list of strings, one per row, for a spinner. The row layout's root is
 * used directly as the TextView, and the list goes to the base adapter as given.
 */
package com.ts.zlzs.ui.toolhandbook.adapter;

import android.content.Context;
import android.widget.TextView;

import com.ixvivel.libs.adapter.common.CommonAdapter;
import com.ixvivel.libs.adapter.common.CommonViewHolder;
import com.ts.zlzs.R;

import java.util.List;

/**
 * 下拉选择的文字列表：每行一个选项
 */
public class StringSpinnerAdapter extends CommonAdapter<String> {

	public StringSpinnerAdapter(Context context, List<String> options) {
		super(context, options, R.layout.adapter_simple_text_item);
	}

	@Override
	public void convert(CommonViewHolder holder, String item, int position) {
		((TextView) holder.getConvertView()).setText(item);
	}
}
