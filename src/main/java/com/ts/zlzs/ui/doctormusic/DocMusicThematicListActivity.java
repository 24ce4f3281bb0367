/*
 * Shows a paged album list with pull-to-refresh and load-more. All three load paths share the page
 * field: refresh resets it to 1, load-more advances it first, and failures step it back so the
 * same page is requested next time. bindList and onAfter read page to decide whether to replace or
 * append and which indicator to close. requestFlags[0] allows only one list request at a time, and
 * a local broadcast receiver redraws the rows when playback status changes.
 */
package com.ts.zlzs.ui.doctormusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import okhttp3.Response;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.docmusic.DocMusicThematicAdapter;
import com.ts.zlzs.catalog.Album;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑列表
 */
public class DocMusicThematicListActivity extends BaseActivity {

	private RecyclerView listView;
	private DocMusicThematicAdapter adapter;
	private TwinklingRefreshLayout refreshLayout;
	private View emptyView;

	private int page = 1, pageSize = 20;
	private List<Album> items = new ArrayList<>(), parsedItems = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.view_base_refresh_recyclerview_layout);
		setViews();

		// Registered here and unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(playStateReceiver,
			new IntentFilter("intent_action_voice_play_changed"));
		loadPage(1);
	}

	@Override
	protected void initVariable() {
		// The adapter is built over items, which bindList fills and passes back through setData.
		adapter = new DocMusicThematicAdapter(this, application, items);
	}

	@Override
	protected void setTitleViews() {
		titleText.setText("杏林之声");
		titleRightIcon.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {
		listView = findViewById(R.id.common_refresh_recycler_view_rv);
		refreshLayout = findViewById(R.id.common_refresh_view);
		emptyView = findViewById(R.id.common_refresh_recycler_view_empty);

		refreshLayout.setEnableRefresh(true);
		refreshLayout.setEnableLoadmore(true);
		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				super.onRefresh(refreshLayout);
				// page is set before loadPage runs, so it already holds the requested page when
				// the response or error arrives.
				page = 1;
				loadPage(2);
			}

			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				super.onLoadMore(refreshLayout);
				page++;
				loadPage(3);
			}
		});

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		listView.setLayoutManager(layoutManager);
		listView.setAdapter(adapter);
	}

	/** loadMode: 1 首次加载, 2 下拉刷新, 3 加载更多 */
	private void loadPage(int loadMode) {
		// requestFlags[0] allows a single list request at a time. It is set here, before the post.
		if(requestFlags[0])return;
		requestFlags[0] = true;
		// Only the first load (mode 1) shows the blocking loading view. Refresh and load-more rely
		// on the layout's own indicators.
		if(loadMode == 1) {
			showLoading();
		}
		HttpParams params = new HttpParams();
		params.put("page", page);
		params.put("limit", pageSize);
		HttpClient.post("https://iapp.docportal.example/zlzs/v9/radio/zt_list", params, 0, this);
	}

	@Override
	protected void showDataView(int requestCode, String result) {
		super.showDataView(requestCode, result);
		switch(requestCode) {
			case 0:
				bindList(result);
				break;
			default:
				break;
		}
	}

	private void bindList(String result) {
		// Page 1 replaces the list, and any later page appends to it.
		if(page == 1) {
			items.clear();
		}
		parsedItems = JSONObject.parseArray(result, Album.class);
		items.addAll(parsedItems);
		// A short page marks the end. With pageSize 20, a response of 13 albums turns load-more
		// off, while exactly 20 keeps it on.
		if(parsedItems.size() < pageSize) {
			refreshLayout.setEnableLoadmore(false);
		} else {
			refreshLayout.setEnableLoadmore(true);
		}
		// The empty view shows only when the first page comes back with no albums.
		if(items.size() == 0 && page == 1) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		adapter.setData(items);
	}

	@Override
	protected void showErrorMessage(int requestCode, String resultDesc) {
		super.showErrorMessage(requestCode, resultDesc);
		// A failed load-more steps page back so the next load-more asks for the same page. Page 1
		// is never decremented here.
		if(page > 1 && requestCode == 0) {
			page--;
		}
	}

	@Override
	public void onAfter(String result, Exception e, int requestCode) {
		super.onAfter(result, e, requestCode);
		if(requestCode == 0) {
			// page decides which indicator to close: above 1 means load-more, otherwise it was a
			// refresh or the first load.
			if(page > 1) {
				refreshLayout.finishLoadmore();
			} else {
				refreshLayout.finishRefreshing();
			}
		}
	}

	@Override
	protected void showNetworkToast(Response errorInfo, int requestCode) {
		super.showNetworkToast(errorInfo, requestCode);
		boolean isListRequest = requestCode == 0;
		boolean isLoadMore = page > 1;
		// A network failure during load-more also steps page back.
		if(isListRequest & isLoadMore) {
			page--;
		}
	}

	private BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any of the four playback status values triggers a full redraw so each row's play
			// state matches the player. Other values, such as action_pause, are ignored.
			String action = intent.getStringExtra("action");
			if(TextUtils.equals(action, "status_complete")
				|| TextUtils.equals(action, "status_error")
				|| TextUtils.equals(action, "status_pause")
				|| TextUtils.equals(action, "status_play")) {
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Exceptions from unregistering are only printed.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(playStateReceiver);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
