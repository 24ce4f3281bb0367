/*
 * Supplies a fixed number of pages to a ViewPager, each page an ArticleContentFragment built from
 * its index. FragmentStatePagerAdapter saves and restores fragment state as pages leave and
 * return.
 */
package com.ts.zlzs.content.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ts.zlzs.ui.index.ArticleContentFragment;

public class ArticlePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Stays 0 when the one-argument constructor is used, which leaves the pager with no pages.
     */
    private int count = 0;

    public ArticlePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public ArticlePagerAdapter(FragmentManager fragmentManager, int count) {
        super(fragmentManager);
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is created per call, and the position is its only input.
        return ArticleContentFragment.newIntance(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Delegates to the default, which reports pages as unchanged on a data refresh.
        return super.getItemPosition(object);
    }

}
