/*
 * Shows department options as labels in a list, each row titled with the option's name and drawn
 * as selected or not according to isSel.
 */
package com.ts.zlzs.adapter2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixvivel.libs.adapter.common.CommonAdapter;
import com.ixvivel.libs.adapter.common.CommonViewHolder;
import com.ts.zlzs.R;
import com.ts.zlzs.model.AppointmentData;

import java.util.List;

public class DeptLabelAdapter extends CommonAdapter<AppointmentData.DeptOption> {

	public DeptLabelAdapter(Context context, List<AppointmentData.DeptOption> list) {
		super(context, list, R.layout.adapter_service_setting_dept_label);
	}

	/**
	 * Selected options show the tick icon and the checked background; others hide the tick with
	 * GONE, so it takes no space, and use the selector background.
	 */
	@Override
	public void convert(CommonViewHolder helper, AppointmentData.DeptOption item, int position) {
		TextView textView = (TextView) helper.getView(R.id.adapter_service_setting_dept_label_title);
		textView.setText(item.getName());
		if (item.isSel()) {
			helper.getView(R.id.adapter_service_setting_dept_label_iv_sel).setVisibility(View.VISIBLE);
			textView.setBackgroundResource(R.drawable.bg_label_checked);
		} else {
			helper.getView(R.id.adapter_service_setting_dept_label_iv_sel).setVisibility(View.GONE);
			textView.setBackgroundResource(R.drawable.bg_label_selector);
		}
	}

}
