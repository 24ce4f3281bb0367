/*
 * Presents password recovery as two swipeable pages, one by phone and one by mail, each with a
 * clickable tab above a coloured indicator. Clicking a tab recolours the tabs and moves the pager,
 * and swiping fires onPageSelected, which recolours them the same way, so the tabs follow the page
 * whichever way it changes. Both fragments are created once in the adapter's constructor and
 * returned by position.
 */
package com.ts.zlzs.ui.account;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.BaseFragmentActivity;
import com.ts.zlzs.R;

public class FindPwdActivity extends BaseFragmentActivity {

    private TextView phoneTab;
    private TextView mailTab;
    private ImageView phoneIndicator;
    private ImageView mailIndicator;

    private ViewPager pager;

    /**
     * Page positions shared by the click handler, the page listener and the adapter; as final
     * fields with constant values they can serve as switch labels.
     */
    public final int phoneIndex = 0;
    public final int mailIndex = 1;

    @Override
    protected void initVariable() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_register_layout);
        setViews();
    }

    @Override
    public void setTitleViews() {
        tvTitle.setText("\u627e\u56de\u5bc6\u7801");
        ivRight.setVisibility(View.INVISIBLE);
        titleLayout.setBackgroundResource(R.color.color_blue_438EC4);
    }

    @Override
    protected void setViews() {

        phoneTab = (TextView) findViewById(R.id.act_register_tv_phone);
        mailTab = (TextView) findViewById(R.id.act_register_tv_mail);

        phoneIndicator = (ImageView) findViewById(R.id.act_register_tv_pline);
        mailIndicator = (ImageView) findViewById(R.id.act_register_tv_mline);

        phoneTab.setOnClickListener(this);
        mailTab.setOnClickListener(this);

        phoneTab.setText("\u624b\u673a\u627e\u56de\u5bc6\u7801");
        mailTab.setText("\u90ae\u7bb1\u627e\u56de\u5bc6\u7801");

        pager = (ViewPager) findViewById(R.id.act_register_viewpager);

        // Highlights the phone tab before the adapter is set, matching the pager's default first
        // page.
        updateTabState(phoneIndex);

        pager.setAdapter(new FindPwdPagerAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(new PageChangeListener());
    }

    @Override
    protected void onViewClick(int viewId) {
        super.onViewClick(viewId);

        switch (viewId) {
            // Colours are updated directly as well, because setCurrentItem on the page already
            // shown fires no onPageSelected.
            case R.id.act_register_tv_phone: {
                updateTabState(phoneIndex);
                pager.setCurrentItem(phoneIndex);
            }
            break;
            case R.id.act_register_tv_mail: {
                updateTabState(mailIndex);
                pager.setCurrentItem(mailIndex);
            }
            break;
        }
    }

    /**
     * The chosen tab gets blue text and a blue indicator, and the other tab gets dark text and the
     * line colour; an index other than the two pages changes nothing.
     */
    private void updateTabState(int index) {
        switch (index) {
            case phoneIndex: {
                phoneTab.setTextColor(getResources().getColor(R.color.color_blue_438EC4));
                phoneIndicator.setBackgroundResource(R.color.color_blue_438EC4);
                mailTab.setTextColor(getResources().getColor(R.color.color_black_333333));
                mailIndicator.setBackgroundResource(R.color.color_line);
            }
            break;
            case mailIndex: {
                phoneTab.setTextColor(getResources().getColor(R.color.color_black_333333));
                phoneIndicator.setBackgroundResource(R.color.color_line);
                mailTab.setTextColor(getResources().getColor(R.color.color_blue_438EC4));
                mailIndicator.setBackgroundResource(R.color.color_blue_438EC4);
            }
            break;
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Covers swipes, which bypass onViewClick; the page index is used as the tab index.
         */
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case phoneIndex: {
                    updateTabState(phoneIndex);
                }
                break;
                case mailIndex: {
                    updateTabState(mailIndex);
                }
                break;
            }
        }
    }

    class FindPwdPagerAdapter extends FragmentPagerAdapter {

        /**
         * Must match the number of positions getItem handles; any other position would return
         * null.
         */
        private final int pageCount = 2;

        private PhoneFindPwdFragment phoneFragment;
        private MailFindPwdFragment mailFragment;

        public FindPwdPagerAdapter(FragmentManager fm) {
            super(fm);
            phoneFragment = new PhoneFindPwdFragment();
            mailFragment = new MailFindPwdFragment();
        }

        @Override
        public Fragment getItem(int position) {

            // Returns the instances made in the constructor instead of new ones, so each position
            // always maps to the same fragment object.
            BaseFragment fragment = null;

            switch (position) {
                case phoneIndex:
                    fragment = phoneFragment;
                    break;
                case mailIndex:
                    fragment = mailFragment;
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

    }
}
