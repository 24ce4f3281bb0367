/*
 * Shows the user's wrong questions, exam history and a question search as three swipeable pages
 * under tabs built by ExamTabHelper. onCreate builds the pages in setViews and then picks the
 * first page from the intent's "type". Switching to either of the first two pages asks that
 * fragment to refresh its data. The title's right button opens ExamSearchActivity.
 */
package com.ts.zlzs.apps.yikao.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import com.ts.zlzs.BaseZlzsFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.yikao.adapter.ExamPagerAdapter2;
import com.ixvivel.libs.util.AnimationHelper;
import com.ts.zlzs.utils.ExamTabHelper;

import java.util.ArrayList;

/**
 * 我的考试错题,考试历史与搜题 (包含3个fragment)
 *
 */
public class ExamMyExamActivity extends BaseZlzsFragmentActivity implements ExamTabHelper.ExamTabListener {
	private ViewPager viewPager;
	private ArrayList<Fragment> fragments;
	/** 初始页面类型 */
	private int examType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 错题，考试历史，搜索
		setContentLayout(R.layout.common_viewpager_layout);
		setViews();
		// type == 1 时显示搜索页
		if (examType == 1) {
			viewPager.setCurrentItem(2);
		} else {
			viewPager.setCurrentItem(0);
		}
	}

	@Override
	public void initVariable() {
		super.initVariable();

		Intent intent = getIntent();
		examType = intent.getIntExtra("type", 0);
	}

	@Override
	public void setTitleViews() {
		tvTitle.setText(R.string.yk_my_error_test);
		tvRight.setText(R.string.search);
		tvRight.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_title_search), null, null, null);
	}

	@Override
	public void setViews() {
		ExamWrongFragment wrongFragment = ExamWrongFragment.newInstance("");
		ExamHistoryFragment historyFragment = ExamHistoryFragment.newInstance("");
		ExamSearchFragment searchFragment = ExamSearchFragment.newInstance("");
		// Page order matters: onTabPageSelected casts index 0 to ExamWrongFragment and index 1 to
		// ExamHistoryFragment.
		fragments = new ArrayList<Fragment>();
		fragments.add(wrongFragment);
		fragments.add(historyFragment);
		fragments.add(searchFragment);
		ExamTabHelper tabHelper = new ExamTabHelper(this);
		tabHelper.setTitles(getResources().getStringArray(R.array.yk_my_test), 16.0F, getResources().getColor(R.color.color_333333),
				getResources().getColor(R.color.color_2173ae));
		viewPager = tabHelper.getViewPager();
		ExamPagerAdapter2 adapter = new ExamPagerAdapter2(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		// A limit of 3 keeps all three fragments alive while swiping, so they aren't recreated.
		viewPager.setOffscreenPageLimit(3);
		tabHelper.setTabListener(this);
	}

	@Override
	public void onTabSelected(int position) {

	}

	@Override
	public void onTabPageSelected(int position) {
		// Only the first two pages reload when selected; the search page keeps its state.
		if (fragments.size() >= 3) {
			switch (position) {
			case 0:
				if (fragments.get(position) != null) {
					((ExamWrongFragment) fragments.get(position)).refreshData();
				}
				break;
			case 1:
				if (fragments.get(position) != null) {
					((ExamHistoryFragment) fragments.get(position)).refreshData();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_tv_right:
			Intent intent = new Intent(this, ExamSearchActivity.class);
			// Opens the search screen with type "-1".
			intent.putExtra("type", "-1");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.title_iv_left:
			finish();
			AnimationHelper.pushRightInAndOut(this);
			break;
		default:
			break;
		}
	}
}
