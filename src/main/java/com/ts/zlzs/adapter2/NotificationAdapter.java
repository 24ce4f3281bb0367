/*
 * Lists notification topics: each row shows the subject, a time string from TimeUtil, and a title
 * colour chosen by the item's high flag.
 */
package com.ts.zlzs.adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivel.libs.util.TimeUtil;
import com.ts.zlzs.R;
import com.ts.zlzs.model.TopicItem;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<TopicItem> notifications;

	public NotificationAdapter(Context context, List<TopicItem> notifications) {
		this.inflater = LayoutInflater.from(context);
		this.notifications = notifications;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return notifications == null ? 0 : notifications.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null and getItemId returns 0, so item lookups must go to the caller's list by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the layout root's XML layout parameters are dropped.
			convertView = inflater.inflate(R.layout.adapter_notification_item_layout, null);
			holder.timeView = (TextView) convertView.findViewById(R.id.adapter_notification_item_tv_time);
			holder.titleView = (TextView) convertView.findViewById(R.id.adapter_notification_item_tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleView.setText(notifications.get(position).getSubject());
		holder.timeView.setText(TimeUtil.getDateStringFromTime(notifications.get(position).getTime()));
		// Only the string "1" picks the highlight colour; null or any other value takes the
		// default, and both branches set an opaque ARGB colour so a recycled title never keeps the
		// other.
		if ("1".equals(notifications.get(position).getHigh())) {
			holder.titleView.setTextColor(0xffe94d4d);
		} else {
			holder.titleView.setTextColor(0xff333333);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView titleView = null;
		TextView timeView = null;
	}

}
