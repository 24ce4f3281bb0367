/*
 * Shows the user's lectures, fetched ten per page and added to allItems. Each time a response
 * arrives, the list is sorted into buckets by status string and, for approved lectures, by start
 * and end time. Starting lectures come first in displayItems, followed by not-started ones;
 * reviewItems holds pending and then rejected ones; endedItems holds finished ones. The adapter
 * shows these three lists. A daemon Timer fires 30 minutes before the earliest not-started lecture
 * and posts to handler, which re-sorts allItems without a new request, so lectures move between
 * buckets as time passes.
 */
package com.ts.zlzs.ui.lecture;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Response;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter2.MyLectureAdapter;
import com.ts.zlzs.model.ScheduleItem;
import com.ts.zlzs.ui.ActivityNavigator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 我的讲座
 */
public class MyLectureActivity extends BaseActivity implements PullableViewListener {
	private JKYRefreshListView listView;
	private TextView tipsView;
	private SimpleDateFormat dateTimeFormat;
	/**
	 * fetchedItems is the latest page; the other lists are rebuilt from allItems by
	 * classifyLectures.
	 */
	private List<ScheduleItem> allItems, fetchedItems, notStartedItems, startingItems, pendingItems, rejectedItems,
			displayItems, reviewItems, endedItems;
	private MyLectureAdapter adapter;
	private Date parsedDate;
	Timer timer;

