/*
 * Sets up a ListView for paged lists. setupListView adds a hidden footer TextView and registers
 * this activity for item clicks and scrolling. Clicks are forwarded to onListItemClick. Each time
 * scrolling comes to rest, onScrollStateChange receives the last visible position, which onScroll
 * keeps up to date. hasMore, pageIndex and pageSize are for subclasses to drive paging; nothing
 * here changes them.
 */
package com.ts.zlzs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 列表页面: setupListView(listView) 后, 列表底部显示加载状态 setLoadState(state, textRes)
 * (1 加载中, 2 加载失败, 3 没有更多; textRes 为 -1 时用默认文字), 点击条目回到 onListItemClick,
 * 滑动停下时回到 onScrollStateChange(view, scrollState, 最后一个可见条目).
 */
public abstract class BaseZlzsLoadingListActivity extends BaseZlzsLoadingActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	protected ListView listView;
	protected TextView footerView;

	protected boolean hasMore = true;
	/**
	 * Paging starts at page 1 with 20 rows per page.
	 */
	protected int pageIndex = 1;
	protected int pageSize = 20;

	/**
	 * Updated on every scroll callback, so it is current when the idle state arrives.
	 */
	private int lastVisibleItem;

	protected void setupListView(ListView listView) {
		this.listView = listView;
		footerView = new TextView(this);
		int padding = (int) (getResources().getDisplayMetrics().density * 12);
		footerView.setPadding(padding, padding, padding, padding);
		footerView.setGravity(android.view.Gravity.CENTER);
		footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		footerView.setVisibility(View.GONE);
		// Passing null data and false makes the footer unselectable, so tapping it never reaches
		// onItemClick.
		listView.addFooterView(footerView, null, false);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
	}

	protected void setLoadState(int state, int textRes) {
		footerView.setVisibility(View.VISIBLE);
		// Any positive resource takes priority over the state text; state values other than 1 and
		// 2 all show the no-more text.
		if (textRes > 0) {
			footerView.setText(textRes);
		} else if (state == 1) {
			footerView.setText("正在加载...");
		} else if (state == 2) {
			footerView.setText("加载失败");
		} else {
			footerView.setText("没有更多了");
		}
	}

	protected void hideFooter() {
		footerView.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onListItemClick(parent, view, position, id);
	}

	protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			onScrollStateChange(view, scrollState, lastVisibleItem);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, first visible 10 with 8 rows visible gives 17.
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
	}

	protected void onScrollStateChange(AbsListView view, int scrollState, int lastItemIndex) {
	}
}
