/*
 * Renders favorite medication rows for a deletable list: each row shows a title and, in edit mode,
 * a checkbox bound to the item's selected flag. After every toggle it scans all items and tells
 * the owning activity whether any are selected, which switches the bottom action to delete.
 */
package com.ts.zlzs.apps.yongyao.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.activity.BaseDeleteListActivity;
import com.ts.zlzs.apps.yongyao.bean.FavoriteDrugBean;
import com.ts.zlzs.bean.DeleteItem;
import com.ts.zlzs.pager.DeleteListAdapter;

import java.util.List;

/**
 * 用药收藏列表的一行: 标题; 编辑时行前的勾选框选中这一条, 有选中的条目时底部按钮为删除.
 */
public class FavoriteDrugAdapter extends DeleteListAdapter {

	private final BaseDeleteListActivity<?> activity;

	public FavoriteDrugAdapter(BaseDeleteListActivity<?> activity, List<FavoriteDrugBean> items, boolean editMode) {
		super(items, editMode);
		this.activity = activity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_medicate_favorite_item_layout, parent, false);
		}
		// Rows are cast to FavoriteDrugBean, so the list handed to the constructor must hold only
		// those.
		final FavoriteDrugBean item = (FavoriteDrugBean) items.get(position);
		((TextView) convertView.findViewById(R.id.adapter_medicate_favorite_item_tv_title)).setText(item.title);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.adapter_medicate_favorite_item_cb);
		check.setVisibility(editMode ? View.VISIBLE : View.GONE);
		check.setChecked(item.selected);
		// The listener is set anew on every bind because recycled rows must act on the item now
		// shown, not one captured earlier.
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.selected = !item.selected;
				boolean any = false;
				for (DeleteItem one : items) {
					any |= one.selected;
				}
				activity.setDeleteAction(any);
			}
		});
		return convertView;
	}
}
