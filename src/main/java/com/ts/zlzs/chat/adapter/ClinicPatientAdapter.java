/*
 * Builds the rows of the clinic patient list from ConversationItem objects. Each row shows an
 * avatar, an unread badge, a name, a time, up to five service-type icons and a "department
 * area" line. Fixed sizes are worked out once in the constructor. limitNameWidth then uses them on
 * each row to cap the name's width, so the name, the time and the visible icons share the row.
 */
package com.ts.zlzs.chat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.libs.util.DensityUtil;
import com.ixvivel.libs.util.ScreenUtil;
import com.ixvivel.libs.util.ScreenInfo;
import com.ixvivel.libs.util.TimeUtil;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.data.model.ConversationItem;

import java.util.List;

/**
 * 诊所患者
 */
public class ClinicPatientAdapter extends BaseAdapter {

	private List<ConversationItem> patients;
	private LayoutInflater inflater;
	/**
	 * Width of one type icon, taken from the drawable's minimum width on the assumption that all
	 * type icons are this size.
	 */
	private int iconWidth;
	private int padding;
	/**
	 * Example: if dip2px gives 15 for 5 dp and 240 for 80 dp on a 1080-pixel screen, this is 1080
	 * - 240 - 45 = 795.
	 */
	private int nameMaxWidth;

	private ZlzsApplication app;

	public ClinicPatientAdapter(Activity activity,
			List<ConversationItem> patients, ZlzsApplication application) {
		this.patients = patients;
		inflater = LayoutInflater.from(activity);
		this.app = application;
		Drawable iconDrawable = activity.getResources().getDrawable(
				R.drawable.ic_icon_clinic_1);
		iconWidth = iconDrawable.getMinimumWidth();
		int screenWidth = ScreenInfo.getInstance(activity).screenWidth;
		padding = DensityUtil.dip2px(activity, 5.0F);
		nameMaxWidth = screenWidth - DensityUtil.dip2px(activity, 80.0F)
				- padding * 3;

	}

	@Override
	public int getCount() {
		return patients.size();
	}

	@Override
	public Object getItem(int position) {
		return patients.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PatientHolder holder;
		if (convertView == null) {
			holder = new PatientHolder();
			convertView = inflater.inflate(R.layout.adapter_clinic_patient,
					null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.adapter_clinic_patient_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.adapter_clinic_patient_name);
			holder.unreadCount = (TextView) convertView
					.findViewById(R.id.adapter_clinic_patient_unread_number);
			holder.lastContent = (TextView) convertView
					.findViewById(R.id.adapter_clinic_patient_last_content);
			holder.time = (TextView) convertView
					.findViewById(R.id.adapter_clinic_patient_time);
			holder.commonType = (ImageView) convertView
					.findViewById(R.id.adapter_clinic_patient_type_common);
			holder.personalType = (ImageView) convertView
					.findViewById(R.id.adapter_clinic_patient_type_personal);
			holder.appointType = (ImageView) convertView
					.findViewById(R.id.adapter_clinic_patient_type_appoint);
			holder.familyType = (ImageView) convertView
					.findViewById(R.id.adapter_clinic_patient_type_family);
			holder.nativeType = (ImageView) convertView
					.findViewById(R.id.adapter_clinic_patient_type_native);
			holder.freeType = (ImageView) convertView
					.findViewById(R.id.adapter_clinic_patient_type_free);
			convertView.setTag(holder);
		} else {
			holder = (PatientHolder) convertView.getTag();
		}

		ConversationItem conversationItem = patients.get(position);
		// The default face is set before the async load, so a reused row does not show the
		// previous patient's photo while the new one loads.
		holder.icon.setImageResource(R.drawable.ic_default_face_zlzs);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(conversationItem.getFace(),
				holder.icon, app.imageDisplayOptions);
		int noRead = conversationItem.getNo_read();
		// Above 99 shows "...", 1 to 99 shows the number, -1 shows an empty badge, and 0 or other
		// negatives hide it.
		if (noRead > 99) {
			holder.unreadCount.setVisibility(View.VISIBLE);
			holder.unreadCount.setText("...");
		} else if (noRead > 0) {
			holder.unreadCount.setVisibility(View.VISIBLE);
			holder.unreadCount.setText("" + noRead);
		} else if (noRead == -1) {
			holder.unreadCount.setVisibility(View.VISIBLE);
			holder.unreadCount.setText("");
		} else {
			holder.unreadCount.setVisibility(View.GONE);
		}
		String p_name = conversationItem.getNickname();
		if (TextUtils.isEmpty(p_name)) {
			// Falls back to the openid when there is no nickname.
			p_name = conversationItem.getOpenid();
		}
		holder.time.setText(TimeUtil.getStringFromLongTime(conversationItem
				.getTime()));

		// Counts the visible type icons, so limitNameWidth can take their width out of the name's
		// space; commonType is not touched here.
		int narrowCount = 0;
		if (conversationItem.getIs_srys() > 0) {
			narrowCount++;
			holder.personalType.setVisibility(View.VISIBLE);
		} else {
			holder.personalType.setVisibility(View.GONE);
		}
		if (conversationItem.getIs_zdzx() > 0) {
			narrowCount++;
			holder.appointType.setVisibility(View.VISIBLE);
		} else {
			holder.appointType.setVisibility(View.GONE);
		}
		if (conversationItem.getIs_jtys() > 0) {
			narrowCount++;
			holder.familyType.setVisibility(View.VISIBLE);
		} else {
			holder.familyType.setVisibility(View.GONE);
		}
		if (conversationItem.getIs_bdhz() > 0) {
			narrowCount++;
			holder.nativeType.setVisibility(View.VISIBLE);
		} else {
			holder.nativeType.setVisibility(View.GONE);
		}
		if (conversationItem.getIs_yizhen() > 0) {
			narrowCount++;
			holder.freeType.setVisibility(View.VISIBLE);
		} else {
			holder.freeType.setVisibility(View.GONE);
		}
		holder.name.setText(p_name);
		// Must run after the time text is set, because the time is measured inside.
		limitNameWidth(holder.name, narrowCount, holder.time);

		String dept = conversationItem.getDept_name();
		String area = conversationItem.getArea();
		if (TextUtils.isEmpty(dept)) {
			dept = "其他科室";
		}
		// Missing department or area is replaced with "其他科室" / "其他地区", joined by four spaces.
		String lastContent = dept + "    ";
		if (TextUtils.isEmpty(area)) {
			lastContent += "其他地区";
		} else {
			lastContent += area;
		}
		holder.lastContent.setText(lastContent);
		return convertView;
	}

	/**
	 * Measures the time view with no size limit to get its natural width, then removes one icon
	 * plus one padding for each visible type icon and one more padding. Continuing the constructor
	 * example, with a time width of 120, an icon width of 42 and two icons: 795 - 120 - 84 - 30 -
	 * 15 = 546 pixels.
	 */
	void limitNameWidth(TextView name, int narrowCount, TextView time) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		time.measure(w, h);
		int timeWidth = time.getMeasuredWidth();
		name.setMaxWidth(nameMaxWidth - timeWidth - iconWidth * narrowCount
				- padding * narrowCount - padding);
	}

	public static class PatientHolder {
		public View view;
		public ImageView icon;
		public TextView unreadCount;
		public TextView name;
		public TextView lastContent;
		public TextView time;
		ImageView commonType;
		ImageView personalType;
		ImageView appointType;
		ImageView familyType;
		ImageView nativeType;
		ImageView freeType;
	}

}
