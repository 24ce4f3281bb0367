/*
 * An ExpandableListView whose child rows fade in over 300 ms when a group is opened through
 * expandGroupWithAnimation. The view marks the group on its adapter. The adapter's final
 * getChildView fades each child of the marked group as the list builds it, and clears the mark at
 * the last child. Subclasses supply rows and counts through the getReal methods. Collapsing is not
 * animated.
 */
package com.ixvivel.libs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 展开/收起分组时子项淡入的ExpandableListView
 */
public class AnimatedExpandableListView extends ExpandableListView {

	private static final int ANIMATION_DURATION = 300;

	/** 子项由getRealChildView/getRealChildrenCount提供的Adapter */
	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

		/**
		 * Group whose children fade in next; -1 means none. Written by the outer view, read and
		 * reset here.
		 */
		private int animatingGroup = -1;

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			// Every child view built for the marked group gets a fresh fade, recycled convertViews
			// included.
			if (groupPosition == animatingGroup) {
				Animation fadeIn = new AlphaAnimation(0f, 1f);
				fadeIn.setDuration(ANIMATION_DURATION);
				view.startAnimation(fadeIn);
				if (isLastChild) {
					// The mark is cleared only when the group's last child is built, so its rows
					// keep fading until then.
					animatingGroup = -1;
				}
			}
			return view;
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}
	}

	private AnimatedExpandableListAdapter adapter;

	public AnimatedExpandableListView(Context context) {
		super(context);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(android.widget.ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter type leaves this null, so expandGroupWithAnimation then expands
		// without a fade.
		this.adapter = adapter instanceof AnimatedExpandableListAdapter ? (AnimatedExpandableListAdapter) adapter : null;
	}

	public boolean expandGroupWithAnimation(int groupPosition) {
		if (adapter != null) {
			// Set before expandGroup so the rows built after expanding already see the mark.
			adapter.animatingGroup = groupPosition;
		}
		return expandGroup(groupPosition);
	}

	public boolean collapseGroupWithAnimation(int groupPosition) {
		// Collapses at once; no fade-out.
		return collapseGroup(groupPosition);
	}
}
