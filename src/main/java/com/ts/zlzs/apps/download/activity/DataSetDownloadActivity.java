/*
 * Shows a two-tab pager of fragments for datasets of the dbType given in the intent, with the
 * first tab listing datasets and the second showing downloads. While resumed, the activity is
 * registered as DownloadManager's listener. Each task-list change refreshes the second tab's title
 * with the count of running downloads and pushes the list to the fragment at index 1. Each
 * single-task update is pushed to the fragment at index 0. The title's right button opens
 * ObtainIyiBeanActivity.
 */
package com.ts.zlzs.apps.download.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.ts.zlzs.BaseZlzsFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.download.adapter.DataSetPagerAdapter;
import com.ts.zlzs.apps.yingyong.activity.ObtainIyiBeanActivity;
import com.ts.zlzs.download.DownloadManager;
import com.ts.zlzs.download.listener.DownloadStateListener;
import com.ts.zlzs.download.model.DownloadTask;
import com.ts.zlzs.utils.ActivityTransitionUtils;
import com.ts.zlzs.utils.ExamTabHelper;

import java.util.List;

public class DataSetDownloadActivity extends BaseZlzsFragmentActivity implements DownloadStateListener{

	private ExamTabHelper tabHelper;
	private ViewPager viewPager;
	DataSetPagerAdapter pagerAdapter;

	private DownloadManager downloadManager;
	/**
	 * Tab title resource IDs in tab order. Index 1 is the tab whose title updateDownloadTitle
	 * rewrites.
	 */
	private int[] tabTitles = new int[] { R.string.dataset_list,
			R.string.downloading };
	private int dbType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.common_viewpager_layout);
		downloadManager = DownloadManager.getInstance();
		initViews();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and removed in onPause, so download callbacks arrive only while
		// this screen is in the foreground.
		downloadManager.registerListener(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		downloadManager.unregisterListener();
	}
	@Override
	public void initData() {
		// Defaults to -1 when the caller passes no "dbType", and is exposed through getDbType().
		dbType=getIntent().getIntExtra("dbType", -1);
		super.initData();
		// initViews sets this adapter on the pager, so it must exist before initViews runs.
		pagerAdapter = new DataSetPagerAdapter(getSupportFragmentManager());
	}

	@Override
	public void setupTitleBar() {
		tvTitle.setText(R.string.dataset_download_center);
		titleLeftButton.setVisibility(View.VISIBLE);
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setText(R.string.get_iyi_beans);
	}

	@Override
	public void initViews() {
		super.initViews();

		tabHelper = new ExamTabHelper(this);
		tabHelper.initTabs(tabTitles, 16,
				getResources().getColor(R.color.color_333333), getResources()
						.getColor(R.color.color_2173ae), null);
		viewPager = tabHelper.getViewPager();
		viewPager.setAdapter(pagerAdapter);
		// A limit of 2 with two pages keeps both fragments alive, so updates can reach the tab
		// that is not visible.
		viewPager.setOffscreenPageLimit(2);
		tabHelper.setOnTabSelectedListener(new DataSetTabListener(this));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewId = v.getId();
		switch (viewId) {
		case R.id.title_btn_left:
			goBack();
			break;
		case R.id.title_btn_right:
			Intent buyIyiBeans = new Intent(getApplicationContext(), ObtainIyiBeanActivity.class);
			startActivity(buyIyiBeans);
			ActivityTransitionUtils.playEnterAnimation(this);
			break;
		default:
			break;
		}
	}
	
	private void updateDownloadItem(DownloadTask downloadTask) {
		// Skipped until the adapter's fragments list has an entry, so updates that arrive early
		// are dropped.
		if (pagerAdapter.fragments.size() > 0) {
			DataSetDownloadFragment downloadFragment = (DataSetDownloadFragment) pagerAdapter.fragments
					.get(0);
			downloadFragment.updateTask(downloadTask);
		}
	}
	/**
	 * The argument is not used. The count comes from DownloadManager.getDownloadingTasks(). With 3
	 * running tasks, the title becomes is_downloading plus "(3)", colored from index 5 up to, but
	 * not including, the closing ")". With none, the plain title is restored.
	 */
	private void updateDownloadTitle(List<DownloadTask> downloadTasks) {
		DownloadManager downloadManager = DownloadManager.getInstance();
		List<DownloadTask> mTaskList = downloadManager.getDownloadingTasks();
		if (mTaskList.size() > 0) {
			SpannableString saveTitle = new SpannableString(
					getString(R.string.is_downloading)
							+ "(" + mTaskList.size() + ")");
			saveTitle.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.color_2173ae)), 5,
					saveTitle.length() - 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tabHelper.setTabTitle(1, saveTitle);
		} else {
			SpannableString saveTitle = new SpannableString(
					getString(R.string.is_downloading));
			tabHelper.setTabTitle(1, saveTitle);
		}
	}
	@Override
	public void onTasksChanged(List<DownloadTask> downloadTasks) {
		updateDownloadTitle(downloadTasks);
		// The fragment at index 1 exists only once the adapter holds at least two fragments.
		if (pagerAdapter.fragments.size() > 1) {
			DocumentListFragment documentListFragment = (DocumentListFragment) pagerAdapter.fragments
					.get(1);
			documentListFragment.updateTasks(downloadTasks);
		}
	}
	@Override
	public void onTaskUpdated(DownloadTask downloadTask) {
		updateDownloadItem(downloadTask);
	}
	
	public int getDbType() {
		return dbType;
	}
}
