/*
 * Serves a fixed list of fragments to a pager, one page for each fragment, with page titles looked
 * up by position in a two-entry array.
 */
package com.ts.zlzs.adapter2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class ClinicPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

	private final String[] titles = { "本地患者", "新增患者" };

	private List<Fragment> fragments;

	public ClinicPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles exist only for positions 0 and 1, so the fragment list must hold no more than two
		// fragments.
		return titles[position];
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
