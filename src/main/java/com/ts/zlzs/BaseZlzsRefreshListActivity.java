/*
 * Extends the paged list by wrapping it in a pull-to-refresh container that allows only pulling
 * down; a pull calls reload(). The paging and refresh hooks here are empty for subclasses to fill.
 */
package com.ts.zlzs;

import com.ixvivel.libs.util.TimeUtil;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshBase;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshListView;

/**
 * 下拉刷新的列表页面: setupRefreshList(refreshList) 后, 下拉回到 reload() (重新读取第一页); 数据到了调用
 * updateLastRefreshTime(refreshList) 收起刷新头并记下刷新时间.
 * 分页: 第一页 loadFirstPage(), 下一页 loadNextPage(), 重新读取 reload(); 子类在数据到达时调用
 * onFirstPageLoaded/onNextPageLoaded/onRefreshLoaded.
 */
public abstract class BaseZlzsRefreshListActivity extends BaseZlzsLoadingListActivity implements
		PullToRefreshBase.OnPullDownListener {

	protected PullToRefreshListView refreshList;

	protected void setupRefreshList(PullToRefreshListView refreshList) {
		this.refreshList = refreshList;
		refreshList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		refreshList.setOnPullDownListener(this);
		// The footer and list listeners go on the inner ListView, not on the refresh container.
		setupListView(refreshList.getRefreshableView());
	}

	@Override
	public void onPullDown() {
		reload();
	}

	/** 重试下一页 */
	protected void onRefresh() {
	}

	protected void updateLastRefreshTime(PullToRefreshBase<?> refreshView) {
		// The label shows the current clock time in 24-hour HH:mm form.
		refreshView.setLoadingLabel("最后更新: " + TimeUtil.timeFormat(System.currentTimeMillis(), "HH:mm"));
	}

	public void loadFirstPage(Object... params) {
	}

	public void loadNextPage(Object... params) {
	}

	public void reload(Object... params) {
	}

	public void onFirstPageLoaded(String data) {
	}

	public void onNextPageLoaded(String data) {
	}

	public void onRefreshLoaded(String data) {
	}
}
