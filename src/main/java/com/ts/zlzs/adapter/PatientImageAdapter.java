/*
 * Fills a grid with CaseImage thumbnails loaded through the shared ImageLoader and the
 * application's display options. Tapping a cell opens a BigImageDialog that is given every image's
 * full URL and the tapped position.
 */
package com.ts.zlzs.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvivel.libs.util.BigImageDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.model.entity.CaseImage;

import java.util.ArrayList;
import java.util.List;

public class PatientImageAdapter extends BaseAdapter {

	private List<CaseImage> images;
	private Activity activity;
	LayoutInflater inflater;
	private ZlzsApplication application;

	public PatientImageAdapter(List<CaseImage> images, Activity activity, ZlzsApplication application) {
		this.images = images;
		this.activity = activity;
		this.application = application;
		this.inflater = LayoutInflater.from(activity);

	}

	public void setDatas(List<CaseImage> images) {
		this.images = images;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows no cells. getItem and getItemId return nothing useful, so the grid
		// works by position.
		return images == null ? 0 : images.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		PatientImageViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_patient_bingli_image_layout, null);
			holder = new PatientImageViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (PatientImageViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(this.images.get(position).getThumb(), holder.image,
				application.imageDisplayOptions);
		// All full URLs are collected in list order on each bind. For example, with 4 images,
		// tapping position 2 hands the dialog 4 URLs and the index 2.
		final List<String> urls = new ArrayList<String>();
		for (int i = 0; i < getCount(); i++) {
			urls.add(this.images.get(i).getUrl());
		}
		// The new listener captures this bind's position and URL list, so a recycled view opens
		// the image it currently shows.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new BigImageDialog(activity, urls, position, null, null);
			}
		});
		return convertView;
	}

	public static class PatientImageViewHolder {
		ImageView image;

		public PatientImageViewHolder(View view) {
			this.image = (ImageView) view.findViewById(R.id.adapter_patient_bingli_iv_img);
		}
	}
}
