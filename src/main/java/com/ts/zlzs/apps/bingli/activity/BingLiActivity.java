/*
 * Shows a list of medical case summaries: cached JSON is shown first, then pages are fetched from
 * the server and the list is saved back to the cache. `onCreate` starts `ReadCacheThread` on the
 * cache file. The thread hands the JSON to `LocalCaseLoader` on the main thread, which shows it
 * and then sends request 0. Server replies come back through `showDataView` and `handleNetErr`
 * under request codes 0 (first page), 1 (next page) and 2 (latest). Each reply updates the shared
 * `caseList`, `caseCount`, `pageIndex` and `hasMore`, and saves the page to the cache file and the
 * "maxid" preference.
 */
package com.ts.zlzs.apps.bingli.activity;

import com.ixvivel.http.HttpClient;
import com.ts.zlzs.ZlzsApplication;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivel.struct2.bitmap.ImageCache;
import com.ixvivel.struct2.bitmap.ImageCacheManager;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseZlzsRefreshListActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.bingli.adapter.CaseListAdapter;
import com.ts.zlzs.apps.bingli.bean.CaseItem;
import com.ts.zlzs.apps.bingli.data.CaseDatabase;
import com.ts.zlzs.config.AppCache;
import com.ixvivel.libs.util.AnimationHelper;
import com.ts.zlzs.utils.MenuPopupHolder;
import com.ixvivel.libs.util.PreferenceEditor;
import com.ixvivel.libs.views.slidingmenu.SlidingMenu;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import okhttp3.Call;
import okhttp3.Response;

public class BingLiActivity extends BaseZlzsRefreshListActivity {
	private EditText searchEditText;
	private Button searchButton;

