/*
 * Shows sections as an expandable list in which each group is a title with exactly one child
 * holding that section's body. titles and contents are parallel lists indexed by group position,
 * so there must be a body for every title. Group rows use the platform's simple expandable item
 * layout. Each child is a new vertical LinearLayout filled by
 * ContentViewBuilder.caculateMixedView.
 */
package com.ts.zlzs.apps.yingyong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ts.zlzs.ui.index.ContentViewBuilder;

import java.util.List;

/**
 * 内容详情的各章节: 组为章节标题, 展开后是该章节的正文 (文字与 &lt;img&gt; 图片, 由 ContentViewBuilder 组装).
 * isEnglish: 调用方 (BaseContentActivity.setupExpandableList) 传入, 此处不区分.
 */
public class ContentExpandableAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final ContentViewBuilder helper;
	private final List<String> titles;
	private final List<String> contents;

	public ContentExpandableAdapter(Context context, ContentViewBuilder helper, List<String> titles, List<String> contents,
			boolean isEnglish) {
		this.context = context;
		this.helper = helper;
		this.titles = titles;
		this.contents = contents;
	}

	@Override
	public int getGroupCount() {
		return titles.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has one child, the whole body, so getChild ignores childPosition.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return titles.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return contents.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions and are not tied to the data, so they are not stable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(titles.get(groupPosition));
		return convertView;
	}

	/** 正文每次重新组装 (其中的图片可点击查看大图) */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is never reused here, so each bind builds a new layout.
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The builder receives the body text and the <img>, </img> tag pair, and adds its views
		// into layout.
		helper.caculateMixedView(layout, contents.get(groupPosition), "<img>", "</img>", true);
		return layout;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows cannot be selected, so a tap on a body does not fire the list's child click
		// callback. Views inside the body still handle their own taps.
		return false;
	}
}
