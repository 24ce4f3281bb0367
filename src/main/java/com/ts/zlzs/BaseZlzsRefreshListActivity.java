package com.ts.zlzs;

import com.ixvivel.libs.util.TimeUtil;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshBase;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshListView;

/**
 * 下拉刷新的列表页面: setupRefreshList(refreshList) 后, 下拉回到 onRefresh(); 数据到了调用
 * updateLastRefreshTime(refreshList) 收起刷新头并记下刷新时间.
 */
public abstract class BaseZlzsRefreshListActivity extends BaseZlzsLoadingListActivity implements
		PullToRefreshBase.OnPullDownListener {

	protected PullToRefreshListView refreshList;

	protected void setupRefreshList(PullToRefreshListView refreshList) {
		this.refreshList = refreshList;
		refreshList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		refreshList.setOnPullDownListener(this);
		setupListView(refreshList.getRefreshableView());
	}

	@Override
	public void onPullDown() {
		onRefresh();
	}

	/** 下拉刷新 */
	protected void onRefresh() {
	}

	protected void updateLastRefreshTime(PullToRefreshBase<?> refreshView) {
		refreshView.setLoadingLabel("最后更新: " + TimeUtil.timeFormat(System.currentTimeMillis(), "HH:mm"));
	}
}
