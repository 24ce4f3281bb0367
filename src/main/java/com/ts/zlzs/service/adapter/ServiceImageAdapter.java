/*
 * Backs an image grid with a list of ImageItem values, showing each item's thumbnail URL through
 * the shared ImageLoader with the application's display options. A recycled cell is reused through
 * the holder stored in its tag. ServiceRecordAdapter builds one of these for every record that has
 * images.
 */
package com.ts.zlzs.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.model.ImageItem;

import java.util.List;

public class ServiceImageAdapter extends BaseAdapter {

	private List<ImageItem> images;
	private LayoutInflater inflater;
	protected ZlzsApplication app;

	public ServiceImageAdapter(List<ImageItem> images, Context context, ZlzsApplication app) {
		this.images = images;
		inflater = LayoutInflater.from(context);
		this.app = app;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public ImageItem getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ServiceImageViewHolder holder;
		if (convertView == null) {
			holder = new ServiceImageViewHolder();
			// Inflated against the grid with attachToRoot false, so the grid's layout params apply
			// but the grid itself adds the view.
			convertView = inflater.inflate(R.layout.adapter_service_gridview_layout, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.album_image);
			convertView.setTag(holder);
		} else {
			holder = (ServiceImageViewHolder) convertView.getTag();
		}
		ImageItem image = getItem(position);
		// Only the thumbnail is loaded here; the full-size URL is used by ServiceRecordAdapter's
		// preview instead.
		ImageLoader.getInstance().displayImage(image.getThumb(), holder.image, app.imageDisplayOptions);
		return convertView;

	}

	private static class ServiceImageViewHolder {
		ImageView image;
	}
}
