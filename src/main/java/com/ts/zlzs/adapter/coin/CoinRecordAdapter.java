/*
 * Lists either the ways to earn coins, taken from a string array resource, or coin records,
 * depending on type, which defaults to 1. getCount, getItem and getView all branch on the same
 * type. setType does not notify the list, so rows switch only on the next refresh.
 */
package com.ts.zlzs.adapter.coin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivel.libs.util.TimeUtil;
import com.ts.zlzs.R;
import com.ts.zlzs.model.coin.CoinRecord;

import java.util.List;

/**
 * 金币：type 1 列出获取金币的途径，type 2 列出金币明细
 */
public class CoinRecordAdapter extends BaseAdapter {
	private String[] ways;
	private List<CoinRecord> records;
	private LayoutInflater inflater;
	/**
	 * 1 shows the ways array; any other value shows records.
	 */
	private int type = 1;

	public CoinRecordAdapter(Context context) {
		this(context, null);
	}

	public CoinRecordAdapter(Context context, List<CoinRecord> records) {
		this.records = records;
		this.inflater = LayoutInflater.from(context);
		this.ways = context.getResources().getStringArray(R.array.coin_obtain_ways);
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	@Override
	public int getCount() {
		if (type == 1) {
			return ways.length;
		}
		// A null records list gives zero rows in record mode.
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return type == 1 ? ways[position] : records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The view is inflated without a parent. The holder tagged on it keeps the three text
			// views, so recycled rows skip findViewById.
			convertView = inflater.inflate(R.layout.adapter_coin_record_layout, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.adapter_coin_record_tv_title);
			holder.timeView = (TextView) convertView.findViewById(R.id.adapter_coin_record_tv_time);
			holder.coinView = (TextView) convertView.findViewById(R.id.adapter_coin_record_tv_coin);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (type == 1) {
			holder.titleView.setText(ways[position]);
			holder.timeView.setVisibility(View.GONE);
			holder.coinView.setText("");
		} else {
			CoinRecord record = records.get(position);
			holder.titleView.setText(record.title);
			holder.timeView.setVisibility(View.VISIBLE);
			// dateline is in seconds and is multiplied by 1000L to get milliseconds; for example
			// 1500000000 becomes 1500000000000 before it is formatted as yyyy-MM-dd HH:mm.
			holder.timeView.setText(TimeUtil.getFormatTimeFromTimestamp(record.dateline * 1000L, "yyyy-MM-dd HH:mm"));
			holder.coinView.setText(record.coin);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView titleView, timeView, coinView;
	}
}
