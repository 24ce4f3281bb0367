/*
 * Hosts the topic section as a tabbed pager with three icon tabs and a title button that switches
 * pictures between thumbnail and original size. The current mode is stored as an Integer tag on
 * the right title view. setTitleViews seeds it from the thumbnail preference, onClick flips it and
 * forwards it to TopicPagerAdapter, and getDisplayMode reads it back.
 */
package com.ts.zlzs.apps.news.activity;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import com.ts.zlzs.BaseZlzsFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.news.adapter.TopicPagerAdapter;
import com.ts.zlzs.utils.AppUtils;
import com.ts.zlzs.utils.ExamTabHelper;

/**
 * 专题
 */
public class TopicActivity extends BaseZlzsFragmentActivity {

    private TopicPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ExamTabHelper tabHelper;
    private int[] tabIcons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.common_viewpager_layout);
        setViews();
    }

    @Override
    public void initVariable() {
        super.initVariable();
        tabIcons = new int[]{R.drawable.selector_topic_new, R.drawable.selector_topic_hot, R.drawable.selector_topic_looking};
        pagerAdapter = new TopicPagerAdapter(getSupportFragmentManager());
    }

    @Override
    public void setTitleViews() {
        tvTitle.setText(R.string.medicine_topic);
        ivLeft.setVisibility(View.VISIBLE);
        tvRight.setVisibility(View.VISIBLE);
        // 0-缩略图，1-原图
        int displayMode = 0;
        // The mode starts at 0 when the thumbnail preference is set and at 1 otherwise.
        if(!AppUtils.isThumbnailPreferred(getApplicationContext())){
            displayMode = 1;
        }
        // onClick and getDisplayMode both unbox this tag, so it has to be set before either of
        // them runs.
        tvRight.setTag(displayMode);
        tvRight.setBackgroundResource(displayMode == 0 ? R.drawable.bg_title_topic_thumb_normal : R.drawable.bg_title_topic_original_normal);
    }

    @Override
    public void setViews() {
        super.setViews();
        tabHelper = new ExamTabHelper(this);
        tabHelper.setupTabs(getResources().getStringArray(R.array.topicTitles), 16, getResources().getColor(R.color.color_333333),
                getResources().getColor(R.color.color_2173ae), tabIcons);
        viewPager = tabHelper.getViewPager();
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps up to three pages on each side of the current one, so all three tabs
        // stay alive.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_iv_left:
                // 返回
                goBack();
                break;
            case R.id.title_tv_right:
                // 0-缩略图，1-原图
                int displayMode = (Integer) tvRight.getTag();
                // Alternates between the two modes: 0 becomes 1, and 1 becomes 0.
                displayMode = (displayMode + 1) % 2;
                tvRight.setTag(displayMode);
                // The adapter is told the new mode on each toggle, and the button background is
                // then swapped to match it.
                pagerAdapter.setDisplayMode(displayMode);
                if (displayMode == 0) {
                    tvRight.setBackgroundResource(R.drawable.bg_title_topic_thumb_normal);
                } else {
                    tvRight.setBackgroundResource(R.drawable.bg_title_topic_original_normal);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取显示模式
     *
     * @return 0-略缩图，1-原图
     */
    public int getDisplayMode() {
        return (Integer) tvRight.getTag();
    }

}
