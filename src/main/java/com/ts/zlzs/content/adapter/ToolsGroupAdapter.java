/*
 * Lists tool-manual groups and their child items in an animated expandable list. Tapping a child
 * turns its group and position into a data pack number. If that pack's database exists, one of two
 * screens opens; otherwise a download prompt appears. Nothing shows until setData supplies groups,
 * since the counts report zero while groups is null.
 */
package com.ts.zlzs.content.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivel.libs.views.AnimatedExpandableListView;
import com.ts.zlzs.R;
import com.ts.zlzs.bean.forum.ExpandableGroup;
import com.ts.zlzs.bean.forum.IconItem;
import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.List;

/**
 * 工具手册的分组列表。点击子项打开对应的离线数据包：
 * 第一组（安全用药）的子项为数据包1~4，第二组（诊疗规范）的子项为数据包5~10；
 * 数据包未下载时提示去下载中心（requestCode 120，由页面的onActivityResult处理）。
 */
public class ToolsGroupAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private List<ExpandableGroup> groups;

	public ToolsGroupAdapter(Activity activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}

	public void setData(List<ExpandableGroup> groups) {
		this.groups = groups;
		notifyDataSetChanged();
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
		List<IconItem> children = groups.get(groupPosition).children;
		// A group whose children is null reports none instead of failing.
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).children.get(childPosition);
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
		// Ids are plain positions, so they change whenever the data is replaced.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_simple_text_item, parent, false);
		}
		((TextView) convertView).setText(groups.get(groupPosition).title);
		return convertView;
	}

	@Override
	public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_simple_text_item, parent, false);
		}
		IconItem item = groups.get(groupPosition).children.get(childPosition);
		TextView nameView = (TextView) convertView;
		nameView.setText(item.name);
		// The icon sits left of the name; the other sides get 0, which means no drawable.
		nameView.setCompoundDrawablesWithIntrinsicBounds(item.iconResId, 0, 0, 0);
		nameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Group 0 maps children 0 to 3 onto packs 1 to 4, and every other group maps from
				// 5; for example, group 1, child 2 is pack 7.
				openDataPack(groupPosition == 0 ? childPosition + 1 : childPosition + 5);
			}
		});
		return convertView;
	}

	private void openDataPack(int type) {
		// A missing pack opens a hint carrying request code 120 and the pack number, then stops.
		if (!StorageUtils.checkDBExist(type)) {
			ActivityNavigator.toCommonHint(activity, "对不起，您尚未下载离线数据包，是否立即前往应用下载中心下载？",
					R.drawable.ic_dialog_exclamation_mark, 120, type);
			return;
		}
		// Packs 3 to 6 go to toPeiWuOrGuide; every other number, including 7 to 10, goes to
		// toMedicineClassList.
		switch (type) {
			case 3:
			case 4:
			case 5:
			case 6:
				ActivityNavigator.toPeiWuOrGuide(activity, type);
				break;
			default:
				ActivityNavigator.toMedicineClassList(activity, type);
				break;
		}
	}
}
