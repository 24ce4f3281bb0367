/*
 * Shows department members as tappable labels; a user_dept of 1 marks a label checked, with a
 * visible tick and the checked background. The label text and the tick both carry the row position
 * as a tag and share one caller-supplied listener, which can map the tag back through getItem.
 */
package com.ts.zlzs.adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.model.DeptMember;

import java.util.List;

public class OfficeLabelAdapter extends BaseAdapter {

	private List<DeptMember> labels;
	private LayoutInflater inflater;
	private View.OnClickListener clickListener;

	public OfficeLabelAdapter(Context context, List<DeptMember> labels, View.OnClickListener listener) {
		this.labels = labels;
		this.clickListener = listener;
		// Built from the application context, so the inflater holds no reference to the passed
		// activity.
		this.inflater = LayoutInflater.from(context.getApplicationContext());
	}

	@Override
	public int getCount() {
		// The list must be non-null, since its size is read directly.
		return labels.size();
	}

	@Override
	public Object getItem(int position) {
		return labels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_office_label, null);
			holder.checkView = (ImageView) convertView.findViewById(R.id.adapter_clinic_label_check);
			holder.labelView = (TextView) convertView.findViewById(R.id.adapter_office_label_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DeptMember label = labels.get(position);
		holder.labelView.setText(label.getName());
		// Any value other than 1 hides the tick and uses the normal background.
		if (label.getUser_dept() == 1) {
			holder.checkView.setVisibility(View.VISIBLE);
			holder.labelView.setBackgroundResource(R.drawable.bg_label_checked);
		} else {
			holder.checkView.setVisibility(View.GONE);
			holder.labelView.setBackgroundResource(R.drawable.bg_label_normal);
		}
		// Tags are reset on every bind so a recycled row reports its current position to the
		// listener.
		holder.checkView.setTag(position);
		holder.labelView.setTag(position);
		holder.labelView.setOnClickListener(clickListener);
		holder.checkView.setOnClickListener(clickListener);
		return convertView;
	}

	static class ViewHolder {
		TextView labelView;
		ImageView checkView;
	}

}
