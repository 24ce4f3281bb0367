/*
 * Supplies three fixed pages for a pager, titled by the titles array and each backed by a
 * PayStatusFragment. Page position 0 maps to status 1, position 1 to status 2, and any other
 * position to status 3.
 */
package com.ts.zlzs.clinic.recommend.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ts.zlzs.ui.cliniccenter.recommendation.PayStatusFragment;

public class RecommendPagerAdapter extends FragmentPagerAdapter {
	
	private final String[] titles = {"未支付","已支付","已成功"};

	public RecommendPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public Fragment getItem(int position) {
		// Position 0 passes 1 and position 1 passes 2; all other positions pass 3, and getCount
		// limits positions to 0 through 2.
		return position == 0 ? PayStatusFragment.newInstance(1): position == 1 ? PayStatusFragment.newInstance(2): PayStatusFragment.newInstance(3);
	}

	@Override
	public int getCount() {
		return titles.length;
	}
}
