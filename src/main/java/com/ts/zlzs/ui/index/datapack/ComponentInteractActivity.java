/*
 * Shows a paged, pull-to-refresh list of interaction pairs for the id and title passed in the
 * launching intent, and opens InteractListDetailActivity for a tapped row. loadData posts id, page
 * and a limit of 20 under request code 0. The reply arrives in showDataView, which parses a JSON
 * array of ItemPair, appends it to allItems and decides whether loading more is still offered.
 */
package com.ts.zlzs.ui.index.datapack;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ixvivel.http.HttpClient;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.details.InteractListAdapter;
import com.ts.zlzs.drug.ItemPair;

import java.util.ArrayList;
import java.util.List;

public class ComponentInteractActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullableViewListener{
	
	private JKYRefreshListView listView;
	private InteractListAdapter adapter;

	private int id = -1;
	private String title = "";
	
	private int page = 1;
	/**
	 * pageItems holds only the latest reply, while allItems collects every page and is the list
	 * that the adapter and item clicks use.
	 */
	private List<ItemPair> pageItems = new ArrayList<ItemPair>();
	private List<ItemPair> allItems = new ArrayList<ItemPair>();
	private TextView emptyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_component_interact_layout);
		setViews();
		loadData(1);
	}

	@Override
	protected void initVariable() {
		// Missing extras leave id at -1 and title null.
		id = getIntent().getIntExtra("id", -1);
		title = getIntent().getStringExtra("title");
		adapter = new InteractListAdapter(this, allItems);
	}

	@Override
    protected void setTitleViews() {
    	titleText.setText(title);
		titleRightText.setVisibility(View.GONE);
    }
	
	@Override
	protected void setViews() {
		listView = (JKYRefreshListView) findViewById(R.id.view_base_refresh_lv);
		emptyView = (TextView) findViewById(R.id.view_defalut_empty_tv_no_data);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setPullableViewListener(this);
		listView.setPullToRefreshEnable(true);
		// Load-more starts off; showDataView turns it on only after a full page of 20 arrives.
		listView.setPullLoadEnable(false);
	}
	
	private void loadData(int type){
		// No request is sent while requestFlags[0] is set, and this class sets the flag but never
		// clears it.
		if(requestFlags[0]) return;
		requestFlags[0] = true;
		com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
		params.put("id",String.valueOf(id), new boolean[0]);
		params.put("limit", "20", new boolean[0]);
		// Type 1 is the first load with a loading view, 2 is a pull refresh and anything else
		// fetches the next page.
		if(type == 1){
			showLoading();
			page = 1;
		}else if(type == 2){
			page = 1;
		}else{
			page++;
		}
		params.put("page", ""+page, new boolean[0]);
		HttpClient.post("https://api.example/zlzs/v9/application/drug_interact_list", params, 0, this);
	}

	@Override
	protected void showDataView(int requestCode, String result) {
		super.showDataView(requestCode, result);
		switch (requestCode) {
			case 0:
				listView.onFinishLoadMore();
				listView.onFinishRefresh();
				pageItems.clear();
				Logger.d("返回的这是什么东西:"+result);
				// Clearing on page 1 makes a first load or a refresh replace the list rather than
				// add to it.
				if (page == 1) {
					this.allItems.clear();
				}
				if (!TextUtils.isEmpty(result)){
					pageItems = JSONArray.parseArray(result, ItemPair.class);
					allItems.addAll(pageItems);
					if (pageItems.size() == 0) {
						// 如果是第一页，并且是空的，则显示空状态页
						if (page == 1) {
							showEmptyView(listView);
						}else {
							listView.setPullLoadEnable(false);
						}
					}else{
						// A short page marks the end: with 45 items, pages 1 and 2 return 20 each
						// and keep load-more on, and page 3 returns 5 and turns it off.
						if (pageItems.size() < 20) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
						emptyView.setVisibility(View.GONE);
					}
				} else {
					//如果是第一页，并且是空的，则显示空状态页
					if (page == 1) {
						showEmptyView(listView);
					} else {
						listView.setPullLoadEnable(false);
					}
				}
				adapter.setDatas(allItems);
				break;
		}
	}
	
	private void showEmptyView(JKYRefreshListView listView){
		emptyView.setVisibility(View.VISIBLE);

		//获取了结构，无数据，没必要下拉加载更多
		listView.setPullLoadEnable(false);
	}

	@Override
	public void onRefresh() {
		loadData(2);
	}

	@Override
	public void onLoadMore() {
		loadData(3);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long rowId) {
		Intent intent = new Intent(ComponentInteractActivity.this, InteractListDetailActivity.class);
		// position is reduced by one, so row 0 of the list view is treated as a non-data row ahead
		// of allItems.
		intent.putExtra("aid", allItems.get(position-1).getAid());
		intent.putExtra("title",title);
		startActivity(intent);
	}
	
	@Override
	protected void showNetworkToast(okhttp3.Response error, int requestCode) {
		super.showNetworkToast(error, requestCode);
		// A failed request also ends the refresh and load-more indicators, which showDataView
		// would otherwise do.
		listView.onFinishLoadMore();
		listView.onFinishRefresh();
	}
}
