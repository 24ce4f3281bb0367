/*
 * Serves as the base for paged news lists. Subclasses supply the URL, extra params and parser, and
 * this class drives three request modes: first page (0), next page (1) and pull refresh (2). Each
 * request posts limit and page and is answered through showDataView with the same code. Results
 * refill one shared newsList bound to the adapter, and totalCount and isLastPage are updated after
 * each load to drive the scroll trigger for the next page. Each mode sets its requestFlags slot
 * before posting and sends nothing while that slot is set. When requestKey is set, loaded data is
 * written to a cache file on a background thread, and a failed first load reads it back and shows
 * it as the first page.
 */
package com.ts.zlzs.apps.news.activity;

import com.ixvivel.http.HttpClient;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.ixvivel.struct2.bitmap.ImageCache;
import com.ixvivel.struct2.bitmap.ImageCacheManager;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.R;
import com.ts.zlzs.activity.SimpleRefreshListActivity;
import com.ts.zlzs.apps.news.adapter.NewsListAdapter;
import com.ts.zlzs.task.NewsItem;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import okhttp3.Call;
import okhttp3.Response;

public class BaseNewsListActivity extends SimpleRefreshListActivity {
	private ImageCache imageLoader;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place and never replaced.
	 */
	protected List<NewsItem> newsList;
	protected NewsListAdapter adapter;
	/**
	 * Equals newsList.size() after every successful load; onListScroll and subclass click checks
	 * compare against it.
	 */
	protected int totalCount;
	/**
	 * Empty means no caching; otherwise it names the cache file "news_" + requestKey.
	 */
	protected String requestKey = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The first page is requested as soon as the parent has set up the screen.
		sendRequest(0);
	}

	@Override
	public void initVariable() {
		super.initVariable();
		newsList = new ArrayList<NewsItem>();
		imageLoader = ImageCacheManager.getInstance(this.getApplicationContext()).getCache("img_small");
		adapter = new NewsListAdapter(this, newsList, imageLoader);
	}

	@Override
	public void setTitleViews() {
		super.setTitleViews();
		titleLeftIcon.setVisibility(View.VISIBLE);
		titleRightText.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setupListView(PullToRefreshListView refreshView) {
		super.setupListView(refreshView);
		refreshView.setBackgroundResource(R.color.base_color);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setAdapter(adapter);
	}

	/**
	 * 加载数据
	 * 
	 * @param requestMode
	 *            0：第一次加载,1：下一页,2：刷新
	 */
	@Override
	public void sendRequest(int requestMode, Object... params) {
		super.sendRequest(requestMode, params);
		switch (requestMode) {
		case 0:
			loadFirstPage(params);
			break;
		case 1:
			loadNextPage(params);
			break;
		case 2:
			refreshList(params);
			break;
		}
	}

	@Override
	public void loadFirstPage(Object... params) {
		super.loadFirstPage(params);
		if (!requestFlags[0]) {
			requestFlags[0] = true;
			showLoading();
			pullListView.setVisibility(View.INVISIBLE);
			// A first load always asks for page 1, with the list hidden until data arrives.
			page = 1;
			HttpParams requestParams = createRequestParams(0);
			requestParams.put("limit", String.valueOf(pageSize));
			requestParams.put("page", String.valueOf(page));

			HttpClient.post(getUrl(0), requestParams, 0, this);
		}

	}

	@Override
	public void loadNextPage(Object... params) {
		super.loadNextPage(params);
		if (!requestFlags[1]) {
			requestFlags[1] = true;
			setLoadState(1, -1);
			// The page is raised before posting; if the request fails, handleNetErr mode 1 lowers
			// it again, so page 3 asks for 4 and falls back to 3 on failure.
			page++;
			HttpParams requestParams = createRequestParams(1);
			requestParams.put("limit", String.valueOf(pageSize));
			requestParams.put("page", String.valueOf(page));

			HttpClient.post(getUrl(1), requestParams, 1, this);
		}
	}

	@Override
	public void reload(Object... params) {
		super.reload(params);
		sendRequest(2);
	}

	protected String getUrl(int requestMode) {
		return "";
	}

	protected HttpParams createRequestParams(int requestMode) {
		HttpParams requestParams = new HttpParams();
		return requestParams;
	}

	/**
	 * 刷新下拉列表
	 */
	private void refreshList(Object... params) {
		if (requestFlags[2] == true) {
			return;
		}
		requestFlags[2] = true;
		// Refresh reuses the first-page params and always asks for page "1", but page itself is
		// reset only in onRefreshLoaded once parsing succeeds.
		HttpParams requestParams = createRequestParams(0);
		requestParams.put("limit", String.valueOf(pageSize));
		requestParams.put("page", "1");

		HttpClient.post(getUrl(2), requestParams, 2, this);

	}

	@Override
	protected void showDataView(int resultCode, String data) {
		super.showDataView(resultCode, data);
		switch (resultCode) {
		case 0:
			onFirstPageLoaded(data);
			break;
		case 1:
			onNextPageLoaded(data);
			break;
		case 2:
			onRefreshLoaded(data);
			break;
		}
	}

	@Override
	public void onFirstPageLoaded(String data) {
		try {

			hideHintView();
			completeRefresh(pullListView);
			pullListView.setVisibility(View.VISIBLE);
			List<NewsItem> loadData = parseList(data, 0);

			// Clearing and notifying before adding the new items makes the adapter drop the old
			// rows first.
			newsList.clear();
			adapter.notifyDataSetChanged();

			newsList.addAll(loadData);
			totalCount = newsList.size();
			// A short page means the end; with pageSize 20, 12 items set isLastPage, and exactly
			// 20 do not.
			isLastPage = loadData.size() < pageSize ? true : false;
			adapter.notifyDataSetChanged();
			saveCache(data);
		} catch (JSONException e) {
			e.printStackTrace();
			pullListView.setVisibility(View.GONE);
			showShortToastRes(R.string.data_maintaining);
			exitWithAnimation();
		}

	}

	@Override
	public void onNextPageLoaded(String data) {
		try {
			List<NewsItem> loadDatas = parseList(data, 1);
			// Page is 1 here only if it was 0 before loadNextPage, which happens after a failed
			// first load (handleNetErr sets 0). The next-page result then replaces the list and is
			// cached like a first page.
			if (page == 1) {
				newsList.clear();
				adapter.notifyDataSetChanged();
				saveCache(data);}
			newsList.addAll(loadDatas);
			totalCount = newsList.size();
			isLastPage = loadDatas.size() >= pageSize ?false:true;
			adapter.notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
			onLoadMoreFailed();
			showShortToastRes(R.string.data_maintaining);
		}
	}

	@Override
	public void onRefreshLoaded(String data) {
		try {
			completeRefresh(pullListView);
			List<NewsItem> loadData = parseList(data, 2);
			newsList.clear();
			totalCount = newsList.size();
			adapter.notifyDataSetChanged();

			newsList.addAll(loadData);
			totalCount = newsList.size();
			adapter.notifyDataSetChanged();

			// totalCount already equals the fresh item count here, because the list was cleared
			// before the add.
			isLastPage = totalCount <pageSize?true:false;
			page = 1;
			saveCache(data);
		} catch (JSONException e) {
			e.printStackTrace();
			showShortToastRes(R.string.data_maintaining);
		}
	}

	/**
	 * 保存到缓存里
	 */
	private void saveCache(String data) {
		// Without a requestKey nothing is written.
		if (!TextUtils.isEmpty(requestKey)) {
			CacheSaveThread cacheThread = new CacheSaveThread(this, data);
			cacheThread.start();
		}
	}

	@Override
	protected void showErrorMessage(int resultCode, String errorType) {
		// A failed refresh must stop the pull animation before the parent shows the error.
		if (resultCode == 2) {
			completeRefresh(pullListView);
		}
		super.showErrorMessage(resultCode, errorType);
	}

	@Override
	public void handleNetErr(Call call, Response requestState, Exception tag, int errorType) {
		switch (errorType) {
		case 0:
			// Page 0 makes a later next-page request ask for page 1, which onNextPageLoaded then
			// treats as the first page.
			page = 0;
			if (!TextUtils.isEmpty(requestKey)) {
				// With a cache key, the UI waits for the cache read; CacheLoadHandler then shows
				// the cached page or a network hint.
				CacheLoadHandler loadFromCacheRunnable = new CacheLoadHandler(this, requestState, errorType);
				loadFromCache(loadFromCacheRunnable);
			} else {
				pullListView.setVisibility(View.GONE);
				super.handleNetErr(call, requestState, tag, errorType);
			}
			break;
		case 1:
			// Undoes the raise made in loadNextPage without going below zero.
			if (page > 0) {
				page--;
			}
			setLoadState(2, -1);
			break;
		case 2:
			completeRefresh(pullListView);
			showShortToastRes(R.string.net_connect_bad);
			break;
		}
	}

	private void loadFromCache(Handler handler) {
		CacheLoadThread loadCacheThread = new CacheLoadThread(this, handler);
		loadCacheThread.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.net_error_btn:
			sendRequest(0);
			break;
		case R.id.title_iv_left:
			exitWithAnimation();
			break;
		}
	}


	@Override
	public void onLoadMore() {
		sendRequest(1);
	}

	@Override
	public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount) {
		// Only the count of visible rows is compared with the total; with 10 items, 9 or more
		// visible rows trigger a load or the end state, while 8 rows do nothing. Repeated triggers
		// are absorbed by requestFlags[1].
		if (visibleItemCount >= totalCount - 1) {
			if (isLastPage) {
				setLoadState(3, -1);
				return;
			} else {
				sendRequest(1);

			}
		}
	}

	/**
	 * Subclasses must override this; every load handler calls addAll on the result, so it may not
	 * return null.
	 */
	protected List<NewsItem> parseList(String data, int resultCode) throws JSONException {

		return null;
	}

	private File cacheFile() {
		return new File(getCacheDir(), "news_" + requestKey);
	}

	/** 把第一页数据存到缓存文件 */
	private static class CacheSaveThread extends Thread {
		private final File file;
		private final String data;

		CacheSaveThread(BaseNewsListActivity activity, String data) {
			this.file = activity.cacheFile();
			this.data = data;
		}

		@Override
		public void run() {
			try {
				// The whole file is overwritten with the response as UTF-8; a write failure is
				// only logged.
				FileOutputStream out = new FileOutputStream(file);
				out.write(data.getBytes("UTF-8"));
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 读出缓存的第一页数据, 交给 handler (没有缓存时为 null) */
	private static class CacheLoadThread extends Thread {
		private final File file;
		private final Handler handler;

		CacheLoadThread(BaseNewsListActivity activity, Handler handler) {
			this.file = activity.cacheFile();
			this.handler = handler;
		}

		@Override
		public void run() {
			String data = null;
			try {
				FileInputStream in = new FileInputStream(file);
				// The buffer is sized to the file; a missing file throws an IOException, so data
				// stays null.
				byte[] bytes = new byte[(int) file.length()];
				int read = 0;
				// A single read may return fewer bytes than asked, so the loop keeps reading until
				// the buffer is full.
				while (read < bytes.length && (read += in.read(bytes, read, bytes.length - read)) >= 0) {
				}
				in.close();
				data = new String(bytes, "UTF-8");
			} catch (IOException e) {
				// 没有缓存
			}
			// The result, possibly null, is posted so that handleMessage runs on the looper of the
			// thread that created the handler.
			handler.sendMessage(handler.obtainMessage(0, data));
		}
	}

	/** 网络失败时: 有缓存显示缓存, 否则显示网络提示 */
	private static class CacheLoadHandler extends Handler {
		private final BaseNewsListActivity activity;
		private final Response error;

		CacheLoadHandler(BaseNewsListActivity activity, Response error, int requestMode) {
			this.activity = activity;
			this.error = error;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				// Cached text goes through the same path as a live first page, including saving it
				// back to the cache.
				activity.onFirstPageLoaded((String) msg.obj);
			} else {
				activity.pullListView.setVisibility(View.GONE);
				// A null response means there was no connection at all; a non-null one means the
				// connection was poor.
				activity.showHint(activity.getString(error == null ? R.string.net_no_connect : R.string.net_connect_bad));
			}
		}
	}
}
