/*
 * Shows a grid of locally stored images given as file paths, followed by one trailing add cell
 * until the list holds 9 paths. Every image is decoded by BitmapUtils with 800 by 800 bounds
 * inside getView. Each delete button is tagged with its position so that the ImageDeleteListener
 * subclass can tell which path to remove. setDatas swaps the list and redraws.
 */
package com.ts.zlzs.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvivel.libs.util.BitmapUtils;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
	private List<String> datas;
	private Activity activity;
	LayoutInflater inflater;
	ZlzsApplication application;
	private ImageDeleteListener deleteListener;

	public ImageGridAdapter(List<String> datas, Activity activity, ZlzsApplication application,
			ImageDeleteListener deleteListener) {
		this.datas = datas;
		this.activity = activity;
		this.application = application;
		this.deleteListener = deleteListener;
		this.inflater = LayoutInflater.from(activity);

	}

	public void setDatas(List<String> datas) {
		this.datas = datas;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The cap is fixed at 9. For example, 5 paths give 6 cells, 9 paths give 9 cells, and a
		// null list gives only the add cell.
		return datas == null ? 1 : (datas.size() == 9 ? datas.size() : datas.size() + 1);
	}

	@Override
	public Object getItem(int position) {
		return (datas != null && datas.size() == 9) ? datas.get(position) : (datas != null && position - 1 >= 0 && position <= datas.size() ? datas
				.get(position - 1) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_add_patient_bingli_layout, null);
			holder = new ImageViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ImageViewHolder) convertView.getTag();
		}
		// Hiding the delete button on the add cell matters because the view may be recycled from
		// an image cell that showed it.
		if (isAddPosition(position)) {
			holder.image.setImageResource(R.drawable.ic_add_image);
			holder.deleteButton.setVisibility(View.GONE);
		} else {
			holder.image.setImageBitmap(BitmapUtils.getSizedBitmap(800, 800,
					datas.get(position)));
			holder.deleteButton.setVisibility(View.VISIBLE);
		}
		// Set on every bind, including the add cell, so the listener always reads the position
		// this view currently shows.
		holder.deleteButton.setTag(position);
		holder.deleteButton.setOnClickListener(deleteListener);
		return convertView;
	}

	/**
	 * True only for the index equal to the list size, i.e. the appended add cell. When 9 paths are
	 * held, no position matches.
	 */
	private boolean isAddPosition(int position) {
		// the last position returns true
		return position == (this.datas == null ? 0 : this.datas.size());
	}

	/**
	 * onClick unboxes the view's Integer tag and passes it on. Subclasses implement
	 * deleteImageListener to act on that position.
	 */
	public static abstract class ImageDeleteListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			deleteImageListener(position, view);
		}

		public abstract void deleteImageListener(int position, View view);
	}

	public static class ImageViewHolder {
		ImageView image;
		ImageView deleteButton;

		public ImageViewHolder(View view) {
			this.image = (ImageView) view.findViewById(R.id.adapter_add_patitent_iv_image);
			this.deleteButton = (ImageView) view.findViewById(R.id.adapter_add_patitent_iv_delete);
		}
	}
}
