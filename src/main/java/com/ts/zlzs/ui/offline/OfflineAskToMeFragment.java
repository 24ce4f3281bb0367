/*
 * Lists the questions put to the current user and opens the answer screen for a tapped row.
 * loadData posts request 1 guarded by loadingFlags[1], and onSuccessData parses the array, hands
 * it to the adapter and rebuilds tids in the same order. That tid list, with the row index, is
 * what the detail screen walks through. A receiver for the refresh broadcast the detail screen
 * sends after each answer reloads the list. It is registered in onCreateView and unregistered in
 * onDestroy.
 */
package com.ts.zlzs.ui.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.offline.adapter.OfflineDepartmentAdapter;
import com.ts.zlzs.model2.PatientQuestion;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class OfflineAskToMeFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullableViewListener{

	private JKYRefreshListView listView;
	private TextView statusMsgText,retryText;
	private LinearLayout statusLayout;

	private OfflineDepartmentAdapter adapter ;
	private List<PatientQuestion> asktomeItems = new ArrayList<>();
	/**
	 * Tids in the same order as asktomeItems, so an index into one is valid in the other.
	 */
	private List<String> tids = new ArrayList<>();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		setContentLayout(R.layout.frag_offline_advisory_department_layout);
		setViews();

		getActivity().registerReceiver(refreshReceiver,new IntentFilter("intent_action_offline_refresh_asktome_list"));
		return rootView;
	}

	@Override
	protected void initVariable() {
		adapter = new OfflineDepartmentAdapter(getActivity(), asktomeItems);
	}

	@Override
	protected void initViews() {
		titleLayout.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {
		statusLayout = (LinearLayout)rootView.findViewById(R.id.flay_offline_lay_status);
		statusMsgText = (TextView)rootView.findViewById(R.id.flay_offline_tv_msg);
		retryText = (TextView)rootView.findViewById(R.id.flay_offline_lay_tv_retry);
		retryText.setOnClickListener(this);
		listView = (JKYRefreshListView)rootView.findViewById(R.id.view_listview_pull2refresh);
		listView.setPullableViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);

		loadData(true);
	}
	@Override
	protected void onViewClick(int viewId) {
		super.onViewClick(viewId);
		if(viewId == R.id.flay_offline_lay_tv_retry) {
			loadData(true);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 is not a data row, so row n maps to asktomeItems index n - 1, and that index is
		// passed as the start position.
		if(position != 0) {
			ActivityNavigator.toOfflineAskToMeDetailsActivity(getActivity(), asktomeItems.get(position - 1).getTid(), position - 1, tids);
		}
	}
	
	private void loadData(boolean isShow) {
		// loadingFlags[1] stops overlapping loads from the retry button, pull-to-refresh and the
		// broadcast.
		if(!loadingFlags[1]) {
			loadingFlags[1] = true;
			
			if(isShow) {
				showLoadingDialog();
			}
			HttpParams httpParams= new HttpParams();
			httpParams.put("sid", app.userInfo.kuaiwen_sid);
			
			HttpClient.post("https://api.example/im/ask/myasktome", httpParams, 1, this);
		}

	}
	
	@Override
	protected void onSuccessData(int requestWhat, String result) {
		super.onSuccessData(requestWhat, result);
		statusLayout.setVisibility(View.GONE);
		listView.onFinishLoadMore();
		listView.onFinishRefresh();
		switch (requestWhat) {
		// Request codes 0 and 1 take the same path; loadData itself posts code 1.
		case 0:
		case 1:
			asktomeItems = JSONArray.parseArray(result, PatientQuestion.class);
			adapter.setDatas(asktomeItems);
			// tids is cleared and refilled in place, so it stays index-aligned with the newly
			// parsed asktomeItems.
			tids.clear();
			for(PatientQuestion question : asktomeItems) {
				tids.add(question.getTid());
			}
			if(asktomeItems.size() == 0) {
				statusLayout.setVisibility(View.VISIBLE);
				statusMsgText.setText("暂无相关数据");
				retryText.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
			}else {
				listView.setVisibility(View.VISIBLE);
			}
			Logger.d(result);
			break;

		default:
			break;
		}
	}
	
	
	@Override
	protected void showLoadError(Response error, int requestWhat) {
		super.showLoadError(error, requestWhat);
		listView.onFinishLoadMore();
		listView.onFinishRefresh();
		statusLayout.setVisibility(View.VISIBLE);
		retryText.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onCodeError(int requestWhat, String msg) {
		super.onCodeError(requestWhat, msg);
		listView.onFinishLoadMore();
		listView.onFinishRefresh();
		statusLayout.setVisibility(View.VISIBLE);
		statusMsgText.setText(msg);
		retryText.setVisibility(View.GONE);
	}
	
	@Override
	public void onRefresh() {
		// The reload is delayed by one second before it runs, without showing the loading dialog.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadData(false);
			}
		}, 1000);
		
	}
	@Override
	public void onLoadMore() {
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Unregistering is wrapped in a try block so a receiver that is no longer registered
			// does not end onDestroy with an exception.
			if (refreshReceiver != null)
				getActivity().unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Waits half a second after the detail screen's broadcast, then reloads quietly.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					loadData(false);
				}
			}, 500);
			
		}
	};
}
