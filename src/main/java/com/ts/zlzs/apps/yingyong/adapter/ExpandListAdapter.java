/*
 * Feeds an ExpandableListView with a two-level category tree: topItems supplies the groups and
 * childItems.get(g) the rows of group g, so the two lists must line up index by index. Group rows
 * and child rows are each a single TextView filled with a category name through the shared
 * textView helper, which reuses recycled views.
 */
package com.ts.zlzs.apps.yingyong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ts.zlzs.bean.forum.Category;

import java.util.List;

/**
 * 内容数据包的目录: 一级分类为组, 其直属子分类为组内各行 (显示分类名).
 */
public class ExpandListAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final List<Category> topItems;
	/**
	 * Holds one inner list per group, at the same index as its group in topItems; getChildrenCount
	 * throws if a group has no entry here.
	 */
	private final List<List<Category>> childItems;

	public ExpandListAdapter(Context context, List<Category> topItems, List<List<Category>> childItems) {
		this.context = context;
		this.topItems = topItems;
		this.childItems = childItems;
	}

	@Override
	public int getGroupCount() {
		return topItems.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childItems.get(groupPosition).size();
	}

	/** 组的标题 (钉在列表顶部时显示它) */
	@Override
	public Object getGroup(int groupPosition) {
		return topItems.get(groupPosition).name;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childItems.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which shift when the lists change, hence hasStableIds returns
		// false.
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
		return textView(android.R.layout.simple_expandable_list_item_1, convertView, parent, topItems.get(groupPosition).name);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return textView(android.R.layout.simple_list_item_1, convertView, parent, childItems.get(groupPosition).get(childPosition).name);
	}

	/**
	 * Inflates the given layout only when no recycled view is offered, then sets text1; both
	 * platform layouts used here carry a TextView with id text1.
	 */
	private View textView(int layout, View convertView, ViewGroup parent, String text) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list deliver child clicks to an OnChildClickListener.
		return true;
	}
}
