/*
 * An expandable list that keeps an external pinned header in step with scrolling. The view is its
 * own scroll listener. On each scroll it maps the first visible flat row to a group and child. It
 * shows the header with that group's title only while the top row is a child of an expanded group.
 * Until setPinnedHeader is called, scrolling changes nothing.
 */
package com.ts.zlzs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

/**
 * 可折叠的分组列表, 顶部钉着一个标题栏: 列表滚到某个展开的组内时, 标题栏显示该组的标题 (adapter 的 getGroup).
 */
public class QQCollapsableListView extends ExpandableListView implements AbsListView.OnScrollListener {
	private ViewGroup pinnedHeader;
	private TextView pinnedTitle;

	public QQCollapsableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Any scroll listener set later replaces this one and stops the header updates.
		setOnScrollListener(this);
	}

	/** header: 钉在顶部的标题栏; titleId: 其中显示组标题的 TextView */
	public void setPinnedHeader(ViewGroup header, int titleId) {
		pinnedHeader = header;
		pinnedTitle = (TextView) header.findViewById(titleId);
		// Hidden until a scroll brings a child row to the top.
		pinnedHeader.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (pinnedHeader == null || adapter == null || totalItemCount == 0) {
			return;
		}
		long packed = getExpandableListPosition(firstVisibleItem);
		int group = getPackedPositionGroup(packed);
		// When the top row is a group header itself, the pinned header hides, so the same title
		// isn't shown twice.
		boolean inGroup = group >= 0 && isGroupExpanded(group)
				&& getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD;
		if (inGroup) {
			// String.valueOf uses the group object's toString, and a null group shows as "null".
			pinnedTitle.setText(String.valueOf(adapter.getGroup(group)));
		}
		pinnedHeader.setVisibility(inGroup ? View.VISIBLE : View.GONE);
	}
}
