/*
 * Base for paged pull-to-refresh lists. setViews finds pullListView and passes it to
 * setupListView, which registers it with the base class through setupRefreshList. A pull calls
 * reload(). Subclasses keep page and isLastPage, override onLoadMore and onListScroll, and call
 * completeRefresh when a load ends.
 */
package com.ts.zlzs.activity;

import android.os.Bundle;
import android.widget.AbsListView;

import com.ts.zlzs.BaseZlzsRefreshListActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshListView;

/**
 * 分页的下拉刷新列表页面: 列表为 pullListView, 页码 page, 最后一页 isLastPage.
 * 下拉刷新 reload() (分页的步骤见 BaseZlzsRefreshListActivity), 刷新结束时 completeRefresh(pullListView).
 * 列表停止滚动时回到 onListScroll(view, 第一个可见条目, 最后一个可见条目).
 */
public abstract class SimpleRefreshListActivity extends BaseZlzsRefreshListActivity {

	protected PullToRefreshListView pullListView;
	protected int page = 1;
	protected boolean isLastPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_simple_refresh_list);
		setViews();
	}

	@Override
	protected void setViews() {
		super.setViews();
		pullListView = (PullToRefreshListView) findViewById(R.id.activity_simple_refresh_list_lv);
		setupListView(pullListView);
	}

	/**
	 * Hook for subclasses that need to adjust the list. An override that skips super leaves the
	 * list unregistered with setupRefreshList.
	 */
	protected void setupListView(PullToRefreshListView refreshView) {
		setupRefreshList(refreshView);
	}

	@Override
	protected void onRefresh() {
		reload();
	}

	/** 收起刷新头 */
	protected void completeRefresh(PullToRefreshListView refreshView) {
		updateLastRefreshTime(refreshView);
	}

	/** 下一页加载失败 */
	protected void onLoadMoreFailed() {
		setLoadState(2, -1);
	}

	public void onLoadMore() {
	}

	@Override
	protected void onScrollStateChange(AbsListView view, int scrollState, int lastItemIndex) {
		// Turns the base scroll-state callback into first and last visible positions for
		// subclasses.
		onListScroll(view, view.getFirstVisiblePosition(), lastItemIndex);
	}

	public void onListScroll(AbsListView view, int firstVisibleItem, int lastVisibleItem) {
	}
}
