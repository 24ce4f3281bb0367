/*
 * Hosts a tabbed detail screen: a ViewPager fed by RecommendPagerAdapter, with a
 * PagerSlidingTabStrip above it that is titled and styled in code. The activity registers itself
 * for page changes, but each of those callbacks is empty.
 */
package com.ts.zlzs.ui.cliniccenter.recommendation;

import android.graphics.Color;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.ixvivel.libs.views.PagerSlidingTabStrip;
import com.ts.zlzs.BaseFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.clinic.recommend.adapter.RecommendPagerAdapter;

public class RecommendDetailActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {

	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private RecommendPagerAdapter pagerAdapter;
	private DisplayMetrics displayMetrics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_cliniccenter_recommend_detail);

		// setViews looks up views in the layout set just above, so it must run after
		// setContentLayout.
		setViews();
	}

	@Override
	protected void initVariable() {
		pagerAdapter = new RecommendPagerAdapter(getSupportFragmentManager());
		displayMetrics = getResources().getDisplayMetrics();
	}

	@Override
	protected void setTitleViews() {
		tvTitle.setText("推荐详情");
		ivRight.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.act_cliniccenter_recommend_detail_tab);
		viewPager = (ViewPager) findViewById(R.id.act_cliniccenter_recommend_detail_vp);
		viewPager.addOnPageChangeListener(this);
		viewPager.setAdapter(pagerAdapter);
		// The strip is bound only after the pager has its adapter, and it is styled after binding.
		tabStrip.setViewPager(viewPager);
		initTabStrip();
		// Keeps one page on each side of the current one alive.
		viewPager.setOffscreenPageLimit(1);
	}

	private void initTabStrip() {
		tabStrip.setShouldExpand(true);
		tabStrip.setDividerColor(Color.TRANSPARENT);
		// Sizes are converted from dp and sp to pixels and then truncated; at a density of 3, 1 dp
		// gives a 3 px underline and 2 dp gives a 6 px indicator.
		tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics));
		tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics));
		tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, displayMetrics));
		tabStrip.setIndicatorColor(Color.parseColor("#f05050"));
		tabStrip.setSelectedTextColor(Color.parseColor("#f05050"));
		tabStrip.setTabBackground(0);
	}

	/**
	 * The three page-change callbacks do nothing.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
