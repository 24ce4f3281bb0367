/*
 * Shows search suggestions as plain text rows. Tapping a row writes its title into the search box
 * and fires the box's search action, so the box's own editor handling runs the query.
 */
package com.ts.zlzs.content.adapter;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ixvivel.libs.adapter.common.CommonAdapter;
import com.ixvivel.libs.adapter.common.CommonViewHolder;
import com.ixvivel.libs.views.TipsEditText;
import com.ts.zlzs.R;
import com.ts.zlzs.bean.forum.SearchTip;

import java.util.List;

/**
 * 搜索联想列表：点击一条提示，把它填入搜索框并按搜索键搜索
 */
public class SearchTipsAdapter extends CommonAdapter<SearchTip> {

	private TipsEditText searchEdit;

	public SearchTipsAdapter(Activity activity, List<SearchTip> tips, TipsEditText searchEdit, boolean emptyInput) {
		super(activity, tips, R.layout.adapter_search_drugs_tips_item);
		this.searchEdit = searchEdit;
	}

	public void setData(List<SearchTip> tips, boolean emptyInput) {
		setData(tips);
	}

	@Override
	public void convert(CommonViewHolder holder, final SearchTip item, int position) {
		// The row layout's root must be a TextView, because the convert view is cast to one
		// directly.
		TextView textView = (TextView) holder.getConvertView();
		textView.setText(item.title);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText(item.title);
				// The search key is simulated after the text is set, so the query sent is exactly
				// the tapped title.
				searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			}
		});
	}
}
