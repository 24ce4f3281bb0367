/*
 * Pages through a list of fragments supplied by the caller and returns them by index. The list is
 * held by reference, and its size sets the page count.
 */
package com.ts.zlzs.apps.yikao.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 我的考试的三个页面
 */
public class ExamPagerAdapter2 extends FragmentPagerAdapter {
	private final List<? extends Fragment> fragments;

	public ExamPagerAdapter2(FragmentManager fm, List<? extends Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
