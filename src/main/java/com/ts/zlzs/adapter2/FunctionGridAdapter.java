/*
 * Fills a grid of function items. Each cell is one title text with the item's icon drawn above it,
 * plus a badge that shows a count. Every icon is drawn at the size of the first item's drawable,
 * measured once in the constructor. setFunctionList replaces the items and refreshes the grid
 * without measuring the icon size again.
 */
package com.ts.zlzs.adapter2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivel.libs.util.DensityUtil;
import com.ts.zlzs.R;
import com.ts.zlzs.data.model.doctor.FunctionItem;

import java.util.List;

public class FunctionGridAdapter extends BaseAdapter {

	Context context;

	List<FunctionItem> functions;

	private int iconWidth;

	private int iconHeight;

	/**
	 * The list must be non-empty here, because the icon size is read from element 0.
	 */
	public FunctionGridAdapter(Context context, List<FunctionItem> functions) {
		this.context = context;
		this.functions = functions;

		Drawable d = context.getResources().getDrawable(functions.get(0).getDrawableId());
		iconWidth = d.getMinimumWidth();
		iconHeight = d.getMinimumHeight();
	}

	/**
	 * The icon size stays the one measured from the constructor's list, even if the first item
	 * changes.
	 */
	public void setFunctionList(List<FunctionItem> functions) {
		this.functions = functions;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return functions != null ? functions.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FunctionViewHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_clinic_center_function_layout, parent,
					false);
			holder = new FunctionViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FunctionViewHolder) convertView.getTag();
		}

		holder.titleText.setText(functions.get(position).getTitle());
		Drawable d = context.getResources().getDrawable(functions.get(position).getDrawableId());
		// Bounds are required before setCompoundDrawables will draw the icon. They make every icon
		// the same size as the first item's drawable.
		d.setBounds(0, 0, iconWidth, iconHeight);
		holder.titleText.setCompoundDrawables(null, d, null, null);
		holder.titleText.setCompoundDrawablePadding(DensityUtil.dip2px(context, 5));
		// Badge rules: a count above 99 shows "99+" (150 gives "99+"), a count from 1 to 99 shows
		// the number (7 gives "7"), a negative count shows "0" in red, and zero hides the badge.
		if (functions.get(position).getRedDotNum() > 0) {
			holder.badgeText.setVisibility(View.VISIBLE);
			if (functions.get(position).getRedDotNum()>99){
				holder.badgeText.setText("99+");
			}else {
				holder.badgeText.setText(functions.get(position).getRedDotNum() + "");
			}

		}else if (functions.get(position).getRedDotNum() <0){
			holder.badgeText.setVisibility(View.VISIBLE);
			holder.badgeText.setText("0");
			holder.badgeText.setTextColor(Color.parseColor("#ff0000"));

		}else {
			holder.badgeText.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class FunctionViewHolder {

		TextView titleText;
		TextView badgeText;

		public FunctionViewHolder(View convertView) {
			this.titleText = (TextView) convertView.findViewById(R.id.adapter_clinic_center_function_tv_title);
			this.badgeText = (TextView) convertView
					.findViewById(R.id.adapter_clinic_center_function_tv_new_patients_dot);
		}
	}
}
