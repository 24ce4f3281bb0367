/*
 * Backs the clinic function grid: each cell shows one ShortcutItem's icon and name, plus extra
 * marks set by the caller before a redraw. The first cell also shows the clinic status icon, and
 * the badge counts go to the first cell, the second cell and any cell whose URL is
 * "--voiceanswer--". A GIF "hot" mark goes on the "离线答题" cell when askHot is 1. None of the
 * setters refresh the grid, so the caller must call notifyDataSetChanged afterwards for a change
 * to appear.
 */
package com.ts.zlzs.chat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.data.model.ShortcutItem;

import java.util.List;

/**
 * 诊所功能Grid的Adapter
 */
public class ClinicFunctionAdapter extends BaseAdapter {

	private Context context;
	LayoutInflater inflater;
	private List<ShortcutItem> items;
	private ZlzsApplication app;

	/**
	 * Badge text for the first cell; any non-empty value shows the badge.
	 */
	private String newCount;

	/**
	 * Badge text for the second cell; only the exact string "0" hides it, so null or empty still
	 * shows the badge.
	 */
	private String offlineCountNews;

	private String voiceAnswerCountNews;
	/**
	 * Compared with "offline", "offline_finish", "online" and "busy" to pick the first cell's
	 * status image.
	 */
	private String status;
	/**
	 * Only the value 1 turns on the hot GIF.
	 */
	private int askHot;

	public ClinicFunctionAdapter(Context context, List<ShortcutItem> items,
			ZlzsApplication application) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.items = items;
		this.app = application;
	}

	public void setNewCount(String newCount) {
		this.newCount = newCount;
	}

	public void setOfflineCountNews(String offlineCountNews) {
		this.offlineCountNews = offlineCountNews;
	}

	public void setVoiceAnswerCountNews(String voiceAnswerCountNews) {
		this.voiceAnswerCountNews = voiceAnswerCountNews;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setAskHot(int askHot) {
		this.askHot = askHot;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// The grid never needs the item object here, so null and id 0 are returned.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FunctionHolder functionHolder = null;
		// A new cell is inflated only when there is no view to reuse; the holder is kept in the
		// tag so reused cells skip the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.adapter_clinic_function_layout, null);
			functionHolder = new FunctionHolder(convertView);
			convertView.setTag(functionHolder);
		} else {
			functionHolder = (FunctionHolder) convertView.getTag();
		}
		ShortcutItem item = items.get(position);
		// A non-zero resource id means a bundled icon; otherwise the icon string is loaded through
		// Universal Image Loader with the application's shared display options.
		if (item.getIconResId() != 0) {
			functionHolder.icon.setImageResource(item.getIconResId());
		} else {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(item.getIcon(),
					functionHolder.icon, app.imageDisplayOptions);
		}
		if (position == 0) {
			functionHolder.statusIcon.setVisibility(View.VISIBLE);
			// Null or empty status is treated like offline.
			if (TextUtils.isEmpty(status) || status.equals("offline")
					|| status.equals("offline_finish")) {
				functionHolder.statusIcon
						.setImageResource(R.drawable.ic_clinic_status_out_checked);
			} else if (status.equals("online")) {
				functionHolder.statusIcon
						.setImageResource(R.drawable.ic_clinic_status_all_checked);
			} else if (status.equals("busy")) {
				functionHolder.statusIcon
						.setImageResource(R.drawable.ic_clinic_status_pay_checked);
			}
		} else {
			// Hidden on every other cell, because a reused view may come from the first cell.
			functionHolder.statusIcon.setVisibility(View.GONE);
		}
		functionHolder.title.setText(item.getName());

		// && binds tighter than ||, so the last test is (URL is "--voiceanswer--" and voice count
		// is not "0"). For example, position 1 with offlineCountNews "3" shows "3".
		if ((position == 0 && !TextUtils.isEmpty(newCount))
				|| (position == 1 && !("0".equals(offlineCountNews)))
				|| ("--voiceanswer--".equals(items.get(position).getUrl()))
				&& !("0".equals(voiceAnswerCountNews))) {
			functionHolder.newTag.setVisibility(View.VISIBLE);
			// The text is chosen by position, not by which test passed; a voice-answer cell at
			// position 0 or 1 shows that position's count.
			if (position == 0) {
				functionHolder.newTag.setText(newCount);
			} else if (position == 1) {
				functionHolder.newTag.setText(offlineCountNews);
			} else {
				functionHolder.newTag.setText(voiceAnswerCountNews);
			}
		} else {
			functionHolder.newTag.setVisibility(View.GONE);
		}

		if(askHot==1 && TextUtils.equals(item.getName(),"离线答题")){
			functionHolder.hotIcon.setVisibility(View.VISIBLE);
			// Glide is asked for a GIF, so the icon is animated.
			Glide.with(context).asGif().load(R.drawable.ic_offline_hot).into(functionHolder.hotIcon);
		}else {
			functionHolder.hotIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	public static class FunctionHolder {

		private ImageView icon;
		private TextView title;
		private TextView newTag;
		private ImageView statusIcon;
		private ImageView hotIcon;

		public FunctionHolder(View convertView) {
			title = (TextView) convertView
					.findViewById(R.id.adapter_clinic_function_tv_title);
			newTag = (TextView) convertView
					.findViewById(R.id.adapter_clinic_function_tv_new);
			icon = (ImageView) convertView
					.findViewById(R.id.adapter_clinic_function_image);
			statusIcon = (ImageView) convertView
					.findViewById(R.id.adapter_clinic_function_iv_status);
			hotIcon = (ImageView) convertView
					.findViewById(R.id.adapter_clinic_function_iv_hot);
		}

	}

}
