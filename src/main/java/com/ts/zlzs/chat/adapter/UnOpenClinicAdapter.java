/*
 * Fills the grid of QQ contacts on the page for a clinic that is not yet open, showing each
 * contact's name and a fixed avatar. The avatar is chosen by grid position, not by contact data.
 * setDatas swaps in a new list and redraws.
 */
package com.ts.zlzs.chat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.data.model.QqContact;

import java.util.List;

/**
 * 未开通诊所页面中的QQ列表
 */
public class UnOpenClinicAdapter extends BaseAdapter {

	private List<QqContact> items;
	private Activity activity;
	LayoutInflater inflater;

	public UnOpenClinicAdapter(List<QqContact> items, Activity activity) {
		this.items = items;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	public void setDatas(List<QqContact> items) {
		this.items = items;
		// The list reference is replaced, not copied; a null list gives an empty grid.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// The grid needs neither item objects nor ids, so null and 0 are returned.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.adapter_un_open_clinic_gv_layout, null);
			holder = new GridHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}

		QqContact qqContact = items.get(position);
		holder.name.setText(qqContact.getName());
		// Positions 1 and 2 get the girl picture; every other position gets the boy picture.
		if (position == 2 || position == 1) {
			holder.picture.setImageResource(R.drawable.ic_qq_girl);
		} else {
			holder.picture.setImageResource(R.drawable.ic_qq_boy);
		}
		return convertView;
	}

	public static class GridHolder {
		private TextView name;
		private ImageView picture;

		public GridHolder(View view) {
			this.name = (TextView) view.findViewById(R.id.adapter_lv_name);
			this.picture = (ImageView) view.findViewById(R.id.adapter_iv_pic);

		}
	}

}
