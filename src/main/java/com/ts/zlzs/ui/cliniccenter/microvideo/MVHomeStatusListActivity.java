/*
 * Shows one paged list of micro-video questions filtered by the status extra in the intent, with a
 * title to match. onCreate requests page 1 under request code 0, and showDataView passes the JSON
 * to bindData. Pull-to-refresh and load-more change pageNumber and request again after one second,
 * and the failure callbacks end the list's loading state and step pageNumber back. A broadcast
 * whose action is this class's name closes the screen.
 */
package com.ts.zlzs.ui.cliniccenter.microvideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import okhttp3.Response;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.upload.adapter.QuestionListAdapter;
import com.ts.zlzs.bean.upload.ArticleSummary;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 微视频不同状态的列表
 * 
 **/

public class MVHomeStatusListActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullableViewListener {

	private JKYRefreshListView pullListView;

	private QuestionListAdapter adapter;
	private int pageNumber = 1;
	/**
	 * Drives the title, the adapter and every request; any value other than normal, audit, reject
	 * or claim leaves the title text unchanged.
	 */
	private String status;
	private List<ArticleSummary> dataList = new ArrayList<ArticleSummary>();
	/**
	 * Holds only the most recent non-first page before it is appended to dataList.
	 */
	private List<ArticleSummary> newPageList = new ArrayList<ArticleSummary>();
	/**
	 * Lets other screens close this one by sending a broadcast whose action is this class's name;
	 * registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.view_listview_default);
		setViews();
		loadList(status, true);
		//注册广播
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(MVHomeStatusListActivity.class.getName());
		registerReceiver(finishReceiver, intentFilter);
	}

	@Override
	protected void initVariable() {
		// Must run before setViews, which attaches the adapter built here, and before onCreate's
		// first load, which sends status.
		status = getIntent().getStringExtra("status");
		adapter = new QuestionListAdapter(MVHomeStatusListActivity.this, dataList, status);
	}

	@Override
	protected void setTitleViews() {
		if ("normal".equals(status))
			titleText.setText("已通过");
		else if ("audit".equals(status)) {
			titleText.setText("审核中");
		} else if ("reject".equals(status)) {
			titleText.setText("已驳回");
		} else if ("claim".equals(status)) {
			titleText.setText("已认领");
		}
		titleRightText.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setViews() {
		pullListView = (JKYRefreshListView) findViewById(R.id.view_listview_pull2refresh);
		pullListView.setPullableViewListener(MVHomeStatusListActivity.this);
		pullListView.setOnItemClickListener(MVHomeStatusListActivity.this);
		pullListView.setAdapter(adapter);
	}

	private void loadList(String status, boolean isShowLoading) {
		if (!requestFlags[0]) {
			requestFlags[0] = true;

			if (isShowLoading)
				showLoading();
			HttpParams params = new HttpParams();
			params.put("sid", application.userInfo.getKuaiwen_sid());
			params.put("status", status);// normal(已通过),audit(审核中),reject(已驳回)
			params.put("page", pageNumber + "");
			// Page size 20, which bindData uses as the full-page threshold.
			params.put("count", "20");
			HttpClient.post("https://api.service.example/im/soft/v_list", params, 0, this);
		}
	}

	/** 解析列表数据：第一页替换，之后的页追加 **/
	private void bindData(String str) {
		String list = (JSONObject.parseObject(str).getString("list"));

		// For 45 items the pages hold 20, 20 and 5: page 1 fills dataList and enables load-more,
		// page 2 brings it to 40, and page 3 brings it to 45 and, being short, disables load-more.
		if (pageNumber == 1) {
			dataList.clear();
			dataList = JSONArray.parseArray(list, ArticleSummary.class);
			// An empty first page swaps the list for the empty view; a first page with 1 to 19
			// items leaves load-more as it was.
			if (dataList.size() == 0) {
				findViewById(R.id.view_listview_empty).setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
			} else if (dataList.size() >= 20) {
				pullListView.setPullLoadEnable(true);
			}
		} else {
			newPageList.clear();
			newPageList = JSONArray.parseArray(list, ArticleSummary.class);
			dataList.addAll(newPageList);
			if (newPageList.size() < 20) {
				pullListView.setPullLoadEnable(false);
			}
		}

		adapter.setDatas(dataList);
	}

	@Override
	protected void showDataView(int flag, String str) {
		super.showDataView(flag, str);
		switch (flag) {
		case 0:// 加载问题列表
			pullListView.onFinishLoadMore();
			pullListView.onFinishRefresh();
			bindData(str);
			break;

		default:
			break;
		}
	}

	@Override
	protected void showNetworkToast(Response error, int flag) {
		super.showNetworkToast(error, flag);
		pullListView.onFinishLoadMore();
		pullListView.onFinishRefresh();
		// Undoes the increment from onLoadMore so the next load-more asks for the same page again:
		// a failed page 3 leaves pageNumber at 2.
		if (pageNumber > 1) {
			pageNumber--;
		}
	}

	@Override
	protected void showErrorMessage(int flag, String errMsg) {
		super.showErrorMessage(flag, errMsg);
		pullListView.onFinishLoadMore();
		pullListView.onFinishRefresh();
		if (pageNumber > 1) {
			pageNumber--;
		}
	}

	@Override
	public void onRefresh() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Refresh always restarts at page 1, so bindData replaces the list instead of
				// appending.
				pageNumber = 1;
				loadList(status, false);
			}
		}, 1 * 1000);
	}

	@Override
	public void onLoadMore() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				pageNumber++;
				loadList(status, false);
			}
		}, 1 * 1000);
	}

	@Override
	protected void onDestroy() {
		if (finishReceiver != null) {
			// Paired with the registration in onCreate, so the receiver does not outlive the
			// activity.
			unregisterReceiver(finishReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position != 0) {// 第一行为头部布局固定 不可以点击
			// Positions are shifted by the header row, so position 1 opens the first item's notice
			// details.
			ActivityNavigator.toMVNoticeDetailsActivity(MVHomeStatusListActivity.this, dataList.get(position - 1).getId());
		}
	}
}
