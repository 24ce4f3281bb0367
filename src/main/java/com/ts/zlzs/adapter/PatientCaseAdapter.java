/*
 * Lists case records; each row shows the disease text, the add time formatted by TimeUtil, an edit
 * button and an inner grid of the record's images. Every time a row is bound, a new
 * PatientImageAdapter is built from that record's getCaseImageList and set on the row's grid. The
 * edit button is visible only when the record's doc_id equals application.userInfo.kuaiwen. A
 * click on it reports the row position to the EditCaseListener subclass.
 */
package com.ts.zlzs.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.TimeUtil;
import com.ixvivel.libs.views.CollapsibleTextView;
import com.ixvivel.libs.views.NOScrollGridView;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.model.entity.CaseImage;
import com.ts.zlzs.model.entity.CaseRecord;

import java.util.List;

/**
 * 病历列表适配
 * 
 */
public class PatientCaseAdapter extends BaseAdapter {
	private List<CaseRecord> cases;
	private Activity activity;
	LayoutInflater inflater;
	private EditCaseListener editListener;
	/**
	 * Holds only the image list of the row bound most recently; every getView call overwrites it.
	 */
	private List<CaseImage> images;
	/**
	 * The adapter that bindImages created last. Each row's grid keeps its own instance.
	 */
	private PatientImageAdapter imageAdapter;
	private ZlzsApplication application;

	public PatientCaseAdapter(List<CaseRecord> cases, Activity activity,
			EditCaseListener editListener, ZlzsApplication application) {
		this.cases = cases;
		this.activity = activity;
		this.editListener = editListener;
		this.application = application;
		this.inflater = LayoutInflater.from(activity);

	}

	public void setDatas(List<CaseRecord> cases) {
		this.cases = cases;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cases == null ? 0 : cases.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0 for every position, so callers must work
		// from positions and their own list of records.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PatientCaseViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_patient_bingli_layout, null);
			holder = new PatientCaseViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (PatientCaseViewHolder) convertView.getTag();
		}
		this.images = cases.get(position).getCaseImageList();
		bindImages(holder.imageGrid, this.images);
		// An empty or null doc_id always hides the button. equals is called on doc_id, so a null
		// kuaiwen makes the check fail instead of throwing.
		if (!TextUtils.isEmpty(cases.get(position).getDoc_id())
				&& cases.get(position).getDoc_id().equals(application.userInfo.kuaiwen)) {
			holder.editButton.setVisibility(View.VISIBLE);
		} else {
			holder.editButton.setVisibility(View.GONE);
		}
		Logger.e("doc_id" + cases.get(position).getDoc_id());
		// The tag is refreshed on every bind so that a recycled row reports its current position
		// to the edit listener.
		holder.editButton.setTag(position);
		holder.editButton.setOnClickListener(editListener);
		holder.content.setText(cases.get(position).getDisease());
		holder.date.setText(TimeUtil.getDateStringFromTime2(cases.get(position).getAdd_time()));
		return convertView;
	}

	/**
	 * A fresh adapter on each bind points a recycled row's grid at the new record's images.
	 */
	private void bindImages(NOScrollGridView grid, List<CaseImage> images) {
		imageAdapter = new PatientImageAdapter(images, activity, application);
		grid.setAdapter(imageAdapter);
	}

	/**
	 * onClick unboxes the Integer tag set in getView. Subclasses handle the edit through
	 * editCaseListener.
	 */
	public static abstract class EditCaseListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			editCaseListener(position, view);
		}

		public abstract void editCaseListener(int position, View view);
	}

	public static class PatientCaseViewHolder {
		private TextView editButton;
		private NOScrollGridView imageGrid;
		private CollapsibleTextView content;
		private TextView date;

		public PatientCaseViewHolder(View view) {
			this.editButton = (TextView) view.findViewById(R.id.adapter_patient_case_tv_edit);
			this.imageGrid = (NOScrollGridView) view.findViewById(R.id.adapter_patient_case_lwg);
			this.content = (CollapsibleTextView) view.findViewById(R.id.adapter_patient_case_tv_content);
			this.date = (TextView) view.findViewById(R.id.adapter_patient_case_tv_date);
		}
	}
}