	private final int MODE_INIT = 0, MODE_LOAD_MORE = 1, MODE_REFRESH = 2;
	private int pageIndex = 1;
	/**
	 * Stays true until the first successful response; it decides whether a failure shows the full
	 * error layout and whether a null page shows the "no more" toast.
	 */
	private boolean firstPage = true;
	private int loadMode = MODE_INIT;
	protected LinearLayout netErrorLayout;
	protected TextView retryButton;
	/**
	 * 0 means no delay recorded yet; otherwise it holds the shortest wait until a not-started
	 * lecture is 30 minutes from its start.
	 */
	private long nextRefreshDelay = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_mylecture_layout);
		setViews();
		loadLectures(MODE_INIT);
	}

	@Override
	protected void initVariable() {
		allItems = new ArrayList<>();
		notStartedItems = new ArrayList<>();
		startingItems = new ArrayList<>();
		pendingItems = new ArrayList<>();
		rejectedItems = new ArrayList<>();
		displayItems = new ArrayList<>();
		reviewItems = new ArrayList<>();
		endedItems = new ArrayList<>();
		// The adapter keeps these three list objects, so they are cleared and refilled in place
		// rather than replaced.
		adapter = new MyLectureAdapter(this, displayItems, reviewItems, endedItems);
		dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
	}

	@Override
	protected void setTitleViews() {
		titleRightIcon.setVisibility(View.GONE);
		titleText.setText("我的讲座");
		titleRightText.setVisibility(View.VISIBLE);
		titleRightText.setText("申请讲座");
	}

	@Override
	protected void setViews() {
		tipsView = (TextView) findViewById(R.id.act_mylecture_tv_tips);
		netErrorLayout = (LinearLayout) findViewById(R.id.act_mylecture_net_error_layout);
		retryButton = (TextView) findViewById(R.id.view_neterror_tv_btn);
		listView = (JKYRefreshListView) findViewById(R.id.act_mylecture_lv_lecture);
		listView.setAdapter(adapter);
		// Loading more starts disabled.
		listView.setPullLoadEnable(false);
		listView.setPullableViewListener(this);

		retryButton.setOnClickListener(this);
	}

	/**
	 * 加载讲座列表
	 */
	private void loadLectures(int mode) {
		if (!requestFlags[0]) {
			requestFlags[0] = true;
			if (mode == MODE_INIT) {
				showLoading();
				pageIndex = 1;
			}
			else if (mode == MODE_LOAD_MORE) {
				// Load-more moves to the next page before the request; init and refresh go back to
				// page 1.
				pageIndex++;
			}
			else if (mode == MODE_REFRESH) {
				pageIndex = 1;
			}

			loadMode = mode;

			HttpParams params = new HttpParams();
			params.put("sid", application.userInfo.kuaiwen_sid, new boolean[0]);
			params.put("page", String.valueOf(pageIndex), new boolean[0]);
			// Page size 10 matches the size check on allItems in showDataView.
			params.put("count", "10", new boolean[0]);
			HttpClient.post("https://api.example/im/soft/lecture_list", params, 0, this);
		}
	}

	@Override
	protected void showDataView(int code, String backData) {
		super.showDataView(code, backData);

		switch (code) {
		case 0:
			fetchedItems = JSONArray.parseArray(backData, ScheduleItem.class);

			// Page 1 (init or refresh) drops everything collected so far before the new items are
			// added.
			if (pageIndex == 1) {
				allItems.clear();
				notStartedItems.clear();
				startingItems.clear();
				pendingItems.clear();
				rejectedItems.clear();
				reviewItems.clear();
				displayItems.clear();
				endedItems.clear();
			}

			if (fetchedItems != null) {
				allItems.addAll(fetchedItems);
				classifyLectures(allItems);
				adapter.notifyDataSetChanged();
			}
			else {
				// A null parse result means no more items; the toast is skipped for the very first
				// load.
				if (!firstPage) {
					showShortToast("没有更多了");
				}

				listView.setPullLoadEnable(false);
			}

			if (allItems.isEmpty()) {
				tipsView.setVisibility(View.VISIBLE);
				listView.onFinishRefresh();
				listView.onFinishLoadMore();
			}
			else {
				tipsView.setVisibility(View.GONE);

				// Fewer than 10 items in total means there is no further page, so load-more is
				// turned off.
				if (allItems.size() < 10) {
					listView.setPullLoadEnable(false);
				}

				// Only the spinner for the current mode is stopped; the empty case above stops
				// both.
				if (loadMode == MODE_REFRESH) {
					listView.onFinishRefresh();
				}
				else if (loadMode == MODE_LOAD_MORE) {
					listView.onFinishLoadMore();
				}
			}

			netErrorLayout.setVisibility(View.GONE);

			if (firstPage) {
				firstPage = false;
			}
			break;
		}
	}

	/**
	 * 分类讲座
	 */
	private void classifyLectures(List<ScheduleItem> lectures) {
		for (int i = 0; i < lectures.size(); i++) {
			classifyLecture(lectures.get(i));
		}

		// Order in displayItems: lectures about to start or running, then those further out.
		if (!startingItems.isEmpty()) {
			displayItems.addAll(startingItems);
		}

		if (!notStartedItems.isEmpty()) {
			displayItems.addAll(notStartedItems);

			// A refresh is only scheduled when some lecture is more than 30 minutes away.
			scheduleRefresh();
		}

		if (!pendingItems.isEmpty()) {
			for (int i = 0; i < pendingItems.size(); i++) {
				reviewItems.add(pendingItems.get(i));
			}
		}

		if (!rejectedItems.isEmpty()) {
			for (int i = 0; i < rejectedItems.size(); i++) {
				reviewItems.add(rejectedItems.get(i));
			}
		}
	}

	/**
	 * 分类
	 */
	private void classifyLecture(ScheduleItem item) {
		// Status "-1" is rejected, "0" pending and "1" approved; other values go into no bucket.
		if ("-1".equals(item.getStatus())) {
			rejectedItems.add(item);
		}
		else if ("0".equals(item.getStatus())) {
			pendingItems.add(item);
		}
		else if ("1".equals(item.getStatus())) {
			// Joins date and time into the "yyyy-MM-dd HH:mm" shape dateTimeFormat parses.
			String startTime = String.format("%1$s %2$s", item.getDate(), item.getStart_time());
			String endTime = String.format("%1$s %2$s", item.getDate(), item.getEnd_time());

			try {
				// 距开始超过30分钟的讲座，在开始前30分钟刷新状态
				parsedDate = dateTimeFormat.parse(startTime);
				long startDelay = parsedDate.getTime() - System.currentTimeMillis();
				parsedDate = dateTimeFormat.parse(endTime);
				long endDelay = parsedDate.getTime() - System.currentTimeMillis();

				// Example: a lecture starting in 45 minutes is not started, and the refresh is set
				// for 15 minutes from now; one starting in 10 minutes and ending in 70 is
				// starting.
				if (startDelay > 30 * 60 * 1000) {
					updateRefreshDelay(startDelay - 30 * 60 * 1000);
					notStartedItems.add(item);
				}
				else if (startDelay < 30 * 60 * 1000 && endDelay > 0) {
					startingItems.add(item);
				}
				else if (startDelay < 0 && endDelay < 0) {
					endedItems.add(item);
				}
			}
			catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 更新刷新延迟
	 */
	private void updateRefreshDelay(long startDelay) {
		// Keeps the smallest positive delay across all not-started lectures.
		if (nextRefreshDelay == 0) {
			nextRefreshDelay = startDelay;
		}
		else {
			if (startDelay > 0 && startDelay < nextRefreshDelay) {
				nextRefreshDelay = startDelay;
			}
		}
	}

	/**
	 * 安排刷新
	 */
	private void scheduleRefresh() {
		// A daemon Timer, so it does not keep the JVM alive; each call schedules at most one run.
		timer = new Timer(true);
		if (nextRefreshDelay > 0) {
			timer.schedule(new RefreshTask(), nextRefreshDelay);
		}
	}

	class RefreshTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer thread, so it only posts a message; the re-sort happens on the
			// thread the handler was created on.
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		switch (id) {
		case R.id.title_tv_right:
			ActivityNavigator.toApplyLecture(this, 100);
			break;
		case R.id.view_neterror_tv_btn:
			// Retry after a failure reloads from page 1 with the loading view.
			loadLectures(MODE_INIT);
			break;
		}
	}

	@Override
	protected void showNetworkToast(Response error, int id) {
		super.showNetworkToast(error, id);

		// The full error layout is shown only when nothing has loaded yet; later failures just
		// stop the spinners.
		if (firstPage) {
			netErrorLayout.setVisibility(View.VISIBLE);
			tipsView.setVisibility(View.GONE);
		}

		listView.onFinishRefresh();
		listView.onFinishLoadMore();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// allItems is kept; the buckets are cleared and rebuilt so lectures move between
				// them based on the current time.
				notStartedItems.clear();
				startingItems.clear();
				pendingItems.clear();
				rejectedItems.clear();
				reviewItems.clear();
				displayItems.clear();
				endedItems.clear();

				if (allItems != null) {
					classifyLectures(allItems);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// The request is sent one second after the pull gesture.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadLectures(MODE_REFRESH);
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Same one-second delay; loadLectures increments the page for this mode.
				loadLectures(MODE_LOAD_MORE);
			}
		}, 1000);
	}
}
