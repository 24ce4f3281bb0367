/*
 * Header contract for JKYRefreshListView: the list drives its visible height during a pull,
 * compares it with getRefreshHeight and reports states.
 */
package com.ixvivel.libs.views.jkyrefresh;

import android.view.View;

/**
 * 下拉刷新列表的头部
 */
public interface PullListHeader {

	enum State {
		STATE_NORMAL, STATE_READY_TO_REFRESH, STATE_REFRESH_ING, STATE_REFRESH_COMPLETE
	}

	void setVisibleHeight(int height);

	int getVisibleHeight();

	void onStateChange(State state);

	View getView();

	int getRefreshHeight();

	void enableRefresh(boolean enable);

	void onHeaderHeightChange(int height);

	void setHideRefreshText(boolean hide);
}
