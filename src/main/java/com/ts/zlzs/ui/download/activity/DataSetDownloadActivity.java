/*
 * Hosts a two-tab pager: the first page lists downloadable data sets and the second shows download
 * tasks. The activity also relays download manager callbacks to those pages. While in the
 * foreground it is registered with the shared DownloadManager as its task observer. Whole-list
 * refreshes update the second tab's title count and its fragment, single-task refreshes go to the
 * second fragment, and state updates go to the first. The list fragment reads the requested data
 * set id through getDownloadDbtype.
 */
package com.ts.zlzs.ui.download.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.ixvivel.libs.util.PreferenceEditor;
import com.ts.zlzs.BaseFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.download.DownloadManager;
import com.ts.zlzs.download.listener.TaskObserver;
import com.ts.zlzs.download.task.DownloadTask;
import com.ts.zlzs.ui.download.adapter.DataSetPagerAdapter;
import com.ts.zlzs.views.PagerTitleIndicator;

import java.util.List;

public class DataSetDownloadActivity extends BaseFragmentActivity implements TaskObserver {

	private PagerTitleIndicator tabView;
	private DownloadManager taskManager;
    private DataSetPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Data set id passed in the launching intent under downloadDbType, or -1 when the extra is
     * absent; the list fragment uses it to pick which entry to scroll to.
     */
    private int downloadDbType;

    /** tab 标题 */
	private int[] tabTitles = {
		R.string.dataset_list,R.string.downloading
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.common_viewpager_layout);
		taskManager = DownloadManager.getInstance();
		// setViews hands pagerAdapter to the pager, so initVariable must already have created the
		// adapter by this point.
		setViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause limits task callbacks to the time the
		// activity is in the foreground.
		taskManager.registerTasksRefresher(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		taskManager.unregisterTasksRefresher();
	}

	@Override
	public void initVariable() {
        Intent intent = getIntent();
        downloadDbType = intent.getIntExtra("downloadDbType",-1);
        pagerAdapter = new DataSetPagerAdapter(getSupportFragmentManager());
	}

	@Override
	public void setTitleViews() {
		tvTitle.setText("离线下载数据");
		ivRight.setVisibility(View.GONE);
	}

	@Override
	public void setViews() {
		tabView = new PagerTitleIndicator(this);
		tabView.setViewPagerTitleNames(tabTitles, 16,
				getResources().getColor(
						R.color.color_333333), getResources()
						.getColor(R.color.color_2173ae), null);
		viewPager = tabView.getMyViewPager();
		viewPager.setAdapter(pagerAdapter);
		// ViewPager keeps up to two pages on each side of the current one alive, which covers both
		// tabs here.
		viewPager.setOffscreenPageLimit(2);
		tabView.setOnViewPageSelectListener(new PagerTitleIndicator.PageSelectListener() {
			int selectedPage = -1;

			@Override
			public void onViewPageStateChanged(int state) {
				//ViewPager的状态改变
				if( state == ViewPager.SCROLL_STATE_IDLE && selectedPage == 2) {
					boolean flag = PreferenceEditor.make(getApplicationContext()).getBooleanData("downloading_prompt", true);
					if(flag) {
						TaskCenterFragment fragment = (TaskCenterFragment)pagerAdapter.fragments.get(2);
					}
				}
			}

			@Override
			public void onViewPageSelected(int position) {
				selectedPage = position;
			}
		});
	}

	/** 刷新下载的View目录中正在下载的数据集            */
	private void refreshDataSetTask(DownloadTask task) {
		// Index 0 of the adapter's fragment list is cast to DataSetListFragment; the size check
		// skips the call before any fragment has been added.
		if(pagerAdapter.fragments.size() > 0) {
			((DataSetListFragment)pagerAdapter.fragments.get(0)).refreshTask(task);
		}
	}
	
	/** 更新下载中标签上的任务数 */
	private void updateDownloadTitle(List<DownloadTask> datas) {
		List<com.ts.zlzs.download.task.DownloadTask> downloads = DownloadManager.getInstance().getDownloadTasks();
		// The count comes from the download manager rather than from the passed list; for example
		// three running tasks give the title with (3) appended, and none gives the plain title.
		if(downloads.size() > 0) {
			SpannableString title = new SpannableString(getString(R.string.is_downloading) + "(" + downloads.size() + ")");
			// The color span starts at index 5 and stops before the last character, so the closing
			// parenthesis keeps the default color.
			title.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_2173ae)), 5, title.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tabView.updateViewPagerTitleName(1, title);
		} else {
			tabView.updateViewPagerTitleName(1, new SpannableString(getString(R.string.is_downloading)));
		}
		
	}
	
	/**
	 * 下载任务状态变更时的回调
	 */
	@Override
	public void refreshTasks(List<DownloadTask> tasks) {
		updateDownloadTitle(tasks);
		// Only the second fragment (index 1) shows tasks, so the list needs at least two entries
		// before it is cast to TaskCenterFragment.
		if(pagerAdapter.fragments.size() > 1) {
			((TaskCenterFragment)pagerAdapter.fragments.get(1)).refreshTasks(tasks);
		}
	}

	@Override
	public void refreshTask(DownloadTask task) {
		if(pagerAdapter.fragments.size() > 1) {
            ((TaskCenterFragment) pagerAdapter.fragments.get(1)).refreshTask(task);
        }
	}

	@Override
	public void updateState(DownloadTask task) {
		refreshDataSetTask(task);
	}

    public int getDownloadDbtype() {
        return downloadDbType;
    }
}
