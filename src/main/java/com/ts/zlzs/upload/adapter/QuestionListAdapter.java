/*
 * Renders a list of ArticleSummary items as rows that show a title and a time label. The label's
 * prefix and colour depend on a mode string fixed at construction. getView reuses rows through a
 * QuestionHolder kept in each view's tag, and formatTime turns each item's seconds-based timestamp
 * into a dated string. setDatas swaps the whole list and refreshes.
 */
package com.ts.zlzs.upload.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.bean.upload.ArticleSummary;

import java.text.SimpleDateFormat;
import java.util.List;

public class QuestionListAdapter extends BaseAdapter {

	/**
	 * One formatter is shared by all rows, and formatTime reapplies its pattern on every call.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat();
	private Activity activity;
	private List<ArticleSummary> questions;
	private LayoutInflater inflater;
	/**
	 * The value "normal", "audit", "reject" or "claim" picks the label prefix, and any other value
	 * hides the time view for every row.
	 */
	private String mode;
	
	public QuestionListAdapter(Activity activity, List<ArticleSummary> questions, String mode) {
		this.activity = activity;
		this.questions = questions;
		this.mode = mode;
		inflater = LayoutInflater.from(activity);
	}
	
	public void setDatas(List<ArticleSummary> questions) {
		this.questions = questions;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return questions == null ? 0 : questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuestionHolder holder;
		// New rows are inflated and have their views looked up only once, and recycled rows get
		// their holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_mv_home_layout, null);
			holder = new QuestionHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (QuestionHolder)convertView.getTag();
		}
		ArticleSummary article = questions.get(position);
		holder.titleView.setText(questions.get(position).getTitle());
		if (TextUtils.equals(mode, "normal")) {
			holder.timeView.setText("通过时间：" + formatTime(article.getTime()));
			holder.timeView.setTextColor(activity.getResources().getColor(R.color.color_aeaeae));
		} else if (TextUtils.equals(mode, "audit")) {
			holder.timeView.setText("提审时间：" + formatTime(article.getTime()));
			holder.timeView.setTextColor(activity.getResources().getColor(R.color.color_aeaeae));
		} else if (TextUtils.equals(mode, "reject")) {
			// The reject mode is the only one that uses red text.
			holder.timeView.setText("驳回时间：" + formatTime(article.getTime()));
			holder.timeView.setTextColor(activity.getResources().getColor(R.color.color_red_ff0000));
		} else if (TextUtils.equals(mode, "claim")) {
			holder.timeView.setText("领取时间：" + formatTime(article.getTime()));
			holder.timeView.setTextColor(activity.getResources().getColor(R.color.color_aeaeae));
		} else {
			holder.timeView.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private String formatTime(String timestamp) {
		String t = "";
		try {
			// The input is read as seconds since the epoch, so "60" becomes 60000 ms, one minute
			// past the epoch in the device's default time zone.
			long time = Long.parseLong(timestamp) * 1000;
			dateFormat.applyPattern("yyyy年MM月dd日 HH:mm");
			t = dateFormat.format(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}
	
	public class QuestionHolder {
		private TextView titleView;
		private TextView timeView;
		
		public QuestionHolder(View convertView) {
			titleView = (TextView)convertView.findViewById(R.id.adapter_mv_home_tv_question_name);
			timeView = (TextView)convertView.findViewById(R.id.adapter_mv_home_tv_time);
		}
	}
}
