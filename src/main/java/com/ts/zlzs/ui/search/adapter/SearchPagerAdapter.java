/*
 * Serves pager pages from two parallel lists, fragments and titles, both held by reference. The
 * page count follows fragments alone, so titles needs at least as many entries; a null fragments
 * list gives zero pages.
 */
package com.ts.zlzs.ui.search.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 带标题的 Fragment 分页：第 i 页为 fragments[i]，标题为 titles[i]
 */
public class SearchPagerAdapter extends FragmentPagerAdapter {

	private List<? extends Fragment> fragments;
	private List<String> titles;

	public SearchPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments, List<String> titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
