/*
 * Feeds a list of ShareItem entries to an AdapterView, drawing each row with the item's title and
 * icon. getView inflates a row layout once, keeps its two child views in a ViewHolder stored as
 * the view tag, and refills them when the row is reused.
 */
package com.ixvivel.libs.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.libs.share.ResourceIds.LayoutIds;
import com.ixvivel.libs.share.ResourceIds.ViewIds;

import java.util.List;

/**
 * 分享界面Item适配器
 * */
public class ShareItemAdapter extends BaseAdapter {

	private Context context;
	private List<ShareItem> items;

	public ShareItemAdapter(Context context, List<ShareItem> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public ShareItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since items carry no stable id of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A recycled row already carries a ViewHolder in its tag, so the views are looked up only
		// when a row is first inflated.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(LayoutIds.adapter_share_selector_layout, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ShareItem item = items.get(position);
		vh.titleView.setText(item.title);
		vh.iconView.setImageResource(item.iconRes);
		return convertView;
	}

	class ViewHolder {
		TextView titleView;
		ImageView iconView;

		public ViewHolder(View convertView) {
			titleView = (TextView) convertView.findViewById(ViewIds.adapter_share_selector_tv_title);
			iconView = (ImageView) convertView.findViewById(ViewIds.adapter_share_selector_iv_icon);
		}
	}

}