	/**
	 * 提示文字(推荐已为你更新XX个新病历)
	 */
	TextView tipsView;
	/**
	 * Created on the first `showTips` call and reused after that; its listener hides `tipsView`
	 * when the fade ends.
	 */
	private AlphaAnimation tipsAnimation;
	private InputMethodManager inputMethodManager;
	private SlidingMenu slidView;
	private CaseListAdapter caseAdapter;
	private ArrayList<CaseItem> caseList;
	private ImageCache imageCache;
	/**
	 * Used as the file name of the cached list inside the app cache directory (see `cacheFile`).
	 */
	private final String listType = "case_list"; // 列表类型(列表记录分级)
	/**
	 * Sent as the "sort" parameter; `reloadCases` reloads it from the "sid" preference, which
	 * defaults to "0".
	 */
	private String sortOrder = "0"; // 排序
	/**
	 * Kept equal to `caseList.size()` after each fill. With no cases shown, a first-page network
	 * error shows the full error view instead of a toast, and item clicks at or past this index
	 * are ignored.
	 */
	private int caseCount = 0;
	/**
	 * Overwritten in `initVariable` by the "from" extra, so it is null when the extra is absent;
	 * only "obtain_coin" hides the title actions.
	 */
	private String fromTab = "main_tab"; // 入口
	/**
	 * Broadcast by `clearNewFlag` each time the new-case counter is reset.
	 */
	private Intent checkNewIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One receiver instance is registered for two actions, and both lead to `reloadCases`. The
		// single `unregisterReceiver` call in `onDestroy` removes both registrations.
		registerReceiver(refreshReceiver, new IntentFilter(
				"com.ts.zlzs.intent.ACTION_REFRESH_CASELIST"));
		registerReceiver(refreshReceiver, new IntentFilter(
				"com.ts.zlzs.intent.ACTION_CASE_CATEGORY_CHANGED"));
		setContentLayout(R.layout.activity_case_list_layout);
		setViews();
		// Runs after `setViews` because the cached data is pushed into the adapter that `setViews`
		// attaches to the list.
		loadLocalCases();
	}

	@Override
	public void initVariable() {
		super.initVariable();
		slidView = new SlidingMenu(this);
		fromTab = getIntent().getStringExtra("from");
		imageCache = ImageCacheManager.getInstance(getApplicationContext()).getCache("img_small");
		caseList = new ArrayList<CaseItem>();
		caseAdapter = new CaseListAdapter(this, caseList, imageCache);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		checkNewIntent = new Intent("com.ts.zlzs.intent.ACTION_CHECKNEW");
	}

	@Override
	public void setTitleViews() {
		super.setTitleViews();
		titleText.setText(R.string.title_case);
		if ("obtain_coin".equals(fromTab)) {
			titleLeftIcon.setVisibility(View.INVISIBLE);
			titleRightText.setVisibility(View.INVISIBLE);
		} else {
			titleLeftIcon.setVisibility(View.VISIBLE);
			titleRightText.setVisibility(View.VISIBLE);
			titleRightText.setText(R.string.upload_case);
		}

		// 显示分类图标
		Drawable drawable = getResources().getDrawable(
				R.drawable.ic_title_category_new);
		drawable.setBounds(0, 0, 30, 30);
		titleLeftIcon.setImageDrawable(drawable);
	}

	@Override
	public void setViews() {
		super.setViews();
		refreshList = (PullToRefreshListView) findViewById(R.id.activity_case_list_refreshListView);
		setupRefreshList(refreshList);
		listView.setDivider(null);

		searchEditText = (EditText) findViewById(R.id.view_search_etv_keywords);
		searchButton = (Button) findViewById(R.id.view_search_btn_search);
		tipsView = (TextView) findViewById(R.id.activity_case_list_tv_tips);

		searchEditText.setHint(R.string.please_input_search_case_keywords);
		searchButton.setOnClickListener(this);
		listView.setAdapter(caseAdapter);
	}

	private void loadLocalCases() {
		LocalCaseLoader loader = new LocalCaseLoader(this);
		// The `Handler` is built here on the main thread, so the cached JSON read by the worker
		// thread is handled back on the main thread.
		new ReadCacheThread(this, loader).start();
	}

	@Override
	public void sendRequest(int what, Object... params) {
		// Only the request code is passed up; any params are dropped.
		super.sendRequest(what);
		switch (what) {
		case 0:
			loadFirstPage();
			break;
		case 1:
			loadNextPage();
			break;
		case 2:
			requestLatest();
			break;
		default:
			break;
		}
	}

	@Override
	public void loadFirstPage(Object... params) {
		// Each `requestFlags` slot matches a request code. While a slot is set, a second request
		// of the same kind is ignored. For example, the fallback `sendRequest(0)` in
		// `loadFromDatabase` is skipped if `LocalCaseLoader` already started it.
		if (!requestFlags[0]) {
			requestFlags[0] = true;
			showLoading();
			HttpParams cacheParams = new HttpParams();
			cacheParams.put("type", "sort");
			cacheParams.put("sort", sortOrder);
			cacheParams.put("page", "1");
			cacheParams.put("limit", pageSize + "");
			// The third argument is the request code that comes back in `showDataView` or
			// `handleNetErr`.
			HttpClient.post("https://api.caseapp.example/v7/case/list/", cacheParams, 0, this);
		}
	}

	@Override
	public void loadNextPage(Object... params) {
		if (!requestFlags[1]) {
			requestFlags[1] = true;
			setLoadState(1, -1);
			// `pageIndex` is incremented before the request and decremented again in
			// `handleNetErr` case 1 or on a JSON error.
			pageIndex++;
			HttpParams cacheParams = new HttpParams();
			cacheParams.put("type", "sort");
			cacheParams.put("sort", sortOrder);
			cacheParams.put("page", pageIndex + "");
			// Starting from `pageIndex` 0, this asks for page 1 with twice the page size and
			// leaves `pageIndex` at 2. With a `pageSize` of 10, that means page 1 with limit 20;
			// the next call then asks for page 3 with limit 10.
			if (pageIndex == 1) {
				cacheParams.put("limit", (pageSize * 2) + "");
				pageIndex++;
			} else {
				cacheParams.put("limit", pageSize + "");
			}
			HttpClient.post("https://api.caseapp.example/v7/case/list/", cacheParams, 1, this);
		}
	}

	/**
	 * 请求最新的病历列表信息
	 */
	private void requestLatest() {
		if (!requestFlags[2]) {
			requestFlags[2] = true;
			HttpParams cacheParams = new HttpParams();
			cacheParams.put("type", "sort");
			cacheParams.put("sort", sortOrder);
			cacheParams.put("page", "1");
			cacheParams.put("limit", pageSize + "");
			HttpClient.post("https://api.caseapp.example/v7/case/list/", cacheParams, 2, this);
		}
	}

	@Override
	public void reload(Object... params) {
		sendRequest(2);
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// A pull-to-refresh sends request 1 (`loadNextPage`), not request 2.
		sendRequest(1);
	}

	/**
	 * Shows the cached JSON. An empty parsed list leaves the current list untouched, and a parse
	 * failure falls back to a first-page request.
	 */
	final void loadFromDatabase(String json) {
		try {
			updateLastRefreshTime(refreshList);
			List<CaseItem> list = CaseDatabase.getInstance().parseCaseList(json);
			if (list.size() == 0) {
				return;
			}
			caseList.clear();
			caseList.addAll(list);
			caseCount = caseList.size();
			caseAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			sendRequest(0);
		}
	}

	@Override
	protected void showDataView(int what, String json) {
		switch (what) {
		case 0:
			onFirstPageLoaded(json);
			break;
		case 1:
			onNextPageLoaded(json);
			break;
		case 2:
			onRefreshLoaded(json);
			break;
		default:
			break;
		}
	}

	@Override
	public void handleNetErr(Call call, Response what, Exception params, int stateCode) {
		dismissLoading();
		switch (stateCode) {
		case 0:
			// The full error view from the base class appears only when no cases are on screen;
			// otherwise a toast keeps the shown list in place.
			if (caseCount <= 0) {
				super.handleNetErr(call, what, params, stateCode);
			} else {
				showShortToastRes(R.string.net_connect_bad);
			}
			break;
		case 1:
			// Undoes the increment done in `loadNextPage`, so the same page is asked for again
			// next time.
			if (pageIndex > 0) {
				pageIndex--;
			}
			setLoadState(2, -1);
			break;
		case 2:
			updateLastRefreshTime(refreshList);
			showShortToastRes(R.string.net_connect_bad);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFirstPageLoaded(String json) {
		try {
			dismissLoading();
			updateLastRefreshTime(refreshList);
			// `clearNewFlag` also runs unconditionally at the end of this method.
			if (AppCache.newCaseCount > 0) {
				clearNewFlag();
			}
			List<CaseItem> list = CaseDatabase.getInstance().parseCaseList(json);
			if (list.size() > 0) {
				// When cases are already shown, `showNewCount` clears `caseList`, so the `addAll`
				// below replaces the list instead of appending to it.
				showNewCount(list);
				caseList.addAll(list);
				caseCount = caseList.size();
				caseAdapter.notifyDataSetChanged();
				// A page shorter than `pageSize` sets `hasMore` true and shows footer state 3; a
				// full page hides the footer. For example, 7 items with a `pageSize` of 20 gives
				// `hasMore` true.
				hasMore = list.size() < pageSize ? true : false;
				if (hasMore) {
					setLoadState(3, -1);
				} else {
					hideFooter();
				}
				caseAdapter.notifyDataSetChanged();
				saveCache(json);
				// The first item's id is stored as "maxid".
				saveMaxId(list.get(0));
			} else {
				showTips(getString(R.string.case_new_tips, 0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set whether or not parsing succeeded.
		pageIndex = 1;
		clearNewFlag();
	}

	@Override
	public void onNextPageLoaded(String json) {
		try {
			List<CaseItem> list = CaseDatabase.getInstance().parseCaseList(json);
			if (list.size() > 0) {
				// If `pageIndex` is 1 when this reply arrives, the page replaces the list and
				// becomes the new cache and "maxid" instead of being appended.
				if (pageIndex == 1) { // 从服务端请求最新的记录1页
					caseList.clear();
					caseAdapter.notifyDataSetChanged();
					saveCache(json);
					saveMaxId(list.get(0));
					clearNewFlag();
				}
				caseList.addAll(list);
				caseCount = caseList.size();
				hasMore = list.size() < pageSize ? true : false;
				if (hasMore) {
					setLoadState(3, -1);
				} else {
					hideFooter();
				}
				caseAdapter.notifyDataSetChanged();
			} else {
				setLoadState(3, -1);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			showShortToastRes(R.string.data_maintaining);
			if (pageIndex > 0) {
				pageIndex--;
			}
		}
	}

	/**
	 * Handles request 2 exactly as `onFirstPageLoaded` handles request 0.
	 */
	@Override
	public void onRefreshLoaded(String json) {
		try {
			dismissLoading();
			updateLastRefreshTime(refreshList);
			if (AppCache.newCaseCount > 0) {
				clearNewFlag();
			}
			List<CaseItem> list = CaseDatabase.getInstance().parseCaseList(json);
			if (list.size() > 0) {
				showNewCount(list);
				caseList.addAll(list);
				caseCount = caseList.size();
				caseAdapter.notifyDataSetChanged();
				hasMore = list.size() < pageSize ? true : false;
				if (hasMore) {
					setLoadState(3, -1);
				} else {
					hideFooter();
				}
				caseAdapter.notifyDataSetChanged();
				saveCache(json);
				saveMaxId(list.get(0));
			} else {
				showTips(getString(R.string.case_new_tips, 0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		pageIndex = 1;
		clearNewFlag();
	}

	@Override
	public void onScrollStateChange(AbsListView view, int totalCount,
			int lastItem) {
		super.onScrollStateChange(view, totalCount, lastItem);
		// Fires once the last visible position reaches the last case. For example, with a
		// `caseCount` of 20, a `lastItem` of 19 triggers it.
		if (lastItem >= caseCount - 1) {
			if (hasMore) {
				setLoadState(3, -1);
			} else {
				sendRequest(1);
			}
		}
	}

	@Override
	public void onListItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or past `caseCount` are not cases and are ignored.
		if (position < caseCount) {
			Intent intent = new Intent(BingLiActivity.this,
					CaseDetailActivity.class);
			intent.putExtra("cid", caseList.get(position).id);
			intent.putExtra("article_title", caseList.get(position).title);
			intent.putExtra("author_name", caseList.get(position).authorName);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.net_error_btn:
			// 重新请求数据
			sendRequest(0);
			break;
		case R.id.title_iv_left:
			// The category list itself is opened by whoever receives this broadcast; the click is
			// also logged as an analytics event.
			sendBroadcast(new Intent("com.ts.zlzs.intent.ACTION_CASE_OPEN_CATEGORY_LIST"));
			MobclickAgent.onEvent(getApplicationContext(),
					"v6_bing_li_classification");
			break;
		case R.id.title_tv_right:
			// Uploading a case needs a logged-in user; otherwise the login screen opens.
			if (!ZlzsApplication.instance.isLoggedIn) {
				ActivityNavigator.toLogin(this);
			} else {
				startActivity(new Intent(BingLiActivity.this,
						CaseCreateActivity.class));
				AnimationHelper.pushLeftInAndOut(this);
			}
			break;
		case R.id.view_search_btn_search:
			doSearch();
			break;
		default:
			break;
		}
	}

	/**
	 * Called by `CaseListReceiver`. It rereads the sort order, clears the list and paging state,
	 * then fetches the first page.
	 */
	final void reloadCases() {
		sortOrder = PreferenceEditor.make(getApplicationContext()).getStringData(
				"sid", "0");
		hasMore = false;
		pageIndex = 1;
		caseList.clear();
		caseCount = 0;
		if (caseAdapter != null) {
			caseAdapter.notifyDataSetChanged();
		}
		pageIndex = 1;
		sendRequest(0);
	}

	private void saveCache(final String json) {
		new SaveCacheThread(this, json).start();
	}

	/**
	 * 消除新帖提醒通知
	 */
	private void clearNewFlag() {
		// Resets the app-wide new-case counter and broadcasts `checkNewIntent`.
		AppCache.newCaseCount = 0;
		sendBroadcast(checkNewIntent);
	}

	/**
	 * 保存记录的最大id
	 */
	private void saveMaxId(CaseItem item) {
		// Any failure while storing "maxid" is printed and ignored.
		try {
			PreferenceEditor.make(getApplicationContext()).setStringData("maxid",
					item.id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts how many fetched items have a numeric id above the current top case, then shows that
	 * count as a tip. It does nothing when no cases are shown yet or the fetched list is empty.
	 */
	private void showNewCount(List<CaseItem> list) {
		if (caseCount <= 0 || list.size() <= 0) {
			return;
		}
		CaseItem topItem = caseList.get(0);
		int newCount = 0;
		// Scans from the end for the last index whose id beats the current top id. For example,
		// with a top id of 100 and fetched ids 103, 102, 101, 100, 99, the match is at index 2, so
		// `newCount` is 3.
		for (int i = list.size() - 1; i >= 0; --i) {
			CaseItem item = list.get(i);
			// A non-numeric id makes `parseInt` throw; the callers catch it, so the list is then
			// left as it was.
			if (Integer.parseInt(item.id) > Integer
					.parseInt(topItem.id)) {
				newCount = i + 1;
				break;
			}
		}
		showTips(getString(R.string.case_new_tips, newCount));
		// Clears the list so the caller's `addAll` replaces it; `caseCount` is updated by the
		// caller.
		caseList.clear();
		caseAdapter.notifyDataSetChanged();
	}

	/**
	 * 显示提示文字
	 * 
	 * @param text
	 *            文字内容
	 */
	private void showTips(String text) {
		tipsView.setVisibility(View.VISIBLE);
		tipsView.setText(text);
		// The listener is attached only once, when the animation is first created.
		if (tipsAnimation == null) {
			tipsAnimation = AnimationHelper.getTipsAnimation();
			tipsAnimation.setAnimationListener(new CaseListTipsAnimationListener(this));
		}
		tipsView.setAnimation(tipsAnimation);
		tipsAnimation.startNow();
	}

	private void doSearch() {
		String keywords = searchEditText.getText().toString();
		// Empty input and whitespace-only input get different toasts.
		if (TextUtils.isEmpty(keywords)) {
			showShortToastRes(R.string.please_input_search_case_keywords);
		} else if (TextUtils.isEmpty(keywords.trim())) {
			showShortToastRes(R.string.search_case_keywords_noaction);
		} else {
			hideKeyboard();
			Intent intent = new Intent(BingLiActivity.this,
					CaseSearchActivity.class);
			// The keywords are passed untrimmed.
			intent.putExtra("keyword", keywords);
			startActivity(intent);
			AnimationHelper.pushLeftInAndOut(this);
		}
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(
				searchEditText.getWindowToken(), 0);
	}

	@Override
	protected void onResume() {
		// The image cache is resumed and paused together with the activity.
		imageCache.resume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		imageCache.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (MenuPopupHolder.getPopup(this).isShowing()) {
			MenuPopupHolder.getPopup(this).dismiss();
		} else {
			MenuPopupHolder.getPopup(this).showAtLocation(
					(View) findViewById(R.id.activity_menu_location), Gravity.BOTTOM,
					0, 0);
		}
		// Returning false keeps the system options menu from showing; the menu key only toggles
		// the popup anchored at the bottom.
		return false;
	}

	/**
	 * Initialised when the instance is created, so it already exists when `onCreate` registers it.
	 */
	BroadcastReceiver refreshReceiver = new CaseListReceiver(this);

	/** 本地保存的病历列表 */
	private File cacheFile() {
		// Both the save thread and the read thread use this one file.
		return new File(getCacheDir(), listType);
	}

	/** 保存最新一页病历到本地 */
	private static class SaveCacheThread extends Thread {
		private final File file;
		private final String json;

		SaveCacheThread(BingLiActivity activity, String json) {
			// Only the file is kept, so the thread holds no reference to the activity.
			this.file = activity.cacheFile();
			this.json = json;
		}

		@Override
		public void run() {
			try {
				FileOutputStream out = new FileOutputStream(file);
				// Overwrites the whole file with the latest page's JSON.
				out.write(json.getBytes("UTF-8"));
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 读出本地保存的病历列表, 交给 handler (没有时为 null) */
	private static class ReadCacheThread extends Thread {
		private final File file;
		private final Handler handler;

		ReadCacheThread(BingLiActivity activity, Handler handler) {
			this.file = activity.cacheFile();
			this.handler = handler;
		}

		@Override
		public void run() {
			String json = null;
			try {
				FileInputStream in = new FileInputStream(file);
				// The buffer is sized to the whole file and filled until it is full.
				byte[] bytes = new byte[(int) file.length()];
				int read = 0;
				while (read < bytes.length && (read += in.read(bytes, read, bytes.length - read)) >= 0) {
				}
				in.close();
				json = new String(bytes, "UTF-8");
			} catch (IOException e) {
				// 本地没有病历
			}
			// A message is sent even when `json` is null, so the loader always goes on to request
			// the first page.
			handler.sendMessage(handler.obtainMessage(0, json));
		}
	}

	/** 先显示本地的病历, 再请求最新的 */
	private static class LocalCaseLoader extends Handler {
		private final BingLiActivity activity;

		LocalCaseLoader(BingLiActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				activity.loadFromDatabase((String) msg.obj);
			}
			// Sent whether or not a cached list was shown.
			activity.sendRequest(0);
		}
	}

	/** 提示文字淡出后隐藏 */
	private static class CaseListTipsAnimationListener implements Animation.AnimationListener {
		private final BingLiActivity activity;

		CaseListTipsAnimationListener(BingLiActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			activity.tipsView.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/** 病历发表后或分类改变后重新加载 */
	private static class CaseListReceiver extends BroadcastReceiver {
		private final BingLiActivity activity;

		CaseListReceiver(BingLiActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Either registered action reloads the list from page 1.
			activity.reloadCases();
		}
	}
}
