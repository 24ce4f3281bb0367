/*
 * Binds search history items to rows that show each key; every row except the last gets a delete
 * icon that passes its item to the listener.
 */
package com.ts.zlzs.content.adapter;

import android.app.Activity;
import android.view.View;

import com.ixvivel.libs.adapter.common.CommonAdapter;
import com.ixvivel.libs.adapter.common.CommonViewHolder;
import com.ts.zlzs.R;
import com.ts.zlzs.bean.forum.TextPair;

import java.util.List;

/**
 * 搜索记录列表：每条记录可单独删除，最后一行为“删除全部”项，不带删除按钮
 */
public class SearchRecordAdapter extends CommonAdapter<TextPair> {

	/** 删除一条搜索记录 */
	public interface RecordItemListener {
		void deleteRecordItem(TextPair item);
	}

	private RecordItemListener listener;

	public SearchRecordAdapter(Activity activity, RecordItemListener listener, List<TextPair> records) {
		super(activity, records, R.layout.adapter_search_record_item);
		this.listener = listener;
	}

	@Override
	public void convert(CommonViewHolder holder, final TextPair item, int position) {
		holder.setText(R.id.adapter_search_record_tv_content, item.key);
		View deleteView = holder.getView(R.id.adapter_search_record_iv_delete);
		// The last row is the delete-all entry, so its icon is hidden. The else branch must
		// restore visibility because a recycled row may arrive hidden.
		if (position == getCount() - 1) {
			deleteView.setVisibility(View.GONE);
		} else {
			deleteView.setVisibility(View.VISIBLE);
			deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing the record and refreshing the list are both left to the listener.
					listener.deleteRecordItem(item);
				}
			});
		}
	}
}
