/*
 * Lists the forum threads the user has collected, loaded from the server in pages of 10 with
 * pull-to-refresh and pull-up paging. onCreate sets up the list and starts the first load.
 * loadData picks the page and posts it with the uid. showDataView turns the reply into ThreadInfo
 * rows, clears the list for page 1 and appends for later pages. A tapped row opens its thread in
 * the in-app web page by tid.
 */
package com.ts.zlzs.ui.personal.collection;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapters.content.ForumThemeAdapter;
import com.ts.zlzs.forum.ThreadInfo;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 论坛主题收藏界面
 * 
 * */
public class LuntanThemeCollectionActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullableViewListener{

	private JKYRefreshListView refreshListView;
	/**
	 * items is the adapter's backing list across all pages; newItems is only the most recent page
	 * and drives the load-more switch.
	 */
	private List<ThreadInfo> items, newItems;
	private ForumThemeAdapter adapter;
	/**
	 * Current page number, shared between loadData, which sets it, and showDataView, which clears
	 * items when it is 1.
	 */
	private int page = 1;
	private TextView emptyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_message_layout);
		setViews();
		loadData(1);
	}
	
	@Override
	protected void initVariable() {
		items = new ArrayList<ThreadInfo>();
		newItems = new ArrayList<ThreadInfo>();
	}

	@Override
	protected void setTitleViews() {
		titleRightText.setVisibility(View.GONE);
		titleText.setText("论坛主题");
	}

	@Override
	protected void setViews() {
		emptyView = (TextView) findViewById(R.id.view_defalut_empty_tv_no_data);
		refreshListView = (JKYRefreshListView) findViewById(R.id.act_message_rls_message);
		refreshListView.setOnItemClickListener(this);
		refreshListView.setPullableViewListener(this);
		refreshListView.setPullToRefreshEnable(true);
		refreshListView.setPullLoadEnable(false);
		adapter = new ForumThemeAdapter(this, items, application);
		refreshListView.setAdapter(adapter);
	}

	/** type: 1 first load with loading view, 2 refresh, otherwise next page */
	private void loadData(int type){
		// The guard flag is raised before the post, so repeated pulls send nothing while it stays
		// set.
		if(!requestFlags[0]){
			HttpParams params = new HttpParams();
			params.put("uid", application.userInfo.uid);
			// Type 1 also shows the loading view; types 1 and 2 restart at page 1, and any other
			// value moves to the next page, so page 2 becomes 3.
			if (type == 1) {
				showLoading();
				page = 1;
			} else if (type == 2) {
				page = 1;
			} else {
				page += 1;
			}
			params.put("page", page + "");
			params.put("limit", "10");
			requestFlags[0] = true;
			HttpClient.post("https://app.clinic.example/v9/forum/collect_list", params, 0, this);
		}
	}
	
	@Override
	protected void showDataView(int flag, String res) {
		super.showDataView(flag, res);
		switch (flag) {
		case 0:
			refreshListView.onFinishRefresh();
			refreshListView.onFinishLoadMore();
			// Clearing only on page 1 makes refresh a replacement and load-more an append.
			if(page == 1)
				items.clear();
			newItems = JSONArray.parseArray(res, ThreadInfo.class);
			items.addAll(newItems);
			// With no rows at all, the list is hidden and the empty text is shown instead.
			if(items.isEmpty()){
				refreshListView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setText("暂无相关数据");
			}else{
				emptyView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				refreshListView.setOnItemClickListener(this);
				// Fewer than 10 new rows means the last page was reached, so load-more is
				// disabled; exactly 10 leaves it enabled.
				if(newItems.size() < 10)
					refreshListView.setPullLoadEnable(false);
				else
					refreshListView.setPullLoadEnable(true);				
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Waits 2000 ms before reloading page 1.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				loadData(2);
			}
		}, 2000);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View convertView, int position, long arg3) {
		// Rows sit one position after their index in items, so position 1 maps to items.get(0) and
		// position 0 opens nothing.
		if(position > 0){
			ActivityNavigator.toAPPWeb(this, "https://app.clinic.example/v9/forum/show?tid=" + items.get(position-1).getTid(), "");
		}
	}

	@Override
	public void onLoadMore() {
		loadData(3);
	}
	
}
