/*
 * An ExpandableListView that draws a pinned group header over its top edge. After each layout and
 * scroll, it finds the group of the first visible row and asks the header adapter to hide, show or
 * push the header. It then binds and places the header view and draws it over the list's own
 * children. A tap released on the pinned header collapses that group and reports this to the
 * adapter. An optional header outside the list shows the top group's text on each scroll.
 */
package com.ixvivel.libs.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;

/**
 * 分组标题吸顶的ExpandableListView（仿iPhone通讯录）；点击吸顶标题收起该组
 */
public class IphoneTreeView extends ExpandableListView implements AbsListView.OnScrollListener {

	/** 吸顶标题的Adapter */
	public interface IphoneTreeHeaderAdapter {
		/** 0：不显示，1：显示，2：被下一组顶上去 */
		int getTreeHeaderState(int groupPosition, int childPosition);

		/**
		 * Every call in this view passes an alpha of 255.
		 */
		void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

		/** 点击吸顶标题后记录该组状态（1展开，0收起） */
		void onHeadViewClick(int groupPosition, int status);

		int getHeadViewClickStatus(int groupPosition);
	}

	/**
	 * Drawn by this view but never added as a child, so onMeasure and configureHeaderView measure
	 * and place it by hand.
	 */
	private View headerView;
	/**
	 * Set by configureHeaderView; dispatchDraw and onTouchEvent act on the header only while it is
	 * true.
	 */
	private boolean headerVisible;
	private int headerWidth, headerHeight;
	private IphoneTreeHeaderAdapter headerAdapter;
	private ViewGroup stickyHeader;
	private int stickyTitleId;

	public IphoneTreeView(Context context) {
		super(context);
		// A caller's setOnScrollListener would replace this, leaving header updates to layout
		// passes only.
		setOnScrollListener(this);
	}

	public IphoneTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		headerView = view;
		// measureChild reads these layout params, so the header needs them before the next
		// measure.
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		requestLayout();
	}

	/** 列表外的吸顶标题栏：其中 titleId 的文字随滚动显示顶上一组的组名 */
	public void setStickyHeader(ViewGroup header, int titleId) {
		stickyHeader = header;
		stickyTitleId = titleId;
	}

	/** 设置分组数据的 Adapter（groups 为其分组） */
	public void setGroupAdapter(ExpandableListAdapter adapter, List<?> groups) {
		// groups is not used; only the adapter is set.
		setAdapter(adapter);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter that does not implement the header interface turns the pinned header off.
		headerAdapter = adapter instanceof IphoneTreeHeaderAdapter ? (IphoneTreeHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// Measured with the list's own specs, so the header can be as wide as the list.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs after super so the child positions used for the push-up offset are current.
		configureHeaderView();
	}

	/** 按第一个可见项更新吸顶标题 */
	private void configureHeaderView() {
		if (headerView == null || headerAdapter == null || getExpandableListAdapter() == null
				|| getExpandableListAdapter().getGroupCount() == 0) {
			headerVisible = false;
			return;
		}
		// Converts the flat position of the top row to a packed group and child position.
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(packed);
		// child is -1 when the top row is a group row.
		int child = getPackedPositionChild(packed);
		// group is -1 when the top row is neither a group nor a child, such as a list header view.
		if (group < 0) {
			headerVisible = false;
			return;
		}
		switch (headerAdapter.getTreeHeaderState(group, child)) {
		case 0:
			headerVisible = false;
			break;
		case 1:
			headerAdapter.configureTreeHeader(headerView, group, child, 255);
			headerView.layout(0, 0, headerWidth, headerHeight);
			headerVisible = true;
			break;
		// Any state other than 0 and 1 uses the push-up layout.
		default:
			View first = getChildAt(0);
			int bottom = first == null ? headerHeight : first.getBottom();
			// Example: header 40 px high and first row bottom at 25 give y = -15, so the header
			// spans -15 to 25 and slides up with the row; at a bottom of 40 or more y is 0.
			int y = bottom < headerHeight ? bottom - headerHeight : 0;
			headerAdapter.configureTreeHeader(headerView, group, child, 255);
			headerView.layout(0, y, headerWidth, headerHeight + y);
			headerVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// Drawn after the children so it covers the rows beneath it.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only taps inside the header's current bounds count; its bottom is below headerHeight
		// while it is being pushed up.
		if (headerVisible && ev.getAction() == MotionEvent.ACTION_UP && ev.getY() <= headerView.getBottom()
				&& ev.getX() <= headerWidth) {
			int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
			if (group >= 0) {
				// Collapses the group, records 0 (collapsed) with the adapter, then selects the
				// group so the list shows its row.
				collapseGroup(group);
				headerAdapter.onHeadViewClick(group, 0);
				setSelectedGroup(group);
				// The event is consumed so the row under the header does not also get the tap.
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView();
		int group = getPackedPositionGroup(getExpandableListPosition(firstVisibleItem));
		// The view with stickyTitleId must be a TextView; the label is String.valueOf of the
		// adapter's group object.
		if (stickyHeader != null && group >= 0 && getExpandableListAdapter() != null) {
			((TextView) stickyHeader.findViewById(stickyTitleId)).setText(String.valueOf(getExpandableListAdapter().getGroup(group)));
		}
	}
}
