/*
 * Supplies the two pages of a fragment pager: page 0 is a DocumentListFragment and page 1 is a
 * TaskCenterFragment, each built with its position as a string argument. The public fragments list
 * stores each created fragment at its page index, so later calls for that page reuse it.
 */
package com.ts.zlzs.ui.download.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.ui.download.activity.DocumentListFragment;
import com.ts.zlzs.ui.download.activity.TaskCenterFragment;

import java.util.ArrayList;
import java.util.List;

public class DocumentPagerAdapter extends FragmentPagerAdapter {

	public List<Fragment> fragments = new ArrayList<Fragment>();

	public DocumentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		BaseFragment fragment;
		switch (position) {
			case 0 :
				if (fragments.size() <= position) {
					fragment = DocumentListFragment.newInstance(String.valueOf(position));
					fragments.add(position, fragment);
				} else {
					fragment = (DocumentListFragment) fragments.get(position);
				}
				break;
			case 1 :
				if (fragments.size() <= position) {
					fragment = TaskCenterFragment.newInstance(String.valueOf(position));
					fragments.add(position, fragment);
				} else {
					fragment = (TaskCenterFragment) fragments.get(position);
				}
				break;
			default :
				// A fragment created on this path is not stored in the list.
				fragment = DocumentListFragment.newInstance(String.valueOf(position));
				break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		// The pager only requests positions 0 and 1.
		return 2;
	}

}
