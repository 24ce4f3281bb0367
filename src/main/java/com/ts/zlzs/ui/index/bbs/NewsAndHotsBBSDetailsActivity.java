/*
 * Shows a paged, pull-to-refresh list of posts for the board whose id and title arrive as the
 * "fid" and "title" intent extras. Each load posts the page number and page size with request code
 * 0. showDataView parses the reply as a JSON array of ForumPost, clears the list on page 1, then
 * appends, and turns load-more off when a page comes back short. requestFlags[0] keeps a second
 * request from starting while one is marked as running. On a network or server error the page
 * counter is stepped back, and a failed first load is shown in the empty view instead of the base
 * class's message.
 */
package com.ts.zlzs.ui.index.bbs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter3.BbsOtherListAdapter;
import com.ts.zlzs.bean.forum.ForumPost;

import java.util.ArrayList;
import java.util.List;

/**
 * 热点帖子和 最新帖子
 */
public class NewsAndHotsBBSDetailsActivity extends BaseActivity implements PullableViewListener {
	private List<ForumPost> postList = new ArrayList<ForumPost>();
	private JKYRefreshListView refreshListView;
	private BbsOtherListAdapter postAdapter;
	private TextView emptyView;

	private final int refreshType = 1;// 下拉刷新
	private final int loadMoreType = 2;// 上滑刷新
	private final int initType = 3;// 初始化类型
	/**
	 * Each caller sets loadType before loadData, and the error handlers read it later to decide
	 * how a failure is shown.
	 */
	private int loadType = initType;// 默认加载是初始化类型

	/**
	 * Pages count from 1; onLoadMore raises this before requesting and the error handlers lower it
	 * again.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
    private String forumId;
    private String forumTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.view_listview_default);

		setViews();
        loadData(pageIndex, loadType);
	}

	@Override
	protected void initVariable() {
		forumId=getIntent().getStringExtra("fid");
		forumTitle=getIntent().getStringExtra("title");
		// The adapter wraps postList itself, so showDataView fills that list and then hands it to
		// setDatas.
		postAdapter = new BbsOtherListAdapter(this, postList, application);
	}

	@Override
	protected void setTitleViews() {
		// An empty title extra falls back to the generic "详情" heading.
		if(forumTitle.isEmpty()){
			titleText.setText("详情");
		}else{
			titleText.setText(forumTitle);
		}
		titleRightIcon.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setViews() {
		refreshListView = (JKYRefreshListView) findViewById(R.id.view_listview_pull2refresh);
		emptyView = (TextView) findViewById(R.id.view_listview_empty);
		refreshListView.setPullableViewListener(this);

		refreshListView.setAdapter(postAdapter);
	}

	private void loadData(int page, int loadType) {
		if (requestFlags[0])//判断该接口是否在进行请求，防止重复点击
			return;
		requestFlags[0] = true;
		if (loadType == initType) {
			// Only the first load shows the loading overlay; refresh and load-more rely on the
			// list's own pull indicators.
			this.showLoading();
		}
		HttpParams params = new HttpParams();
		params.put("type", forumId);
		params.put("page", "" + page);
		params.put("limit", "" + pageSize);
		HttpClient.post("https://app.forum.example/zlzs/v9/forum/list_other", params, 0, this);
	}
	@Override
	protected void showDataView(int requestCode, String json) {
		super.showDataView(requestCode, json);
		switch (requestCode) {
			case 0:
				emptyView.setVisibility(View.GONE);
				refreshListView.onFinishLoadMore();
				refreshListView.onFinishRefresh();
				List<ForumPost> list = JSONArray.parseArray(json, ForumPost.class);
				// A page shorter than pageSize means there is nothing more to load; with a page
				// size of 20, a reply of 20 keeps load-more on and a reply of 7 turns it off.
				if (list.size() < pageSize) {
					refreshListView.setPullLoadEnable(false);
				} else {
					refreshListView.setPullLoadEnable(true);
				}
				// The field pageIndex is checked here, not the requested page, so a refresh or
				// first load clears the old rows before the new ones are added.
				if (pageIndex == 1)
					postList.clear();
				postList.addAll(list);
				postAdapter.setDatas(postList);
				// The empty view is hidden at the start of every success and is shown again only
				// when the combined list has no rows.
				if (postList.size() == 0) {
					emptyView.setText("没有相关的数据");
					emptyView.setVisibility(View.VISIBLE);
				}
				Logger.d(json);
				break;
			default:
				break;
		}
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		loadType = refreshType;
		loadData(pageIndex, loadType);
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		loadType = loadMoreType;
		loadData(pageIndex, loadType);
	}


	@Override
	protected void showNetworkToast(okhttp3.Response error, int method) {
		refreshListView.onFinishRefresh();
		refreshListView.onFinishLoadMore();
		// Stepping back lets the next load-more ask for the same page again; page 1 is never
		// lowered.
		if (pageIndex > 1)
			--pageIndex;
		// A failed first load has no rows to keep, so the message goes into the empty view;
		// failures during refresh or load-more leave the rows and use the base class's report.
		if (loadType == initType) {
			emptyView.setText("网络错误，请稍后重试！");
			emptyView.setVisibility(View.VISIBLE);
		} else {
			super.showNetworkToast(error, method);
		}
	}

	@Override
	protected void showErrorMessage(int errorNo, String strMsg) {
		// Server-reported errors are handled the same way as network failures above.
		refreshListView.onFinishRefresh();
		refreshListView.onFinishLoadMore();
		if (pageIndex > 1)
			--pageIndex;
		if (loadType == initType) {
			emptyView.setText("网络错误，请稍后重试！");
			emptyView.setVisibility(View.VISIBLE);
		} else {
			super.showErrorMessage(errorNo, strMsg);
		}
	}
}
