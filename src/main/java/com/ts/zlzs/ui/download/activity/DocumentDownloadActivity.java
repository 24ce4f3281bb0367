/*
 * Hosts a two-page pager: a document list and a page of download tasks. The intent's "from" mode
 * chooses which extras are read and what the title shows. While the activity is resumed it is
 * registered with the DownloadManager as the task observer. Callbacks are passed to the fragments
 * the adapter holds: index 0 is the document list and index 1 is the task center. The second tab's
 * title shows the count of download tasks.
 */
package com.ts.zlzs.ui.download.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.ts.zlzs.BaseFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.download.DownloadManager;
import com.ts.zlzs.download.listener.TaskObserver;
import com.ts.zlzs.download.task.DownloadTask;
import com.ts.zlzs.ui.download.adapter.DocumentPagerAdapter;
import com.ts.zlzs.views.PagerTitleIndicator;

import java.util.List;

/**
 * 相关文献
 */
public class DocumentDownloadActivity extends BaseFragmentActivity implements TaskObserver {

	private DownloadManager downloadManager;
	private ViewPager pager;
	private DocumentPagerAdapter pagerAdapter;
	/**
	 * Tab titles in page order; index 1 is later replaced by updateDownloadingTitle.
	 */
	private int[] titleResIds = new int[] { R.string.document_list, R.string.downloading };
	private PagerTitleIndicator titledPager;

	/**
	 * Mode 1 reads keywords, mode 2 reads fid and sortName; any other value leads to goBack.
	 */
	private int from = 1;
	private String sortName;
	/**
	 * Starts as "" and is reset to "" when the extra is absent, so the trim in setTitleViews never
	 * sees null.
	 */
	private String keywords = "";
	private String fid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.common_viewpager_layout);

		downloadManager = DownloadManager.getInstance();
		// setViews attaches pagerAdapter, so initVariable must already have created it.
		setViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause limits task callbacks to the time the
		// activity is in the foreground.
		downloadManager.registerTasksRefresher(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		downloadManager.unregisterTasksRefresher();
	}

	@Override
	public void initVariable() {
		pagerAdapter = new DocumentPagerAdapter(getSupportFragmentManager());

		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra falls back to mode 1.
			from = intent.getIntExtra("from", 1);
			if (from == 1) {
				keywords = intent.getStringExtra("keywords");
				if (keywords == null) {
					keywords = "";
				}
			} else if (from == 2) {
				fid = intent.getStringExtra("fid");
				sortName = getIntent().getStringExtra("sortName");
				// Mode 2 needs a non-null fid and a non-empty sortName; an empty fid is still
				// accepted.
				if (fid == null || TextUtils.isEmpty(sortName)) {
					goBack();
				}
			} else {
				goBack();
			}
		} else {
			goBack();
		}
	}

	@Override
	public void setTitleViews() {
		if (from == 1) {
			tvTitle.setText(keywords.trim() + "相关文献下载");
		} else {
			tvTitle.setText(sortName);
		}
		ivRight.setVisibility(View.GONE);
		tvRight.setVisibility(View.GONE);
	}

	@Override
	public void setViews() {
		titledPager = new PagerTitleIndicator(this);
		titledPager.setViewPagerTitleNames(titleResIds, 16F, getResources()
				.getColor(R.color.color_333333), getResources().getColor(
				R.color.color_2173ae), null);

		pager = titledPager.getMyViewPager();
		pager.setAdapter(pagerAdapter);
		// With only two pages, a limit of 2 keeps both fragments alive, so indices 0 and 1 stay
		// valid when the user swipes.
		pager.setOffscreenPageLimit(2);
		titledPager.setOnViewPageSelectListener(new PagerTitleIndicator.PageSelectListener() {
			int selectedPosition = -1;

			@Override
			public void onViewPageStateChanged(int state) {
			}

			@Override
			public void onViewPageSelected(int position) {
				selectedPosition = position;
			}
		});
	}

	public int getFrom() {
		return from;
	}

	public String getSortName() {
		return sortName;
	}

	public String getKeywords() {
		return keywords;
	}

	public String getFid() {
		return fid;
	}

	// 刷新文献列表的下载item状态
	private void refreshDocumentTask(DownloadTask task) {
		// The adapter's fragment list may still be empty, so the document fragment is reached only
		// when index 0 exists.
		if (pagerAdapter.fragments.size() > 0) {
			DocumentListFragment documentFragment = (DocumentListFragment) pagerAdapter.fragments
					.get(0);
			documentFragment.refreshTask(task);
		}
	}

	private void updateDownloadingTitle(List<DownloadTask> tasks) {
		List<DownloadTask> downTasks = DownloadManager.getInstance()
				.getDownloadTasks();
		// The count comes from the manager's current task list.
		if (downTasks.size() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(getString(R.string.is_downloading)).append("(")
					.append(downTasks.size()).append(")");
			SpannableString ss = new SpannableString(sb.toString());
			// Colouring starts at fixed index 5 and stops before the closing ")". Which characters
			// get coloured therefore depends on the length of the is_downloading string.
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.color_2173ae)), 5, ss.length() - 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			titledPager.updateViewPagerTitleName(1, ss);
		} else {
			SpannableString ss = new SpannableString(
					getString(R.string.is_downloading));
			titledPager.updateViewPagerTitleName(1, ss);
		}
	}

	// 刷新下载列表的下载item状态
	@Override
	public void refreshTasks(List<DownloadTask> tasks) {
		updateDownloadingTitle(tasks);
		// The task center fragment is updated only once index 1 exists; the title is updated
		// either way.
		if (pagerAdapter.fragments.size() > 1) {
			TaskCenterFragment taskFragment = (TaskCenterFragment) pagerAdapter.fragments
					.get(1);
			taskFragment.refreshTasks(tasks);
		}
	}

	@Override
	public void refreshTask(DownloadTask task) {
		if (pagerAdapter.fragments.size() > 1) {
			TaskCenterFragment taskFragment = (TaskCenterFragment) pagerAdapter.fragments
					.get(1);
			taskFragment.refreshTask(task);
		}
	}

	@Override
	public void updateState(DownloadTask task) {
		// 刷新文献列表的下载item状态
		refreshDocumentTask(task);
	}
}
