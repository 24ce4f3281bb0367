/*
 * Passes a pull-down refresh gesture to the owning ActiveCenterDetailsActivity by calling its
 * sendRequest with 1, and holds that activity for as long as the listener lives.
 */
package com.ts.zlzs.apps.yingyong.activity;

import com.ts.zlzs.view.pulltorefresh.PullToRefreshBase;

/**
 * 活动详情下拉刷新: 重新读取活动详情 (sendRequest(1))
 */
class ActiveDetailRefreshListener implements PullToRefreshBase.OnPullDownListener {
	private final ActiveCenterDetailsActivity activity;

	ActiveDetailRefreshListener(ActiveCenterDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDown() {
		activity.sendRequest(1);
	}
}
