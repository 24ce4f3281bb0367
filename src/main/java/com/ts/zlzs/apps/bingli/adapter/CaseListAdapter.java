/*
 * Binds CaseItem rows showing title, content, author, formatted time and reply count. The list
 * passed in is held by reference, so callers change that list and then call notifyDataSetChanged.
 */
package com.ts.zlzs.apps.bingli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivel.libs.util.TimeUtil;
import com.ixvivel.struct2.bitmap.ImageCache;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.bingli.bean.CaseItem;

import java.util.List;

/**
 * 病历列表: 标题, 内容, 作者, 时间, 回复数
 */
public class CaseListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<CaseItem> cases;

	public CaseListAdapter(Context context, List<CaseItem> cases, ImageCache imageCache) {
		this.inflater = LayoutInflater.from(context);
		this.cases = cases;
	}

	@Override
	public int getCount() {
		return cases.size();
	}

	@Override
	public CaseItem getItem(int position) {
		return cases.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and then recycled. Every text field is set on each call, so a
		// reused row never keeps the previous case's text.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_case_center_layout, parent, false);
		}
		CaseItem item = cases.get(position);
		((TextView) convertView.findViewById(R.id.adapter_bingli_center_tv_title)).setText(item.title);
		((TextView) convertView.findViewById(R.id.adapter_bingli_center_tv_content)).setText(item.content);
		((TextView) convertView.findViewById(R.id.adapter_bingli_center_tv_author)).setText(item.authorName);
		((TextView) convertView.findViewById(R.id.adapter_bingli_center_tv_datetime)).setText(TimeUtil.getDateStringFromTime(item.time));
		((TextView) convertView.findViewById(R.id.adapter_bingli_center_tv_comment)).setText(item.replyCount);
		// replyCount is a String, so setText shows it as text. The parser defaults it to "0" when
		// the server omits it.
		return convertView;
	}
}
