/*
 * Feeds an expandable tree list that has a pinned header. Each AccountBean is a group:
 * getGroupView shows its name and an expand/collapse label with a matching arrow, and its children
 * list supplies the rows. getTreeHeaderState tells the tree view how to draw the pinned header for
 * the topmost visible row, and configureTreeHeader fills that header with the group's name.
 * onHeadViewClick and getHeadViewClickStatus store and return a per-group status that the view
 * passes in and reads back.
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
import com.ts.zlzs.apps.account.bean.AccountBean;

import java.util.HashMap;
import java.util.List;

/**
 * 分组选择列表（城市、科室、疾病分类）：组名可展开，子项可点
 */
public class CategoryAdapter extends BaseExpandableListAdapter implements
		IphoneTreeView.IphoneTreeHeaderAdapter {

	/**
	 * Maps a group position to the status last given by onHeadViewClick; a group that was never
	 * clicked reads as 0.
	 */
	private HashMap<Integer, Integer> expandedStates = new HashMap<Integer, Integer>();
	private List<AccountBean> groups;
	private LayoutInflater inflater;

	public CategoryAdapter(Context context, List<AccountBean> groups) {
		this.groups = groups;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		// A null groups list counts as zero groups, so the list never asks for a position in it.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<?> children = groups.get(groupPosition).children;
		// A group whose children list is null is shown with no rows.
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).children.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions and hasStableIds returns false, so ids follow position when groups are
		// reordered.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_list_group_layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.adapter_list_group_tv_name)).setText(groups.get(groupPosition).name);
		TextView status = (TextView) convertView.findViewById(R.id.adapter_list_image_status);
		status.setText(isExpanded ? "收起" : "展开");
		status.setCompoundDrawablesWithIntrinsicBounds(0, 0, isExpanded ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down, 0);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_list_child, parent, false);
		}
		((TextView) convertView.findViewById(R.id.adapter_list_child_tv))
				.setText(groups.get(groupPosition).children.get(childPosition).name);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		// 2：被下一组顶上去，0：不显示（组名本身在顶上），1：显示
		if (childPosition == getChildrenCount(groupPosition) - 1) {
			return 2;
		}
		return childPosition == -1 ? 0 : 1;
	}

	@Override
	public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha) {
		((TextView) header.findViewById(R.id.adapter_list_group_tv_name)).setText(groups.get(groupPosition).name);
	}

	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		expandedStates.put(groupPosition, status);
	}

	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		Integer status = expandedStates.get(groupPosition);
		return status == null ? 0 : status;
	}
}
