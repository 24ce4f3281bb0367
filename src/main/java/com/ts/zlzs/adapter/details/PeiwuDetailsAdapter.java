/*
 * Renders a two-level expandable list for AnimatedExpandableListView, where each group is a title
 * string with open or closed arrow icons and each child is a ContentItem shown as one or two text
 * lines. Groups and children are parallel lists, so children.get(i) holds the rows under
 * groups.get(i), and both are read through the stored references on every call. Group and child
 * rows are recycled through holder objects kept in each view's tag.
 */
package com.ts.zlzs.adapter.details;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.libs.views.AnimatedExpandableListView;
import com.ts.zlzs.R;
import com.ts.zlzs.drug.ContentItem;

import java.util.List;

public class PeiwuDetailsAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

	private Activity activity;
	private LayoutInflater inflater;

	private List<String> groups;
	/**
	 * Must line up index for index with groups, because getRealChildrenCount and getRealChildView
	 * look rows up by the same groupPosition.
	 */
	private List<List<ContentItem>> children;

	public PeiwuDetailsAdapter(Activity activity, List<String> groups, List<List<ContentItem>> children) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.groups = groups;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// Returns 0 when the outer list is null, 0 when this group's entry is null, and otherwise
		// that entry's size.
		return children == null ? 0 : children.get(groupPosition) == null ? 0
				: children.get(groupPosition).size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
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
		GroupViewHolder holder = null;
		// A null convertView means no recycled row is offered, so the layout is inflated and its
		// holder cached in the tag; a recycled row reuses that holder, since every group row comes
		// from this one layout.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.adapter_peiwu_details_group_layout, parent, false);
			holder = new GroupViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// Both icons are reset on every bind so a recycled row never keeps the arrow of the group
		// it showed before.
		if (isExpanded) {
			holder.leftIcon.setImageResource(R.drawable.ic_expand_list_open_left);
			holder.rightIcon.setImageResource(R.drawable.ic_expand_list_open_right);
		} else {
			holder.leftIcon.setImageResource(R.drawable.ic_expand_list_closed_left);
			holder.rightIcon.setImageResource(R.drawable.ic_expand_list_closed_right);
		}
		holder.titleView.setText(groups.get(groupPosition));
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.adapter_peiwu_details_child_layout, parent, false);
			holder = new ChildViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		
		// No bounds or null check here; the framework asks only for positions below
		// getRealChildrenCount, which already counts null lists as empty.
		ContentItem contentItem = children.get(groupPosition).get(childPosition);
		// Types 0 and 1 show a second line when content2 is non-empty, types 2 to 5 show only the
		// first line, and any other type leaves the recycled text as it was.
		switch (contentItem.getType()) {
		case 0:
		case 1:
			// The leading spaces indent the text, so content1 "A" and content2 "B" render as " A"
			// and "  B".
			holder.chineseNameView.setText(" " + contentItem.getContent1());
			// Visibility is set in both branches because the row may be recycled from an entry
			// that showed the other state.
			if (!TextUtils.isEmpty(contentItem.getContent2())) {
				holder.englishNameView.setVisibility(View.VISIBLE);
				holder.englishNameView.setText("  " + contentItem.getContent2());
			} else {
				holder.englishNameView.setVisibility(View.GONE);
			}
			break;
		case 2:
		case 3:
		case 4:
		case 5:
			holder.chineseNameView.setText(contentItem.getContent1());
    		holder.englishNameView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
		return convertView;
	}

	/**
	 * Caches the three group-row views so findViewById runs only when a row is first inflated.
	 */
	public static class GroupViewHolder {

		TextView titleView;

		ImageView leftIcon;

		ImageView rightIcon;

		public GroupViewHolder(View view) {
			titleView = (TextView) view
					.findViewById(R.id.adapter_peiwu_details_group_tv_name);
			leftIcon = (ImageView) view
					.findViewById(R.id.adapter_peiwu_details_group_left_iv);
			rightIcon = (ImageView) view
					.findViewById(R.id.adapter_peiwu_details_group_right_iv);
		}
	}

	public static class ChildViewHolder {

		TextView chineseNameView;

		TextView englishNameView;

		public ChildViewHolder(View view) {
			chineseNameView = (TextView) view
					.findViewById(R.id.adapter_peiwu_details_tv_chinese_name);

			englishNameView = (TextView) view
					.findViewById(R.id.adapter_peiwu_details_tv_english_name);
		}
	}
}
