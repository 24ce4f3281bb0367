/*
 * Shows one hospital name per row for the real-name verification picker, reusing a recycled row
 * view when one is given.
 */
package com.ts.zlzs.apps.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.apps.account.bean.HospitalInfo;

import java.util.List;

/**
 * 实名认证的医院列表: 每行一家医院的名称
 */
public class HospitalAdapter extends BaseAdapter {
	private final Context context;
	private final List<HospitalInfo> hospitals;

	public HospitalAdapter(Context context, List<HospitalInfo> hospitals) {
		this.context = context;
		// The list is kept as given and must be non-null. Later changes to it show once the owner
		// calls notifyDataSetChanged.
		this.hospitals = hospitals;
	}

	@Override
	public int getCount() {
		return hospitals.size();
	}

	@Override
	public Object getItem(int position) {
		return hospitals.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_hospitalselected_layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.adapter_hospitalselected_tv_hospital))
				.setText(hospitals.get(position).getName());
		return convertView;
	}
}
