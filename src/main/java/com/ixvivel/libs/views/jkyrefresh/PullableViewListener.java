/*
 * Callbacks JKYRefreshListView makes when a pull down or up passes its threshold and is released.
 */
package com.ixvivel.libs.views.jkyrefresh;

/**
 * 下拉刷新、上拉加载更多的监听
 */
public interface PullableViewListener {

	void onRefresh();

	void onLoadMore();
}
