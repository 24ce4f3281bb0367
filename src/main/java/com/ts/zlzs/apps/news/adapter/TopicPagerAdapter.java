/*
 * Backs a three-page pager that gives every page a new blank Fragment, and keeps a display mode
 * integer that callers set through setDisplayMode.
 */
package com.ts.zlzs.apps.news.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * 医药专题的三页(最新, 最热, 在看)。专题列表的接口与页面不在现有代码中, 各页为空白页;
 * 显示模式(0-缩略图, 1-原图)记在这里, 供各页取用。
 */
public class TopicPagerAdapter extends FragmentPagerAdapter {

	private int displayMode;

	public TopicPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return new Fragment();
	}

	@Override
	public int getCount() {
		// The page count is fixed at three, and getItem ignores position.
		return 3;
	}

	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}
}
