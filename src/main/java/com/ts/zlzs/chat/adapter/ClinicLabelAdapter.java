/*
 * Shows clinic labels as check boxes in one of two modes: an edit mode in which each row shows a
 * delete icon and no check, and a select mode that checks the labels whose ids appear in a
 * comma-separated id string. Clicks on both the check box and the icon go to one listener supplied
 * by the caller, which finds the row from the position stored in the view's tag.
 */
package com.ts.zlzs.chat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ts.zlzs.R;
import com.ts.zlzs.data.model.NamedEntity;

import java.util.List;

/**
 * 诊疗标签适配器
 */
public class ClinicLabelAdapter extends BaseAdapter {
	/**
	 * Comma-separated label ids; every id, the last one included, needs a trailing comma to match,
	 * e.g. "3,12,".
	 */
	private String selectedTags;
	private List<NamedEntity> labels;
	private LayoutInflater inflater;
	private View.OnClickListener clickListener;
	/**
	 * False until setEditable is called, so new adapters start in select mode.
	 */
	private boolean editable;

	public ClinicLabelAdapter(Context ctx, List<NamedEntity> labels,
			View.OnClickListener clickListener, String selectedTags) {
		this.labels = labels;
		this.selectedTags = selectedTags;
		inflater = LayoutInflater.from(ctx.getApplicationContext());
		this.clickListener = clickListener;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Does not refresh the list; the caller has to notify the adapter for new selections to show.
	 */
	public void setTags(String selectedTags) {
		this.selectedTags = selectedTags;
	}

	@Override
	public int getCount() {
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

		LabelHolder holder;
		if (convertView == null) {
			holder = new LabelHolder();
			convertView = inflater.inflate(
					R.layout.adapter_clinic_label, null);
			holder.deleteIcon = (ImageView) convertView
					.findViewById(R.id.adapter_office_label_delete);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.adapter_office_label_item);
			// 删除按钮
			holder.deleteIcon.setImageResource(R.drawable.ic_delete_red);
			convertView.setTag(holder);
		} else {
			holder = (LabelHolder) convertView.getTag();
		}

		NamedEntity label = labels.get(position);
		holder.checkBox.setText(label.getName());

		if (editable) {
			// 可编辑
			holder.deleteIcon.setImageResource(R.drawable.ic_delete_red);
			holder.deleteIcon.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(false);
		} else {
			// Prefixing a comma makes each id match whole: for "3,12," the string ",3,12,"
			// contains ",12," but not ",2,".
			if (("," + selectedTags).contains("," + label.getId() + ",")) {
				// 已选中
				holder.checkBox.setChecked(true);
				holder.deleteIcon.setVisibility(View.VISIBLE);
				holder.deleteIcon
						.setImageResource(R.drawable.ic_checkbox_green_checked);
			} else {
				// 默认状态
				holder.deleteIcon.setVisibility(View.GONE);
				holder.checkBox.setChecked(false);
			}
		}
		// Both views carry the row position so the shared click listener can tell which label was
		// tapped.
		holder.checkBox.setTag(position);
		holder.checkBox.setOnClickListener(clickListener);
		holder.deleteIcon.setTag(position);
		holder.deleteIcon.setOnClickListener(clickListener);
		return convertView;
	}

	static class LabelHolder {
		CheckBox checkBox;
		ImageView deleteIcon;
	}
}
