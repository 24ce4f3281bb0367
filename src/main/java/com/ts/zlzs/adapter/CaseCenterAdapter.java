/*
 * Lists Comment entries as rows showing title, content, author name, comment text and a formatted
 * add time. setDatas replaces the backing list and asks the attached view to redraw. getView binds
 * every field of the row on each call through a cached view holder.
 */
package com.ts.zlzs.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivel.libs.util.TimeUtil;
import com.ts.zlzs.R;
import com.ts.zlzs.model.entity.Comment;

import java.util.List;

public class CaseCenterAdapter extends BaseAdapter {
	private Activity activity;
	private List<Comment> cases;
	private LayoutInflater inflater;

	public CaseCenterAdapter(Activity activity, List<Comment> cases) {
		this.activity = activity;
		this.cases = cases;
		this.inflater = LayoutInflater.from(activity);
	}

	/**
	 * Only the reference is stored, so later changes to the passed list appear after the next
	 * notifyDataSetChanged.
	 */
	public void setDatas(List<Comment> cases) {
		this.cases = cases;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return cases == null ? 0 : cases.size();
	}

	@Override
	public Object getItem(int position) {
		return cases.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CaseCenterViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_case_center_layout, null);
			holder = new CaseCenterViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CaseCenterViewHolder) convertView.getTag();
		}
		holder.title.setText(cases.get(position).getTitle());
		holder.content.setText(cases.get(position).getContent());
		holder.author.setText(cases.get(position).getUsername());
		holder.comment.setText(cases.get(position).getComment());
		// The add time is turned into display text by TimeUtil. Concatenating with "" makes a null
		// result display as the text "null".
		String timeString = TimeUtil.getDateStringFromTime(cases.get(position).getAddtime());
		holder.datetime.setText(timeString + "");
		return convertView;
	}

	/**
	 * A non-static inner holder, so each instance keeps a reference to the adapter. It caches the
	 * five text views of the row layout.
	 */
	public class CaseCenterViewHolder {
		TextView title;
		TextView content;
		TextView author;
		TextView datetime;
		TextView comment;

		public CaseCenterViewHolder(View convertView) {
			this.title = (TextView) convertView.findViewById(R.id.adapter_bingli_center_tv_title);
			this.content = (TextView) convertView.findViewById(R.id.adapter_bingli_center_tv_content);
			this.author = (TextView) convertView.findViewById(R.id.adapter_bingli_center_tv_author);
			this.datetime = (TextView) convertView.findViewById(R.id.adapter_bingli_center_tv_datetime);
			this.comment = (TextView) convertView.findViewById(R.id.adapter_bingli_center_tv_comment);
		}
	}
}
