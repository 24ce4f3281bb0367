/*
 * Shows promotion Q&A statistics, one row per question, as one text block built from the question
 * content, its date and whether it has been answered.
 */
package com.ts.zlzs.apps.yingyong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivel.libs.util.TimeUtil;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.yingyong.bean.SpreadAnswerItem;

import java.util.List;

/**
 * 推广答题统计: 每条提问一行 (内容, 日期, 是否已回复)
 */
public class SpreadAnswerAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<SpreadAnswerItem> answers;

	public SpreadAnswerAdapter(Context context, List<SpreadAnswerItem> answers) {
		this.inflater = LayoutInflater.from(context);
		this.answers = answers;
	}

	@Override
	public int getCount() {
		return answers.size();
	}

	@Override
	public SpreadAnswerItem getItem(int position) {
		return answers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row text sits in one TextView inside this layout; a recycled row is only
			// refilled, not inflated again.
			convertView = inflater.inflate(R.layout.adapter_spreat_answer_statostocs, parent, false);
		}
		// Content goes on the first line, then the date, two spaces and 已回复 when replied is true
		// or 未回复 otherwise on the second.
		SpreadAnswerItem item = answers.get(position);
		((TextView) convertView.findViewById(R.id.adapter_spreat_snswer_sta_tv_content)).setText(item.content + "\n"
				+ TimeUtil.getDateStringFromTime(item.time) + "  " + (item.replied ? "已回复" : "未回复"));
		return convertView;
	}
}
