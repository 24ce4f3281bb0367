/*
 * Lists the cases that match a keyword passed in the intent, fetched page by page from the case
 * list endpoint. Request index 0 loads page 1 and index 1 loads the next page. The per-index
 * requestFlags stop duplicate requests, and results come back by the same index through
 * showDataView. Parsed items are appended to caseItems, which the adapter displays. totalCount
 * mirrors its size and decides both when scrolling fetches more and which rows can be clicked. A
 * page shorter than pageSize marks the last page, and footer state 3 is shown from then on.
 */
package com.ts.zlzs.apps.bingli.activity;

import com.ixvivel.http.HttpClient;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixvivel.struct2.bitmap.ImageCache;
import com.ixvivel.struct2.bitmap.ImageCacheManager;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.R;
import com.ts.zlzs.activity.SimpleRefreshListActivity;
import com.ts.zlzs.apps.bingli.adapter.CaseListAdapter;
import com.ts.zlzs.apps.bingli.bean.CaseItem;
import com.ts.zlzs.apps.bingli.data.CaseDatabase;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshBase;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 病例搜索Activity
 * 
 */
public class CaseSearchActivity extends SimpleRefreshListActivity {

	/**
	 * 病例列表
	 */
	private ArrayList<CaseItem> caseItems;
	/**
	 * 病例Item点击后跳转所需对象
	 */
	private CaseItem selectedItem;
	/**
	 * 图片加载器
	 */
	private ImageCache imageLoader;
	/**
	 * 病例列表适配器
	 */
	private CaseListAdapter adapter;
	/**
	 * 空视图
	 */
	private LinearLayout emptyView;
	/**
	 * listView的items总数
	 */
	private int totalCount = 0;
	/**
	 * 搜索关键字
	 */
	private String keyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter is bound in setViews before the first request, so its results have a list to
		// fill.
		setViews();
		sendRequest(0);
	}

	@Override
	public void initVariable() {
		keyword = getIntent().getStringExtra("keyword");
		// finish() does not return early, so the remaining fields are still set up below.
		if (TextUtils.isEmpty(keyword)) {
			finish();
		}

		// This cache is resumed and paused together with the activity in onResume and onPause.
		imageLoader = ImageCacheManager.getInstance(CaseSearchActivity.this).getCache("img_small");
		caseItems = new ArrayList<CaseItem>();
		adapter = new CaseListAdapter(this, caseItems, imageLoader);
	}

	@Override
	public void setTitleViews() {
		titleText.setText(getString(R.string.case_search_title, keyword));

		// INVISIBLE hides the right title text but keeps its layout space.
		titleRightText.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setViews() {
		super.setViews();

		// Pull-to-refresh is disabled, so more data only arrives through scrolling or the retry
		// button.
		pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setDivider(null);
		listView.setAdapter(adapter);
	}

	@Override
	public void sendRequest(int requestIndex, Object... args) {
		super.sendRequest(requestIndex, args);

		switch (requestIndex) {
		/** 获取首页数据 */
		case 0:
			loadFirstPage(args);
			break;
		/** 加载下一页数据 */
		case 1:
			loadNextPage(args);
			break;
		}
	}

	@Override
	public void loadFirstPage(Object... args) {
		// The flag is set before sending, so a second call while the first page loads does
		// nothing.
		if (!requestFlags[0]) {
			requestFlags[0] = true;
			pullListView.setVisibility(View.INVISIBLE);
			showLoading();

			// Each first load restarts at page 1 and sends page and pageSize as strings.
			page = 1;

			HttpParams params = new HttpParams();
			params.put("type", "word");
			params.put("word", keyword);
			params.put("page", page + "");
			params.put("limit", pageSize + "");

			HttpClient.post("https://api.caseapp.example/zlzs/v7/case/list/", params, 0, this);
		}
	}

	@Override
	public void loadNextPage(Object... args) {
		if (!requestFlags[1]) {
			requestFlags[1] = true;
			setLoadState(1, -1);

			// The page advances before sending. A network error (state 1) or a parse failure rolls
			// it back, so the same page is fetched again.
			page++;

			HttpParams params = new HttpParams();
			params.put("type", "word");
			params.put("word", keyword);
			params.put("page", page + "");
			params.put("limit", pageSize + "");

			HttpClient.post("https://api.caseapp.example/zlzs/v7/case/list/", params, 1, this);
		}
	}

	@Override
	public void onLoadMore() {
		sendRequest(1);
	}

	@Override
	protected void showDataView(int requestType, String result) {
		super.showDataView(requestType, result);

		switch (requestType) {
		/** 首页数据 */
		case 0:
			onFirstPageLoaded(result);
			break;
		/** 下拉添加数据 */
		case 1:
			onNextPageLoaded(result);
			break;
		}
	}

	@Override
	public void onFirstPageLoaded(String result) {
		super.onFirstPageLoaded(result);

		try {
			pullListView.setVisibility(View.VISIBLE);

			hideEmptyView(pullListView);
			dismissLoading();

			final List<CaseItem> list = CaseDatabase.getInstance().parseCaseList(result);
			// A first page with no items shows the empty view instead of the list.
			if (list.size() > 0) {
				caseItems.addAll(list);
				totalCount = caseItems.size();
				adapter.notifyDataSetChanged();

				// 不足一页说明没有下一页
				isLastPage = list.size() < pageSize;
				if (isLastPage) {
					setLoadState(3, -1);
				} else {
					hideFooter();
				}

				adapter.notifyDataSetChanged();
			} else {
				showEmptyView(pullListView);
			}
		} catch (Exception e) {
			e.printStackTrace();

			showShortToastRes(R.string.data_maintaining);
		}
	}

	@Override
	public void onNextPageLoaded(String result) {
		try {
			final List<CaseItem> list = CaseDatabase.getInstance().parseCaseList(result);
			if (list.size() > 0) {
				caseItems.addAll(list);
				totalCount = caseItems.size();

				// 不足一页说明没有下一页
				isLastPage = list.size() < pageSize;
				if (isLastPage) {
					setLoadState(3, -1);
				} else {
					hideFooter();
				}

				adapter.notifyDataSetChanged();
			} else {
				// An empty next page shows the end footer but leaves isLastPage unchanged.
				setLoadState(3, -1);
			}
		} catch (JSONException e) {
			e.printStackTrace();

			showShortToastRes(R.string.data_maintaining);
			// Only a JSONException is caught here. Rolling back the page keeps the next load on
			// the page that failed to parse.
			if (page > 0)
				page--;
		}
	}

	@Override
	public void onRefreshLoaded(String result) {
		try {
			dismissLoading();
			hideEmptyView(pullListView);

			final List<CaseItem> list = CaseDatabase.getInstance().parseCaseList(result);
			if (list.size() > 0) {
				// 清空列表刷新数据
				caseItems.clear();
				// Notifies between the clear and the add so the adapter sees the empty list before
				// the new items arrive.
				adapter.notifyDataSetChanged();
				caseItems.addAll(list);
				totalCount = caseItems.size();
				adapter.notifyDataSetChanged();

				// 不足一页说明没有下一页
				isLastPage = list.size() < pageSize;
				if (isLastPage) {
					setLoadState(3, -1);
				} else {
					hideFooter();
				}

				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
			showShortToastRes(R.string.data_maintaining);
			return;
		}

		// The page is reset only after a successful parse; the early return in the catch leaves it
		// unchanged.
		page = 1;
	}

	private void showEmptyView(PullToRefreshListView listView) {
		if (emptyView == null) {
			// Inflated once and reused. It is added to the list's parent, which must be a
			// FrameLayout.
			emptyView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_default_empty_layout, null);
		}

		((FrameLayout) this.listView.getParent()).addView(emptyView);
	}

	private void hideEmptyView(PullToRefreshListView listView) {
		// Removes the view only while it is attached, so repeated calls are harmless.
		if (emptyView != null && emptyView.getParent() != null) {
			((FrameLayout) emptyView.getParent()).removeView(emptyView);
		}
	}

	@Override
	public void handleNetErr(Call call, Response extra, Exception e, int state) {
		switch (state) {
		// 网络异常，首次加载
		case 0:
			// A failed first load uses the parent's handling and also removes the list from the
			// layout.
			super.handleNetErr(call, extra, e, state);

			pullListView.setVisibility(View.GONE);
			break;
		// 网络异常，加载下一页
		case 1:
			// The page never drops below 1. Footer state 2 marks the failed load.
			if (page > 1) {
				page--;
			}
			setLoadState(2, -1);
			break;
		case 2:
			// A state 2 failure clears the empty view and shows a network toast.
			hideEmptyView(pullListView);
			showShortToastRes(R.string.net_connect_bad);
			break;
		}
	}

	@Override
	public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount) {
		super.onListScroll(view, firstVisibleItem, visibleItemCount);

		// Compares the number of visible rows, not a position, with totalCount - 1. For example,
		// with 20 items, 19 visible rows trigger the next page, or the end footer once isLastPage
		// is set.
		if (totalCount > 0 && visibleItemCount >= totalCount - 1) {
			if (isLastPage) {
				setLoadState(3, -1);
			} else {
				if (!requestFlags[1]) {
					sendRequest(1);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 前totalCount项为可点击项
		if (position < totalCount) {
			final Intent detail = new Intent(this, CaseDetailActivity.class);
			selectedItem = caseItems.get(position);
			detail.putExtra("cid", selectedItem.id);
			startActivity(detail);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		// 重新加载
		case R.id.net_error_btn:
			hideHintView();

			// Calls loadFirstPage directly, so the same requestFlags[0] guard applies.
			loadFirstPage();
			break;
		case R.id.title_iv_left:
			exitWithAnimation();
			break;
		}
	}

	@Override
	protected void onResume() {
		// The image cache resumes before the parent's onResume runs.
		imageLoader.resume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The image cache pauses before the parent's onPause runs.
		imageLoader.pause();
		super.onPause();
	}
}
