/*
 * Feeds a Gallery with six intro images that repeat without end. getCount reports
 * Integer.MAX_VALUE, and every index is wrapped with index % 6, so index 13 shows image 13 % 6 =
 * 1, the offline intro. A new ImageView is built on each call, and the last position built is kept
 * for getPosition.
 */
package com.ts.zlzs.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ts.zlzs.R;

/**
 * 诊所介绍图片的Gallery适配器，循环显示
 */
public class ClinicIntroAdapter extends BaseAdapter {

	private Context context;
	private int[] introImages = new int[] {
			R.drawable.ic_clinic_online_intro,//在线答题
			R.drawable.ic_clinic_offline_intro,//离线答题
			R.drawable.ic_clinic_extend_intro,//拓展交流
			R.drawable.ic_clinic_league_intro,//同盟研究
			R.drawable.ic_clinic_video_intro,//诊所视频
			R.drawable.ic_clinic_chatroom_intro//群聊
	};
	/**
	 * Set on every getView call, so it holds the most recently built index, which may not be the
	 * centred one.
	 */
	private int position;// 最近一次getView的位置

	public ClinicIntroAdapter(Context context) {
		this.context = context;
	}

	public int getPosition() {
		return position;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int index) {
		return introImages[index % introImages.length];
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		this.position = position;
		// convertView is ignored; a fresh view is made on every call.
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(introImages[position % introImages.length]);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setBackgroundColor(Color.WHITE);
		imageView.setLayoutParams(new Gallery.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return imageView;
	}

}
