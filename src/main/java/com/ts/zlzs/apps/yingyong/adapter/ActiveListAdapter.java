/*
 * Binds each ActiveBean to a recycled row showing its image through the shared ImageCache, its
 * title and a status label. The list is held by reference, so a caller that changes it must call
 * notifyDataSetChanged for the rows to follow.
 */
package com.ts.zlzs.apps.yingyong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.struct2.bitmap.ImageCache;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.account.bean.ActiveBean;

import java.util.List;

/**
 * 活动中心: 每个活动一行 (图片, 标题, 进行中或已结束)
 */
public class ActiveListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<ActiveBean> actives;
	private final ImageCache imageCache;

	public ActiveListAdapter(Context context, List<ActiveBean> actives, ImageCache imageCache) {
		this.inflater = LayoutInflater.from(context);
		this.actives = actives;
		this.imageCache = imageCache;
	}

	@Override
	public int getCount() {
		return actives.size();
	}

	@Override
	public ActiveBean getItem(int position) {
		return actives.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_active_list_item_layout, parent, false);
		}
		ActiveBean bean = actives.get(position);
		// The image URL is given to the shared ImageCache together with the row's ImageView and
		// the small default drawable resource.
		imageCache.display((ImageView) convertView.findViewById(R.id.adapter_active_list_iv_img), bean.getImgUrl(),
				R.drawable.ic_default_img_small);
		((TextView) convertView.findViewById(R.id.adapter_active_list_tv_title)).setText(bean.getTitle());
		((TextView) convertView.findViewById(R.id.adapter_active_list_tv_status)).setText(
				"1".equals(bean.getStatus()) ? "火热进行中" : "活动已结束");
		return convertView;
	}
}
