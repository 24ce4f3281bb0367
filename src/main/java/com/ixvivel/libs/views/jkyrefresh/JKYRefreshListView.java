/*
 * A ListView with pull-to-refresh through a ZLZSRefreshHeader added as the first header, and
 * pull-up loading through a PullListViewFooter added on the first setAdapter call. onTouchEvent
 * tracks raw y between moves: at the top a pull grows the header, at the bottom it grows the
 * footer's bottom margin, both by movement divided by 1.8. On release it either starts the action
 * and calls the PullableViewListener or collapses back. refreshing and loading block new pulls
 * until onFinishRefresh or onFinishLoadMore; refresh starts enabled, loading more does not.
 */
package com.ixvivel.libs.views.jkyrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载更多的ListView（头部为ZLZSRefreshHeader，底部为PullListViewFooter）
 */
public class JKYRefreshListView extends ListView {

	/** 拖动距离与头部/底部伸展的比例 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 上拉超过该距离（px）松开即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private PullListHeader header;
	private PullListViewFooter footer;
	private PullableViewListener listener;

	/**
	 * -1 means no previous y; every event other than down or move sets it back.
	 */
	private float lastY = -1;
	private boolean refreshEnabled = true;
	private boolean refreshing;
	private boolean loadEnabled;
	private boolean loading;
	/**
	 * Makes sure the footer is added only once over repeated setAdapter calls.
	 */
	private boolean footerAdded;

	public JKYRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public JKYRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public JKYRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		header = new ZLZSRefreshHeader(context);
		// The header is position 0 and cannot be selected.
		addHeaderView(header.getView(), null, false);
		footer = new PullListViewFooter(context);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in before the adapter is set, which older platform versions require.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullableViewListener(PullableViewListener listener) {
		this.listener = listener;
	}

	public void setPullToRefreshEnable(boolean enable) {
		refreshEnabled = enable;
		header.enableRefresh(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		if (enable) {
			footer.show();
			footer.setState(PullListViewFooter.STATE_NORMAL);
		} else {
			footer.hide();
		}
	}

	public PullListViewFooter getFooterView() {
		return footer;
	}

	/** 刷新结束：头部收起 */
	public void onFinishRefresh() {
		// Shows the complete state only if a refresh was running; the header is then collapsed and
		// reset in every case.
		if (refreshing) {
			refreshing = false;
			header.onStateChange(PullListHeader.State.STATE_REFRESH_COMPLETE);
		}
		header.setVisibleHeight(0);
		header.onStateChange(PullListHeader.State.STATE_NORMAL);
	}

	/** 加载更多结束：底部复原 */
	public void onFinishLoadMore() {
		// Resets the margin and state even when loading more is disabled.
		loading = false;
		footer.setBottomMargin(0);
		footer.setState(PullListViewFooter.STATE_NORMAL);
	}

	private boolean atTop() {
		// Position 0 is the refresh header, so true means the header row is on screen.
		return getFirstVisiblePosition() == 0;
	}

	private boolean atBottom() {
		// The last position includes the footer row.
		return getLastVisiblePosition() >= getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers gestures whose down event never reached this method.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (refreshEnabled && !refreshing && atTop() && (header.getVisibleHeight() > 0 || deltaY > 0)) {
				// Pulls while the header is open or the finger moves down: a 90px move adds 90 /
				// 1.8 = 50px of header.
				int height = (int) (header.getVisibleHeight() + deltaY / OFFSET_RADIO);
				header.setVisibleHeight(height);
				header.onHeaderHeightChange(height);
				header.onStateChange(height > header.getRefreshHeight() ? PullListHeader.State.STATE_READY_TO_REFRESH
						: PullListHeader.State.STATE_NORMAL);
				// Keeps the list pinned to the top while the header grows; returning true skips
				// ListView's own scroll for this move.
				setSelection(0);
				return true;
			}
			if (loadEnabled && !loading && atBottom() && (footer.getBottomMargin() > 0 || deltaY < 0)) {
				// An upward move has negative deltaY and grows the margin: -90px adds 50px. Above
				// 50px the footer shows ready; the list still scrolls as well.
				int margin = (int) (footer.getBottomMargin() - deltaY / OFFSET_RADIO);
				footer.setBottomMargin(margin);
				footer.setState(margin > PULL_LOAD_MORE_DELTA ? PullListViewFooter.STATE_READY : PullListViewFooter.STATE_NORMAL);
			}
			break;
		default:
			// Up, cancel and any other action end the pull.
			lastY = -1;
			if (refreshEnabled && !refreshing && header.getVisibleHeight() > 0) {
				// Past the refresh height the header stays at that height, showing refreshing,
				// until onFinishRefresh; a shorter pull collapses it.
				if (header.getVisibleHeight() > header.getRefreshHeight()) {
					refreshing = true;
					header.setVisibleHeight(header.getRefreshHeight());
					header.onStateChange(PullListHeader.State.STATE_REFRESH_ING);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					header.setVisibleHeight(0);
				}
			}
			if (loadEnabled && !loading && footer.getBottomMargin() > 0) {
				if (footer.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					loading = true;
					footer.setState(PullListViewFooter.STATE_LOADING);
					if (listener != null) {
						listener.onLoadMore();
					}
				}
				// The margin always collapses; the footer stays in loading state until
				// onFinishLoadMore.
				footer.setBottomMargin(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
