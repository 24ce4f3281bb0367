/*
 * Rows of doctors for the friend and fan lists, each with avatar, name, title and department. When
 * showAttentionState is set, a follow button is shown as well. Clicks on the button and on the
 * avatar go to the optional FriendListCallback with the row's name view, button and position,
 * using code 1 for the button and 2 for the avatar.
 */
package com.ts.zlzs.apps.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.struct2.bitmap.ImageCacheManager;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.account.bean.CommonDoctorBean;
import com.ts.zlzs.apps.account.listener.FriendListCallback;

import java.util.List;

/**
 * 医友、粉丝列表：每行头像、名字、职称科室；showAttentionState 时另有关注按钮（已关注/关注）。
 * 点关注按钮、点头像交给 FriendListCallback。
 */
public class FriendListAdapter extends BaseAdapter {
	private final Context context;
	private final List<CommonDoctorBean> doctors;
	private final boolean showAttentionState;
	private FriendListCallback callback;

	public FriendListAdapter(Context context, List<CommonDoctorBean> doctors, boolean showAttentionState) {
		this.context = context;
		this.doctors = doctors;
		this.showAttentionState = showAttentionState;
	}

	public void setCallback(FriendListCallback callback) {
		this.callback = callback;
	}

	@Override
	public int getCount() {
		// doctors must be non-null, since its size is read directly.
		return doctors.size();
	}

	@Override
	public Object getItem(int position) {
		return doctors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_friend_list_layout, parent, false);
		}
		CommonDoctorBean doctor = doctors.get(position);
		final TextView name = (TextView) convertView.findViewById(R.id.adapter_friend_list_tv_name);
		final Button attention = (Button) convertView.findViewById(R.id.adapter_friend_list_btn_attention);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.adapter_friend_list_iv_head);
		name.setText(doctor.showname);
		((TextView) convertView.findViewById(R.id.adapter_friend_list_tv_office)).setText(doctor.profession + "  " + doctor.office);
		// Avatars come from the img_small cache, with the default doctor image passed as the
		// placeholder.
		ImageCacheManager.getInstance(context).getCache("img_small").display(avatar, doctor.head_pic, R.drawable.ic_detault_doctor_big_img);
		attention.setVisibility(showAttentionState ? View.VISIBLE : View.GONE);
		// Text and background are set in both cases, even when the button is hidden, because
		// recycled rows carry the previous doctor's state. isFriend 1 means already followed.
		if (doctor.isFriend == 1) {
			attention.setText(R.string.user_already_attention);
			attention.setBackgroundResource(R.drawable.bg_already_attention);
		} else {
			attention.setText(R.string.user_attention);
			attention.setBackgroundResource(0);
		}
		// New listeners are set on each bind so that the captured position and views match the
		// current row.
		attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onFriendButtonClick(name, attention, position, 1);
				}
			}
		});
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onFriendButtonClick(name, attention, position, 2);
				}
			}
		});
		return convertView;
	}
}
