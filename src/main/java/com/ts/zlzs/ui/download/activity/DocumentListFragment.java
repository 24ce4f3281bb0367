/*
 * Shows a paged list of documents fetched from a list endpoint, searched by keyword or by category
 * depending on the host download activity, and lets each row start, resume, continue, pay for or
 * open a download. The Handler built in initVariable is passed to the adapter, and messages with
 * codes 1 to 6 carry a row position in arg1 and route to the download methods. Network calls go
 * through sendRequest with codes 0 to 3, and onSuccessData, onCodeError and showLoadError branch
 * on the same codes. After each page arrives, updateTaskStates binds the download manager's active
 * and finished tasks to items by the key status_lid. Paying runs in a fixed order:
 * checkCostAndDownload stores pendingPosition, the cost dialog sends the coin request, and
 * deductBeansAndDownload posts message 1 to start the download.
 */
package com.ts.zlzs.ui.download.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Response;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.AnimationHelper;
import com.ixvivel.libs.util.NetworkUtil;
import com.ixvivel.libs.util.PreferenceEditor;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.database2.ArticleDatabase;
import com.ts.zlzs.download.DownloadManager;
import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.download.task.DownloadTask;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.download.adapter.DownloadAdapter;
import com.ts.zlzs.ui.download.bean.DocumentItem;
import com.ts.zlzs.ui.download.parser.DownloadJsonParser;
import com.ts.zlzs.ui.index.DocumentArticleListActivity;
import com.ts.zlzs.ui.index.utils.DialogFactory;
import com.ts.zlzs.ui.personal.AiyiCoinActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class DocumentListFragment extends BaseFragment {
	private JKYRefreshListView listView;
	private TextView tipsView;
	private AlphaAnimation tipsAnimation;
	public String sourceTag;
	/**
	 * Builds the fragment and stores the tag in a public field. The tag is not passed through
	 * arguments, so it is not restored if the system recreates the fragment.
	 */
	public static DocumentListFragment newInstance(String sourceTag) {
		DocumentListFragment fragment = new DocumentListFragment();
		fragment.sourceTag = sourceTag;
		return fragment;
	}
	/**
	 * Size of documentItems after the last page was merged. It is written on every non-empty page
	 * but not read here.
	 */
	private int loadedCount = 0;
	/**
	 * 1 means keyword search and 2 means category; any other value sends neither the word nor the
	 * sort parameters. Overwritten in initVariable from the host activity.
	 */
	private int sourceType = 1;
	private String sortId = "";
	private String keywords = "";

	/**
	 * Page size sent as limit, and the threshold for detecting the last page: a reply shorter than
	 * this ends paging.
	 */
	private int pageSize2 = 10;

	protected boolean reachedEnd = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		setContentLayout(R.layout.activity_common_download_layout);
		setViews();
		return rootView;
	}
	/**
	 * Loads the first page only when nothing is listed yet and no first-page request is in flight,
	 * so returning to the fragment does not reload a filled list.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (documentItems.size() <= 0 && !loadingFlags[0]) {
			sendRequest(0);
			return;
		}
	}
	private View rootView;
	private DocumentDownloadActivity downloadActivity;
	private String[] sortIds;
	private String[] sortNames;
	private int beanCount;
	/**
	 * Row index saved when the cost dialog opens; deductBeansAndDownload reads it once the coin
	 * request succeeds.
	 */
	private int pendingPosition;

	
	/**
	 * Requires the host to be a DocumentDownloadActivity, because the cast fails otherwise. The
	 * list, handler and adapter are created here, and setViews later attaches the adapter to the
	 * list view.
	 */
	@Override
	public void initVariable() {
		downloadActivity = (DocumentDownloadActivity) getActivity();
		sourceType = downloadActivity.getFrom();
		sortId = downloadActivity.getFid();
		keywords = downloadActivity.getKeywords();

		// Opaque ARGB colour used to highlight the numbers in the cost dialog text.
		highlightColor = 0xFF3991D0;
		documentItems = new ArrayList<DocumentItem>();

		// Every row action arrives here with the row position in arg1, and the list's own refresh
		// code also posts code 2. Each branch checks the position against documentItems except
		// checkCostAndDownload, which reads the item before its bounds check.
		handler = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case 1:// 下载开始
					startDownload(msg.arg1);
					break;

				case 2:// 更新任务状态
					updateTaskStates();
					break;

				case 3:// 断点续传
					resumeDownload(msg.arg1);
					break;

				case 4:// 继续下载
					continueDownload(msg.arg1);
					break;

				case 5:// 消耗爱豆

					checkCostAndDownload(msg.arg1);

					break;

				case 6:// 打开文献
					openDocument(msg.arg1);
					break;

				default:
					break;
				}
			}
		};

		adapter = new DownloadAdapter(downloadActivity, documentItems, handler);

		// Parallel arrays: sortNames[i] is the display name for sortIds[i], which getSortName
		// relies on.
		sortNames = getResources().getStringArray(R.array.DocumentSortNames);
		sortIds = getResources().getStringArray(R.array.DocumentSortIds);
	}

	int highlightColor;

	@Override
	protected void initViews() {
		titleLayout.setVisibility(View.GONE);
	}


	private LinearLayout emptyView;
	private List<DocumentItem> documentItems;
	private DownloadAdapter adapter;

	/**
	 * Pull-to-refresh reloads page 1 through code 2, and pull-up loads the next page through code
	 * 1. Loading more starts disabled until a full first page shows there may be more.
	 */
	@Override
	public void setViews() {
		listView = (JKYRefreshListView) rootView.findViewById(R.id.activity_common_download_refreshListView);
		tipsView = (TextView) rootView.findViewById(R.id.activity_common_download_tv_tips);

		listView.setAdapter(adapter);
		listView.setPullableViewListener(new PullableViewListener() {
			@Override
			public void onRefresh() {
				sendRequest(2);
			}

			@Override
			public void onLoadMore() {
				sendRequest(1);
			}
		});
		listView.setPullLoadEnable(false);
	}

	public Handler handler;
	
	private Dialog costDialog;
	

	

	
	/**
	 * For each item, an attached task is kept unless its state is 3. In that case it is dropped
	 * and the item is matched again like one that has none. An item without a task takes the
	 * active task whose key equals status_lid, for example status 11 and lid 42 give 11_42. If
	 * several tasks share a key, the last one wins.
	 */
	protected synchronized void bindDownloadTasks(List<DownloadTask> tasks) {
		synchronized (documentItems) {
			for (DocumentItem item : documentItems) {
				if (item.task != null) {
					if (item.task.state != 3) {
						continue;
					}
					item.task = null;
				}

				synchronized (tasks) {
					int size = tasks.size();
					for (int i = 0; i < size; i++) {
						if (i >= size) {
							break;
						}
						if ((item.status + "_" + item.lid).equals(tasks.get(i).key)) {
							item.task = tasks.get(i);
						}
					}
				}
			}

		}
	}
	

	
	/**
	 * Only items still without a task are matched, so it must run after bindDownloadTasks.
	 * Finished tasks whose taskId is not 11 are skipped. On a key match, obtainTask builds a new
	 * task and attaches it to the item. The state is 6 when the item's version is newer than the
	 * finished task's, for example version 5 against 3, and 8 otherwise.
	 */
	protected void bindFinishedTasks(List<DownloadTask> tasks) {
		synchronized (documentItems) {
			for (DocumentItem item : documentItems) {
				if (item.task != null) {
					continue;
				}
				synchronized (tasks) {
					for (DownloadTask task : tasks) {
						if (isNeedFilter(task)) {
							continue;
						}

						if ((item.status + "_" + item.lid).equals(task.key)) {
							DownloadTask newT = obtainTask(item, getDownLoadUrl(item));
							if (item.version > task.updatedAt) {
								newT.state = 6;
							} else {
								newT.state = 8;
							}
						}
					}
				}
			}
		}
	}
	

	
	/**
	 * The fade animation is created once and reused. Its end listener hides the tips view again,
	 * so every call shows the text and lets it fade out.
	 */
	protected void showTips(int resId) {
		tipsView.setVisibility(View.VISIBLE);
		tipsView.setText(resId);

		if (null == tipsAnimation) {
			tipsAnimation = AnimationHelper.getTipsAnimation();
			tipsAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					tipsView.clearAnimation();
					tipsView.setVisibility(View.GONE);
				}
			});
		}

		tipsView.setAnimation(tipsAnimation);
		tipsAnimation.startNow();
	}
	

	
	/**
	 * True means skip: only tasks with taskId 11 pass to finished-task binding.
	 */
	public boolean isNeedFilter(DownloadTask task) {
		if (task.taskId != 11) {
			return true;
		}
		return false;
	}
	

	
	/**
	 * Signs the lid parameter through HttpClient's helper, then puts the signed parameters on the
	 * query string with buildUrlWithParams.
	 */
	public String getDownLoadUrl(DocumentItem item) {
		HttpParams requestParams = new HttpParams();
		requestParams.put("lid", "" + item.lid);
		return buildUrlWithParams("https://app.example/v9/literature/down", HttpClient.customSignRequestParams(requestParams, 1));
	}
	

	
	/**
	 * Copies the item's fields into a fresh task. With lid 42 the file is zlzs_applica_8_42.zip in
	 * the fixed folder under the storage path, and the lid also serves as priority. The task is
	 * attached to item.task before return, so callers need not assign it. State starts at 0 and
	 * progress and downloaded bytes at zero.
	 */
	public DownloadTask obtainTask(DocumentItem item, final String downLoadUrl) {
		DownloadTask task = new DownloadTask();
		task.resourceId = item.id;
		task.taskId = item.status;
		task.type = getItemType(item);
		task.key = item.status + "_" + item.lid;
		task.label = item.name;
		task.category = item.describe;
		task.totalBytes = item.fileSize;
		task.createdAt = item.updateTime;
		task.updatedAt = item.version;
		task.dir = StorageUtils.getDBPath() + "/zlzs_applica_8";
		task.fileName = "zlzs_applica_8_" + item.lid + ".zip";
		task.requestUrl = downLoadUrl;
		task.downloadedBytes = 0L;
		task.progress = 0.0;
		task.priority = item.lid;
		task.extra = getSortName(String.valueOf(item.lid));
		task.remark = "";

		item.task = task;

		task.state = 0;

		return task;
	}
	

	
	/**
	 * Maps item type to task type: 1 gives 2, 2 gives 3, and any other value falls back to 2.
	 */
	private int getItemType(DocumentItem item) {
		if (item.type == 1) {
			return 2;
		} else if (item.type == 2) {
			return 3;
		}
		return 2;
	}
	


	
	/**
	 * Active tasks are bound first, so finished-task binding only fills items left without a task.
	 * The adapter is then redrawn once.
	 */
	private void updateTaskStates() {

		bindDownloadTasks(DownloadManager.getInstance().getDownloadTasks());
		bindFinishedTasks(DownloadManager.getInstance().getFinishTasks());
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Updates the one row whose key matches the given task. State 3 detaches the task, and any
	 * other state attaches it. Any exception during the scan falls back to a full rebind through
	 * updateTaskStates.
	 */
	public void refreshTask(DownloadTask task) {
		try {
			if (task != null) {
				for (DocumentItem item : documentItems) {
					if ((item.status + "_" + item.lid).equals(task.key)) {
						if (task.state == 3) {
							item.task = null;
						} else {
							item.task = task;
						}
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			updateTaskStates();
		}
	}
	

	
	/**
	 * Checks for external storage and for free space of three times the file size, for example 300
	 * bytes for a 100-byte file. It then reuses the item's task reset to state 0, or builds one.
	 * addTask returning false means the task is already queued.
	 */
	private void startDownload(int position) {
		if (position < documentItems.size()) {
			DownloadTask task;
			DocumentItem item = documentItems.get(position);

			if (!StorageUtils.hasSdcard()) {
				showToast(R.string.no_sdcard);
				return;
			}

			// 需要文件大小三倍的剩余空间
			if (!StorageUtils.isEnoughForDownload(item.fileSize * 3L)) {
				showToast(R.string.no_enough_space_on_sdcard);
				return;
			}

			final String downLoadUrl = getDownLoadUrl(item);
			if (item.task != null) {
				task = item.task;
				task.state = 0;
			} else {
				task = obtainTask(item, downLoadUrl);
			}
			item.isDownloaded = 1;

			if (DownloadManager.getInstance().addTask(task)) {
				adapter.notifyDataSetChanged();

				showTips(R.string.added_to_download_queue);
			} else {
				showToast(R.string.task_is_in_download_queue);
			}
		}
	}
	

	
	/**
	 * Restarts an existing task only, with the same storage and threefold space checks as
	 * startDownload, after resetting its state to 0.
	 */
	private void resumeDownload(int position) {
		if (position < documentItems.size() && documentItems.get(position).task != null) {

			if (!StorageUtils.hasSdcard()) {
				showToast(R.string.no_sdcard);
				return;
			}

			// 需要文件大小三倍的剩余空间
			if (!StorageUtils.isEnoughForDownload(documentItems.get(position).fileSize * 3L)) {
				showToast(R.string.no_enough_space_on_sdcard);
				return;
			}

			DownloadTask task = documentItems.get(position).task;
			task.state = 0;
			if (DownloadManager.getInstance().addTask(task)) {
				adapter.notifyDataSetChanged();

				showTips(R.string.added_to_download_queue);
			} else {
				showToast(R.string.task_is_in_download_queue);
			}
		}
	}
	

	
	/**
	 * Hands the existing task to the manager's continue path without the storage checks that
	 * startDownload and resumeDownload make.
	 */
	private void continueDownload(int position) {
		if (position < documentItems.size() && documentItems.get(position).task != null) {
			DownloadManager.getInstance().toBeContinueTask(documentItems.get(position).task);
			adapter.notifyDataSetChanged();

			showTips(R.string.added_to_download_queue);
		}
	}
	

	
	/**
	 * The coin balance is a string parsed as an int, so a non-numeric value throws
	 * NumberFormatException. With 20 coins and a price of 5, 15 remain, so the position is saved
	 * and the cost dialog opens. Any negative remainder shows the not-enough dialog instead. The
	 * request is skipped while loadingFlags[2] is set.
	 */
	private void checkCostAndDownload(int position) {

		if (!StorageUtils.hasSdcard()) {
			showToast(R.string.no_sdcard);
			return;
		}

		DocumentItem item = documentItems.get(position);

		// 需要文件大小三倍的剩余空间
		if (!StorageUtils.isEnoughForDownload(item.fileSize * 3L)) {
			showToast(R.string.no_enough_space_on_sdcard);
			return;
		}

		if (loadingFlags[2]) {
			return;
		}

		if (position < documentItems.size()) {
			beanCount = Integer.parseInt(app.userInfo.coin);
			int restBeanCount = beanCount - item.price;
			if (restBeanCount < 0) {


				showNotEnoughBeansDialog();
			} else {

				pendingPosition = position;
				showCostDialog(item);
			}
		}
	}
	

	
	/**
	 * Opens only items with status 11 whose database file exists. Type 1 opens the content screen
	 * directly, and any other type opens the article list with the id, title, time, path and file
	 * name as extras.
	 */
	private void openDocument(int position) {
		if (position < documentItems.size()) {
			DocumentItem item = documentItems.get(position);
			if (item.status == 11) {
				String fileName = "zlzs_applica_8_" + String.valueOf(item.id) + ".txt";
				final String dbPath = StorageUtils.getDBPath(11, item.id);
				if (checkDbExists(item, dbPath)) {
					StringBuffer pathsBuf = new StringBuffer();
					Intent intent = null;
					if (item.type != 1) {
						intent = new Intent(getActivity(), DocumentArticleListActivity.class);
						intent.putExtra("dbId", item.id);
						intent.putExtra("title", item.name);
						intent.putExtra("time", item.updateTime);
						intent.putExtra("dbPath", dbPath);
						intent.putExtra("dbName", fileName);
						startActivity(intent);
					}
					if (item.type == 1) {

						try {
							ActivityNavigator.toDocumentContentActivity(activity, dbPath, item.name);
						} catch (Exception e) {
							e.printStackTrace();
							showToast(getString(R.string.yingyong_db_open_error));
						}
					}
				}
			}
		}
	}
	

	
	/**
	 * When the file is missing, the item's task is dropped and the list redrawn before the toast,
	 * so the row no longer carries the stale task.
	 */
	private boolean checkDbExists(DocumentItem item, String dbPath) {
		boolean isExit = true;
		if (ArticleDatabase.checkDBIsExsit(dbPath)) {
			isExit = true;
		} else {
			isExit = false;
			item.task = null;
			adapter.notifyDataSetChanged();

			showToast(getString(R.string.yingyong_db_file_miss));
		}
		return isExit;
	}
	
	

	
	private Dialog notWifiDialog;
	
	private Dialog beansDialog;

	
	/**
	 * The dialog is built once and then reused. Its first button opens the coin screen with the
	 * current balance, and any click dismisses the dialog.
	 */
	private void showNotEnoughBeansDialog() {
		if (beansDialog == null) {

			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.dialog_for_common_btn01:
						Intent intent = new Intent(activity, AiyiCoinActivity.class);
						intent.putExtra("num", app.userInfo.coin);
						startActivity(intent);
						break;
					default:
						break;
					}
					if (beansDialog != null && beansDialog.isShowing()) {
						beansDialog.dismiss();
					}
				}
			};

			beansDialog = DialogFactory.makeDialogForCommon(downloadActivity, listener, -1,
					R.string.no_enough_iyi_beans, 16.0F, R.string.how_to_get_iyi_beans, R.string.ok);
		}
		beansDialog.show();
	}
	

	
	/**
	 * A new dialog is built on every call because the text depends on the item. Only the confirm
	 * button sends the coin request for this item, and every click dismisses the dialog.
	 */
	private void showCostDialog(final DocumentItem item) {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.dialog_for_cost_iyi_beans_btn_ok:
					sendRequest(3, item);
					break;
				default:
					break;
				}
				if (costDialog != null && costDialog.isShowing()) {
					costDialog.dismiss();
				}
			}
		};
		SpannableString currentCount = new SpannableString(getString(R.string.current_iyi_beans_num, beanCount));
		SpannableString cost = new SpannableString(getString(R.string.need_cost_beans_warning, item.price));

		// Highlights from index 9 to the end of the balance text, and from index 9 up to ten
		// characters before the end of the cost text. These offsets depend on the layout of the
		// resource strings, and a string shorter than them makes setSpan throw.
		currentCount.setSpan(new ForegroundColorSpan(highlightColor), 9, currentCount.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		currentCount.setSpan(new StyleSpan(Typeface.BOLD), 9, currentCount.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		cost.setSpan(new ForegroundColorSpan(highlightColor), 9, cost.length() - 10,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		cost.setSpan(new StyleSpan(Typeface.BOLD), 9, cost.length() - 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The extra warning appears only for items marked with isDownloaded 2. It reuses the
		// item's progress and price, and stays null otherwise.
		String warning = null;
		// 需要重新下载
		if (item.isDownloaded == 2) {
			warning = getString(R.string.need_recost_beans_warning, item.progress, item.price);
		}

		costDialog = DialogFactory.makeDialogForCostIyiBeans(downloadActivity, listener, currentCount, cost, warning);
		costDialog.show();
	}
	

	
	/**
	 * Codes: 0 first page, 1 next page, 2 refresh, 3 coin cost. Code 3 expects the DocumentItem as
	 * the first extra argument, and the extra arguments are ignored by the page requests.
	 */
	public void sendRequest(int what, Object... object) {
		switch (what) {
		case 0:
			getFirstPageData(object);
			break;

		case 1:
			getNextPageData(object);
			break;

		case 2:
			// 刷新首页
			requestRefreshPage(object);
			break;

		case 3:
			// 消耗爱豆
			requestCoinCost((DocumentItem) object[0]);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Last page requested. It is set to 1 by the first page and by a non-empty refresh,
	 * incremented before each next-page request, and decremented when that request fails.
	 */
	private int pageIndex = 0;

	/**
	 * 方法描述：获取第一页数据
	 */
	public void getFirstPageData(Object... args) {

		// loadingFlags[0] stops a second first-page request while one is in flight. The keyword or
		// the category is added depending on sourceType.
		if (!loadingFlags[0]) {
			showLoadingDialog();
			pageIndex = 1;
			loadingFlags[0] = true;

			HttpParams requestParams = new HttpParams();
			requestParams.put("page", "" + pageIndex);
			requestParams.put("limit", "" + pageSize2);

			if (sourceType == 1) {
				requestParams.put("word", keywords);
				requestParams.put("type", "word");
			} else if (sourceType == 2) {
				requestParams.put("type", "sort");
				requestParams.put("sort", sortId);
			}
			HttpClient.post("https://app.example/v9/literature/list", requestParams, 0, this);
		}
	}

	/**
	 * 方法描述：获取下一页的数据
	 */
	public void getNextPageData(Object... args) {

		// The page number is advanced before sending, so onCodeError and showLoadError step it
		// back for code 1 and a retry asks for the same page.
		if (!loadingFlags[1]) {
			pageIndex++;
			loadingFlags[1] = true;

			HttpParams requestParams = new HttpParams();
			requestParams.put("page", "" + pageIndex);
			requestParams.put("limit", "" + pageSize2);
			if (sourceType == 1) {
				requestParams.put("word", keywords);
				requestParams.put("type", "word");
			} else if (sourceType == 2) {
				requestParams.put("type", "sort");
				requestParams.put("sort", sortId);
			}
			HttpClient.post("https://app.example/v9/literature/list", requestParams, 1, this);
		}
	}
	
	/**
	 * Always asks for page 1 but leaves pageIndex unchanged until a non-empty reply arrives.
	 */
	private void requestRefreshPage(Object... args) {
		if (!loadingFlags[2]) {
			loadingFlags[2] = true;

			HttpParams requestParams = new HttpParams();
			requestParams.put("page", "" + 1);
			requestParams.put("limit", "" + pageSize2);
			if (sourceType == 1) {
				requestParams.put("word", keywords);
				requestParams.put("type", "word");
			} else if (sourceType == 2) {
				requestParams.put("type", "sort");
				requestParams.put("sort", sortId);
			}
			HttpClient.post("https://app.example/v9/literature/list", requestParams, 2, this);
		}
	}
	
	/**
	 * Sends the user id and the item's price. A null item or a request already in flight under
	 * loadingFlags[3] is ignored.
	 */
	private void requestCoinCost(DocumentItem item) {
		if (item == null || loadingFlags[3]) {
			return;
		}
		loadingFlags[3] = true;
		HttpParams requestParams = new HttpParams();
		requestParams.put("uid", app.userInfo.uid);
		requestParams.put("num", "" + item.price);
		HttpClient.post("https://app.example/v7/other/coin_cost", requestParams, 3, this);

		showLoadingDialog();
	}
	

	
	/**
	 * Both list indicators are stopped before branching, whichever request finished. Code 0 also
	 * checks whether to show the non-Wi-Fi prompt.
	 */
	@Override
	protected void onSuccessData(int what, String data) {
		super.onSuccessData(what, data);
		listView.onFinishRefresh();
		listView.onFinishLoadMore();
		switch (what) {
		case 0:
			handleFirstPageData(data);
			// 无wifi网络提示
			showWifiPromptIfNeeded();
			break;
		case 1:
			handleNextPageData(data);
			break;
		case 2:
			handleRefreshHeaderData(data);
			break;
		case 3:
			deductBeansAndDownload(data);
			break;
		}
	}

	/**
	 * 方法描述：处理第一页数据
	 */
	public void handleFirstPageData(String data) {
		// A reply shorter than pageSize2, for example 7 items, disables loading more. A non-empty
		// reply replaces the list and posts code 2 to rebind tasks. An empty one shows the empty
		// view and keeps the old items. A parse failure only shows a toast.
		try {
			List<DocumentItem> list = DownloadJsonParser.getInstance().parseDocumentList(data);
			if (list.size() < pageSize2) {
				reachedEnd = true;
			} else {
				reachedEnd = false;
			}
			if (reachedEnd) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}
			if (list.size() > 0) {
				documentItems.clear();
				documentItems.addAll(list);
				loadedCount = documentItems.size();
				handler.sendEmptyMessage(2);
			} else {
				showEmptyView();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showToast(R.string.data_maintaining);
		}
	}

	/**
	 * 方法描述：处理下一页数据
	 */
	public void handleNextPageData(String data) {
		// Appends the page to the existing items with the same end detection as the first page. An
		// empty page changes nothing beyond disabling loading more.
		try {
			List<DocumentItem> list = DownloadJsonParser.getInstance().parseDocumentList(data);
			if (list.size() < pageSize2) {
				reachedEnd = true;
			} else {
				reachedEnd = false;
			}
			if (reachedEnd) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}
			if (list.size() > 0) {
				documentItems.addAll(list);
				loadedCount = documentItems.size();
				handler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showToast(R.string.data_maintaining);
		}
	}
	
	/**
	 * Replaces the list like the first page, but an empty reply keeps the old items and shows no
	 * empty view. pageIndex is reset to 1 only when items arrived.
	 */
	public void handleRefreshHeaderData(String data) {
		try {
			List<DocumentItem> list = DownloadJsonParser.getInstance().parseDocumentList(data);
			if (list.size() < pageSize2) {
				reachedEnd = true;
			} else {
				reachedEnd = false;
			}
			if (reachedEnd) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}
			if (list.size() > 0) {
				documentItems.clear();
				documentItems.addAll(list);
				loadedCount = documentItems.size();
				handler.sendEmptyMessage(2);
				pageIndex = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showToast(R.string.data_maintaining);
		}
	}
	

	
	/**
	 * The balance is reduced locally by the price of the item at pendingPosition and written back
	 * to the user's coin string. Message 1 then starts the download through startDownload. The
	 * response body is not read.
	 */
	private void deductBeansAndDownload(String data) {
		if (pendingPosition < documentItems.size()) {
			int price = documentItems.get(pendingPosition).price;
			beanCount = beanCount - price;
			app.userInfo.coin = "" + beanCount;

			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.arg1 = pendingPosition;

			handler.sendMessage(msg);
		}
	}
	

	
	/**
	 * The null check keeps this from touching an unset list view. Only a failed next page steps
	 * pageIndex back.
	 */
	@Override
	protected void onCodeError(int what, String data) {
		if (listView != null) {
			listView.onFinishRefresh();
			listView.onFinishLoadMore();
		}
		switch (what) {
		case 1:
			pageIndex--;
			break;
		default:
			break;
		}
		super.onCodeError(what, data);
	}
	

	
	/**
	 * Same recovery as onCodeError for transport failures: stop both indicators and undo the page
	 * advance for code 1.
	 */
	@Override
	protected void showLoadError(Response error, int what) {
		super.showLoadError(error, what);
		if (listView != null) {
			listView.onFinishRefresh();
			listView.onFinishLoadMore();
		}
		switch (what) {
		case 1:
			pageIndex--;
			break;
		default:
			break;
		}
	}
	
	/**
	 * The empty layout is inflated once and added to the list's parent, which must be a
	 * RelativeLayout for the cast to succeed.
	 */
	private void showEmptyView() {
		if (emptyView == null) {
			emptyView = (LinearLayout) LayoutInflater.from(downloadActivity).inflate(R.layout.view_default_empty_layout,
					null);
		}
		((RelativeLayout) listView.getParent()).addView(emptyView);
	}
	

	
	/**
	 * The prompt shows only off Wi-Fi and only while the stored preference, which defaults to
	 * true, has not been turned off.
	 */
	private void showWifiPromptIfNeeded() {
		if (NetworkUtil.isWifiConnected(app)) {
		} else {
			if (PreferenceEditor.make(downloadActivity.getApplicationContext()).getBooleanData(
					"showDialogForNotWifiNet", true)) {
				showNotWifiDialog();
			}
		}
	}
	

	
	private void showNotWifiDialog() {
		if (notWifiDialog == null) {
			View.OnClickListener ck_listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.dialog_for_not_wifi_net_hint_btn_setting:
						startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
						break;
					default:
						break;
					}
					if (notWifiDialog != null && notWifiDialog.isShowing()) {
						notWifiDialog.dismiss();
					}
				}
			};
			// Checking the box stores false, which suppresses the prompt in later calls to
			// showWifiPromptIfNeeded.
			CompoundButton.OnCheckedChangeListener cb_listener = new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					PreferenceEditor.make(downloadActivity.getApplicationContext()).setBooleanData(
							"showDialogForNotWifiNet", !isChecked);
				}
			};
			notWifiDialog = DialogFactory.makeDialogForNotWifiNetHint(downloadActivity, ck_listener, cb_listener);
		}
		notWifiDialog.show();
	}
	

	
	/**
	 * Returns the name at the index of the first matching id, or an empty string when none
	 * matches. A name that ends with the two-character literal has those two characters removed.
	 */
	private String getSortName(String sortId) {
		String sortName = "";
		for (int i = 0, iSize = sortIds.length; i < iSize; i++) {
			if (sortIds[i].equals(sortId)) {
				sortName = sortNames[i];
				break;
			}
		}
		if (sortName.endsWith("下载")) {
			sortName = sortName.substring(0, sortName.length() - 2);
		}
		return sortName;
	}

	/**
	 * 处理get请求时候拼接urls上的参数
	 */
	private String buildUrlWithParams(String baseUrl, HttpParams requestParams) {
		// Only the first value of each key is used, URL-encoded as UTF-8. With no query in the
		// base and params lid=7, the result is base?lid=7.
		Map<String, List<String>> urlParamsMap = null;

		String resultUrl = baseUrl;
		if (requestParams != null) {
			urlParamsMap = requestParams.urlParamsMap;
			try {
				StringBuilder sb = new StringBuilder();
				sb.append(baseUrl);
				// A base that already holds a query joins with an ampersand instead of a question
				// mark.
				if (baseUrl.indexOf('&') > 0 || baseUrl.indexOf('?') > 0) {
					sb.append("&");
				} else {
					sb.append("?");
				}
				for (Map.Entry<String, List<String>> entry : urlParamsMap.entrySet()) {
					String value = URLEncoder.encode(entry.getValue().get(0), "UTF-8");
					sb.append(entry.getKey()).append("=").append(value).append("&");
				}
				// Removes the trailing separator. With an empty map this is the question mark or
				// ampersand just added, leaving the base unchanged.
				sb.deleteCharAt(sb.length() - 1);

				resultUrl = sb.toString();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return resultUrl;
	}
}
