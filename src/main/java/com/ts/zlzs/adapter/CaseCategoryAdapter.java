/*
 * Backs a two-level expandable list of CheckableNode groups and their sub items, and supplies the
 * pinned group header that IphoneTreeView draws while scrolling. A group row shows the group name
 * and a text-and-arrow toggle that follows its expanded flag; a child row shows only the item
 * name. The tree calls getTreeHeaderState to decide how to draw the pinned header and
 * configureTreeHeader to fill it. onHeadViewClick and getHeadViewClickStatus share a per-group
 * status map that the tree writes and reads.
 */
package com.ts.zlzs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixvivel.libs.views.IphoneTreeView;
import com.ts.zlzs.R;
import com.ts.zlzs.model.entity.CheckableItem;
import com.ts.zlzs.model.entity.CheckableNode;

import java.util.HashMap;
import java.util.List;

public class CaseCategoryAdapter extends BaseExpandableListAdapter implements
		IphoneTreeView.IphoneTreeHeaderAdapter {

	/**
	 * Maps a group position to the last status passed to onHeadViewClick. A group that was never
	 * recorded reads as 0.
	 */
	private HashMap<Integer, Integer> expandedStates = new HashMap<Integer, Integer>();

	private Context context;
	private List<CheckableNode> groups;
	private LayoutInflater inflater;
	/**
	 * Kept so that getTreeHeaderState can ask whether a group is currently expanded.
	 */
	private IphoneTreeView tree;

	public CaseCategoryAdapter(Context context, List<CheckableNode> groups,
			IphoneTreeView tree) {
		this.context = context;
		this.groups = groups;
		this.tree = tree;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group's getSub list supplies the count, so that list must be non-null for every
		// group once the group list is set.
		return groups == null ? 0 : groups.get(groupPosition).getSub().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getSub().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group and child id is 0 and hasStableIds is false, so the list cannot use ids to
		// track rows across changes.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		CategoryGroupViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_list_group_layout,
					parent, false);
			holder = new CategoryGroupViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CategoryGroupViewHolder) convertView.getTag();
		}
		holder.name.setText(groups.get(groupPosition).getName());
		// An open group shows "收起" with an up arrow and a closed group shows "展开" with a down
		// arrow. The arrow is placed to the right of the text. The view may be recycled from the
		// other state, so both branches reset text and drawable.
		if (isExpanded) {
			holder.status.setText("收起");
			holder.status.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_arrow_up, 0);
		} else {
			holder.status.setText("展开");
			holder.status.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_arrow_down, 0);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		CategoryChildViewHolder holder;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.adapter_list_child, parent, false);
			holder = new CategoryChildViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CategoryChildViewHolder) convertView.getTag();
		}
		holder.name
				.setText(groups.get(groupPosition)
						.getSub().get(childPosition).getName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		// 2: header pushed up, 0: header gone, 1: header visible
		if (childPosition == getChildrenCount(groupPosition) - 1) {
			return 2;
		} else if (childPosition == -1
				&& !tree.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * The header is always drawn in the open style, "收起" with an up arrow, regardless of the
	 * group's state. Only the group name changes from call to call.
	 */
	@Override
	public void configureTreeHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		((TextView) header.findViewById(R.id.adapter_list_tv_name))
				.setText(groups.get(groupPosition).getName());
		TextView status = ((TextView) header
				.findViewById(R.id.adapter_list_image_status));
		status.setText("收起");
		status.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.ic_arrow_up, 0);
	}

	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		// The adapter stores the status exactly as passed and never interprets it. A later call
		// for the same group overwrites the earlier value.
		expandedStates.put(groupPosition, status);
	}

	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		if (expandedStates.containsKey(groupPosition)) {
			return expandedStates.get(groupPosition);
		} else {
			return 0;
		}
	}

	public static class CategoryGroupViewHolder {
		TextView name;
		TextView status;

		public CategoryGroupViewHolder(View convertView) {
			this.name = (TextView) convertView
					.findViewById(R.id.adapter_list_group_tv_name);
			this.status = (TextView) convertView
					.findViewById(R.id.adapter_list_image_status);
		}
	}

	public static class CategoryChildViewHolder {
		TextView name;

		public CategoryChildViewHolder(View convertView) {
			this.name = (TextView) convertView
					.findViewById(R.id.adapter_list_child_tv);
		}
	}
}
