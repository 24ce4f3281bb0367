/*
 * Hosts registration in two pages, phone and mail, in a ViewPager with a tab bar above it. A tab
 * click restyles the tabs and moves the pager, and a swipe restyles them through
 * PageChangeListener. Both paths go through updateTabs, which keeps the tab colours matched to the
 * current page. The adapter creates one instance of each fragment and returns those same instances
 * for their positions.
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

public class RegisterActivity extends BaseFragmentActivity {

    private TextView phoneTab, mailTab;
    private int currentTab = 0;
    private ImageView phoneIndicator;

    private ImageView mailIndicator;
    /**
     * These are final with constant initializers, so they count as constant expressions and can
     * serve as case labels in the switches below.
     */
    public final int phoneTabIndex = 0;
    public final int mailTabIndex = 1;

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_register_layout);
        setViews();
    }

    @Override
    protected void initVariable() {
    }

    @Override
    protected void setTitleViews() {
        tvTitle.setText("注册");
        ivRight.setVisibility(View.GONE);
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
        viewPager = (ViewPager) findViewById(R.id.act_register_viewpager);
        // Styles the phone tab before the adapter is set, matching the pager's starting page 0.
        updateTabs(phoneTabIndex);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new PageChangeListener());

    }

    @Override
    protected void onViewClick(int viewId) {
        super.onViewClick(viewId);
        switch (viewId) {
            case R.id.act_register_tv_phone://手机注册
                updateTabs(phoneTabIndex);
                // If the page actually changes, onPageSelected calls updateTabs again with the
                // same index and repeats the same styling.
                viewPager.setCurrentItem(phoneTabIndex);
                break;
            case R.id.act_register_tv_mail://邮箱注册
                updateTabs(mailTabIndex);
                viewPager.setCurrentItem(mailTabIndex);
                break;
        }
    }

    private void updateTabs(int position) {
        // Any other position leaves the tab styling unchanged.
        switch (position) {
            case phoneTabIndex://手机注册
                phoneTab.setTextColor(getResources().getColor(R.color.color_blue_438EC4));
                phoneIndicator.setBackgroundResource(R.color.color_blue_438EC4);//条纹状
                mailTab.setTextColor(getResources().getColor(R.color.color_black_333333));
                mailIndicator.setBackgroundResource(R.color.color_line);//白线
                break;
            case mailTabIndex://邮箱注册
                phoneTab.setTextColor(getResources().getColor(R.color.color_black_333333));
                phoneIndicator.setBackgroundResource(R.color.color_line);
                mailTab.setTextColor(getResources().getColor(R.color.color_blue_438EC4));//文字颜色变蓝色
                mailIndicator.setBackgroundResource(R.color.color_blue_438EC4);
                break;

        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case phoneTabIndex://手机注册
                    updateTabs(phoneTabIndex);
                    break;
                case mailTabIndex://邮箱注册
                    updateTabs(mailTabIndex);
                    break;
            }

        }

    }

    class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Must match the two positions handled in getItem; any other position would return null.
         */
        private final int pageCount = 2;
        private PhoneRegisterFragment phoneFragment;
        private MailRegisterFragment mailFragment;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            // Both fragments are created up front, so getItem returns the same instance for a
            // position each time it is called.
            phoneFragment = new PhoneRegisterFragment();
            mailFragment = new MailRegisterFragment();
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case phoneTabIndex:
                    fragment = phoneFragment;
                    break;
                case mailTabIndex:
                    fragment = mailFragment;
                    break;
            }
            return fragment;
        }

    }
}
