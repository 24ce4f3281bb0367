/*
 * Binds patient summaries to swipe-menu list rows: an avatar loaded by ImageLoader with the
 * application's display options, nickname, address and a fixed request message. A status of "wait"
 * shows an accept button wired to the caller's listener, which finds the patient through the
 * button's position tag; any other status shows the accepted label instead.
 */
package com.ts.zlzs.adapter2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.libs.views.swipemenulistview.BaseSwipListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.model.UserSummary;

import java.util.List;

public class NewPatientAdapter extends BaseSwipListAdapter {

	private LayoutInflater inflater;
	private List<UserSummary> patients;
	private View.OnClickListener clickListener;
	private ZlzsApplication app;

	/**
	 * The application supplies imageDisplayOptions for avatars; one listener serves every row's
	 * accept button.
	 */
	public NewPatientAdapter(Activity context, List<UserSummary> patients, View.OnClickListener listener, ZlzsApplication app) {
		this.inflater = LayoutInflater.from(context);
		this.patients = patients;
		this.clickListener = listener;
		this.app = app;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return patients == null ? 0 : patients.size();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the layout root's XML layout parameters are not
			// applied.
			convertView = inflater.inflate(R.layout.adapter_new_patient_item_layout, null);
			holder = new ViewHolder();
			holder.faceView = (ImageView) convertView.findViewById(R.id.adapter_new_patient_iv_face);
			holder.nameView = (TextView) convertView.findViewById(R.id.adapter_new_patient_tv_name);
			holder.messageView = (TextView) convertView.findViewById(R.id.adapter_new_patient_tv_message);
			holder.acceptView = (ImageView) convertView.findViewById(R.id.adapter_new_patient_iv_accept);
			holder.acceptedView = (TextView) convertView.findViewById(R.id.adapter_new_patient_tv_accepted);
			holder.addressView = (TextView) convertView.findViewById(R.id.adapter_new_patient_tv_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(patients.get(position).getFace(), holder.faceView, app.imageDisplayOptions);
		holder.nameView.setText(patients.get(position).getNickname());
		holder.messageView.setText("请求你为本地医生");
		holder.addressView.setText(patients.get(position).getAddress());
		// The status must not be null, since equals is called on it, and the comparison is
		// case-sensitive.
		if (patients.get(position).getStatus().equals("wait")) {
			// The tag is rewritten on every bind because a recycled row may now stand at a
			// different position.
			holder.acceptView.setTag(position);
			holder.acceptView.setOnClickListener(clickListener);
			holder.acceptView.setVisibility(View.VISIBLE);
			holder.acceptedView.setVisibility(View.INVISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps both views' space, so the row layout does not shift
			// between the two states.
			holder.acceptView.setVisibility(View.INVISIBLE);
			holder.acceptedView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		return patients.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		ImageView faceView;
		TextView nameView;
		TextView messageView;
		ImageView acceptView;
		TextView acceptedView;
		TextView addressView;
	}

}
