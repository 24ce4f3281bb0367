/*
 * Builds the document center category list from parallel resource arrays of names, ids,
 * sub-category text and icons, all read by the same position. The count comes from names, so every
 * other array must be at least as long. Item ids are the id strings converted to long through
 * KeyboardUtils.string2long.
 */
package com.ts.zlzs.content.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.libs.util.KeyboardUtils;
import com.ts.zlzs.R;

public class DocumentCenterAdapter extends BaseAdapter {

	private Context context;
	String[] names;
	String[] ids;
	String[] smallClassNames;
	private TypedArray icons = null;

	/**
	 * The Recycle suppression covers the TypedArray below, which stays open so getView can read
	 * icons by index.
	 */
	@SuppressLint("Recycle")
	public DocumentCenterAdapter(Context context) {
		this.context = context;
		names = context.getResources().getStringArray(R.array.DocumentSortNames);
		ids = context.getResources().getStringArray(R.array.DocumentSortIds);
		smallClassNames = context.getResources().getStringArray(R.array.DocumentSortNamesSmallClass);
		icons = context.getResources().obtainTypedArray(R.array.documentCenterListImg);
	}

	@Override
	public int getCount() {
		// The names array alone decides the row count.
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return KeyboardUtils.string2long(ids[position]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.view_document_center_items, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.view_document_center_items_tv_title);
			holder.contentView = (TextView) convertView.findViewById(R.id.view_document_center_items_tv_content);
			holder.iconView = (ImageView) convertView.findViewById(R.id.view_document_center_items_iv);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		holder.titleView.setText(names[position]);
		holder.contentView.setText(smallClassNames[position]);
		// An empty sub-category hides the second line; visibility is set in both branches because
		// recycled rows carry their old state.
		if (TextUtils.isEmpty(smallClassNames[position])) {
			holder.contentView.setVisibility(View.GONE);
		} else {
			holder.contentView.setVisibility(View.VISIBLE);
		}
		// The icon is read at the same index as the name, so the icon array's order must match the
		// names.
		holder.iconView.setImageDrawable(icons.getDrawable(position));
		return convertView;
	}

	class ItemHolder {
		TextView titleView;
		TextView contentView;
		ImageView iconView;
	}

}
