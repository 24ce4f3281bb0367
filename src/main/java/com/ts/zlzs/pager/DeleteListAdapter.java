/*
 * Base list adapter whose rows are DeleteItem entries with a shared selected flag; selectAll and
 * clearSelection rewrite every item's flag and then call notifyDataSetChanged so the list redraws.
 */
package com.ts.zlzs.pager;

import android.widget.BaseAdapter;

import com.ts.zlzs.bean.DeleteItem;

import java.util.List;

/**
 * 可多选删除的列表（BaseDeleteListActivity）的适配器：编辑模式下每行可选中，全选、清除选择；
 * 子类画出每一行（getView），编辑模式时显示选中状态。
 */
public abstract class DeleteListAdapter extends BaseAdapter {

	protected final List<? extends DeleteItem> items;
	protected boolean editMode;

	public DeleteListAdapter(List<? extends DeleteItem> items, boolean editMode) {
		this.items = items;
		this.editMode = editMode;
	}

	/**
	 * Only stores the flag and does not call notifyDataSetChanged, so the caller must trigger a
	 * redraw for the change to show.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void selectAll() {
		for (DeleteItem item : items) {
			item.selected = true;
		}
		notifyDataSetChanged();
	}

	public void clearSelection() {
		for (DeleteItem item : items) {
			item.selected = false;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when items are removed.
		return position;
	}
}
