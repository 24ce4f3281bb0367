/*
 * Lists the ChatPost entries of a PatientRecord in reverse list order. A numeric type code on each
 * row selects a label and color, and the row shows either the summary or the content, a formatted
 * date and, when images exist, a nested grid backed by ServiceImageAdapter. Tapping an image
 * collects the full-size URLs of that post and opens BigImageDialog at the tapped index. The
 * adapter reads the record's list directly, so it must stay non-null while rows are shown.
 */
package com.ts.zlzs.service.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivel.libs.util.BigImageDialog;
import com.ixvivel.libs.util.TimeUtil;
import com.ixvivel.libs.views.NOScrollGridView;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.model.ImageItem;
import com.ts.zlzs.model.PatientRecord;
import com.ts.zlzs.model.ChatPost;

import java.util.ArrayList;
import java.util.List;

public class ServiceRecordAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	protected ZlzsApplication app;
	private PatientRecord patientRecord;

	public ServiceRecordAdapter(Context context, PatientRecord patientRecord, Float totalMoney, ZlzsApplication app) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.app = app;
		this.patientRecord = patientRecord;
	}

	@Override
	public int getCount() {
		// A null record counts as empty, but a record whose list is null would throw here.
		return patientRecord == null ? 0 : patientRecord.getList().size();
	}

	@Override
	public ChatPost getItem(int position) {
		// Indexes the record's list directly; getView applies the reversal before calling this.
		return patientRecord.getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the position is the only way to identify a row.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordViewHolder holder;

		if (null == convertView) {
			holder = new RecordViewHolder();
			convertView = inflater.inflate(R.layout.adapter_service_record, null);
			holder.date = (TextView) convertView.findViewById(R.id.fuwujilu_list_tv_date);
			holder.type = (TextView) convertView.findViewById(R.id.fuwujilu_list_tv_type);
			holder.content = (TextView) convertView.findViewById(R.id.fuwujilu_list_tv_content);
			holder.imageGrid = (NOScrollGridView) convertView.findViewById(R.id.gridView);
			convertView.setTag(holder);
		} else {
			holder = (RecordViewHolder) convertView.getTag();
		}
		// records are shown in reverse order
		final ChatPost chatPost = getItem(getCount() - position - 1);

		// Codes "1" to "4" each set a label and a background color; any other code leaves the
		// label and color of a recycled row unchanged, and a null type throws.
		if (chatPost.getType().equals("1")) {
			holder.type.setText("电话访问");
			holder.type.setBackgroundColor(Color.parseColor("#ff9584"));
		} else if (chatPost.getType().equals("2")) {
			holder.type.setText("在线随访");
			holder.type.setBackgroundColor(Color.parseColor("#9be196"));
		} else if (chatPost.getType().equals("3")) {
			holder.type.setText("家庭上门");
			holder.type.setBackgroundColor(Color.parseColor("#fab673"));
		} else if (chatPost.getType().equals("4")) {
			holder.type.setText("机构门诊");
			holder.type.setBackgroundColor(Color.parseColor("#85C3EE"));
		}
		holder.type.setTextColor(Color.parseColor("#ffffff"));

		// Type "2" rows show the summary; every other type shows the full content.
		if (chatPost.getType().equals("2")) {
			holder.content.setText(chatPost.getSummary());
		} else {
			holder.content.setText(chatPost.getContent());
		}
		// add_time holds seconds as a string and is multiplied by 1000 for milliseconds, so
		// "1500000000" becomes 1500000000000; a non-numeric value throws NumberFormatException.
		holder.date.setText(TimeUtil.getFormatTimeFromTimestamp(Long.parseLong(chatPost.getAdd_time()) * 1000L, "yyyy-MM-dd HH:mm"));
		if (chatPost.getImages() != null) {
			if (chatPost.getImages().size() > 0) {
				holder.imageGrid.setVisibility(View.VISIBLE);
				// A new image adapter and click listener are attached on every bind, so a recycled
				// row always points at the current post's images.
				holder.imageGrid.setAdapter(new ServiceImageAdapter(chatPost.getImages(), context, app));
				holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// This position is the index of the tapped image in the inner grid, not
						// the outer row position.
						previewImages(position, chatPost.getImages());
					}
				});
			} else {
				holder.imageGrid.setVisibility(View.GONE);
			}
		} else {
			holder.imageGrid.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Builds the full-size URL list in image order so that index still points at the tapped image.
	 * The context is cast to Activity, so this adapter must be built with an Activity context.
	 */
	private void previewImages(int index, List<ImageItem> images) {
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < images.size(); i++) {
			urls.add(images.get(i).getUrl());
		}
		Activity activity = (Activity) context;
		new BigImageDialog(activity, urls, index, null, null);
	}

	/**
	 * Caches the date, type label, content and image grid of one record row.
	 */
	private static class RecordViewHolder {
		public TextView date;
		public TextView type;
		public TextView content;
		NOScrollGridView imageGrid;
	}
}
