/*
 * Shows DocumentEntity items in a ListView with title, extra text, a publish-time line and
 * category, recycling rows through a static ItemHolder. The activity supplies the label string
 * placed before the formatted time. Each row's bottom layout is hidden once, when the row is
 * inflated.
 */
package com.ts.zlzs.content.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.libs.util.TimeUtil;
import com.ts.zlzs.R;
import com.ts.zlzs.bean.forum.DocumentEntity;
import com.ts.zlzs.ui.index.document.DocumentListActivity;

import java.util.List;

/**
 * 文档列表的adapter
 */
public class DocumentListAdapter extends BaseAdapter {

	private DocumentListActivity activity;
	private List<DocumentEntity> documents;
	private LayoutInflater inflater;

	public DocumentListAdapter(DocumentListActivity activity, List<DocumentEntity> documents) {
		this.documents = documents;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		if (convertView == null) {
			// Inflation and lookups happen only for new rows; recycled rows take the holder from
			// the tag.
			convertView = inflater.inflate(R.layout.adapter_yingyong_document_list_layout, null);
			holder = new ItemHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.adapter_yingyong_document_list_tv_title);
			holder.bodyView = (TextView) convertView.findViewById(R.id.adapter_yingyong_document_list_tv_body);
			holder.aboutView = (TextView) convertView.findViewById(R.id.adapter_yingyong_document_list_tv_about);
			holder.iconView = (ImageView) convertView.findViewById(R.id.adapter_yingyong_document_list_iv_category);
			holder.categoryView = (TextView) convertView.findViewById(R.id.adapter_yingyong_document_list_tv_category);
			holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.adapter_yingyong_document_list_bottom_ll);
			// Hidden only at creation; binding never changes it, so recycled rows keep it hidden
			// too.
			holder.bottomLayout.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		DocumentEntity document = documents.get(position);
		holder.titleView.setText(document.title);
		holder.bodyView.setText(document.extra);
		// The row shows the resource label followed directly by
		// TimeUtil.getSeriousTime(document.time).
		holder.aboutView.setText(activity.getString(R.string.yingyong_document_publish_time)
				+ TimeUtil.getSeriousTime(document.time));
		holder.categoryView.setText(document.category);
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem is only called with positions below a positive
		// count.
		return documents == null ? 0 : documents.size();
	}

	@Override
	public DocumentEntity getItem(int position) {
		return documents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	private static class ItemHolder {
		TextView titleView = null;
		TextView bodyView = null;
		TextView aboutView = null;
		ImageView iconView = null;
		TextView categoryView = null;
		LinearLayout bottomLayout = null;
	}

}
