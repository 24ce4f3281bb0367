/*
 * Lists calculator names from a fixed array of string resource ids. Each row's root must be a
 * TextView, and setText with the Integer unboxes it to a resource id, which is resolved to its
 * text.
 */
package com.ts.zlzs.ui.toolhandbook.adapter;

import android.content.Context;
import android.widget.TextView;

import com.ixvivel.libs.adapter.common.CommonAdapter;
import com.ixvivel.libs.adapter.common.CommonViewHolder;
import com.ts.zlzs.R;

import java.util.Arrays;

/**
 * 医学计算器列表：各计算工具的名称，顺序与 MedicalToolsActivity 中点击的位置一致
 */
public class MedicalToolAdapter extends CommonAdapter<Integer> {

	/**
	 * Array order is the row order: position 0 is unit conversion and position 9 is hepatitis B,
	 * so inserting or moving an entry shifts every later position.
	 */
	private static final Integer[] TOOL_NAMES = {
			R.string.toolhandbook_mt_unitchange,
			R.string.toolhandbook_mt_weight,
			R.string.toolhandbook_mt_add_na,
			R.string.toolhandbook_mt_gestational_week,
			R.string.toolhandbook_mt_infusion_speed,
			R.string.toolhandbook_mt_body_area,
			R.string.toolhandbook_mt_energy_use,
			R.string.toolhandbook_mt_carboplatin_dose,
			R.string.toolhandbook_mt_insulin_dose,
			R.string.toolhandbook_mt_hepatitis_b};

	public MedicalToolAdapter(Context context) {
		super(context, Arrays.asList(TOOL_NAMES), R.layout.adapter_simple_text_item);
	}

	@Override
	public void convert(CommonViewHolder holder, Integer item, int position) {
		((TextView) holder.getConvertView()).setText(item);
	}
}
