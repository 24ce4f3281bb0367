package com.ts.zlzs.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import com.ts.zlzs.views.PagerTitleIndicator;

/**
 * 旧版页面的标题栏+ViewPager(一排标题, 点击切换页): 即 PagerTitleIndicator, 放入 Activity 的内容布局中.
 */
public class ExamTabHelper extends PagerTitleIndicator implements PagerTitleIndicator.PageSelectListener {

	public interface ExamTabListener {
		/** 点击了第 index 个标题 */
		void onTabSelected(int index);

		/** 切换到了第 index 页 */
		void onTabPageSelected(int index);
	}

	private ExamTabListener tabListener;
	private int indicatorColor;
	private CharSequence[] titles;
	private float textSize;
	private int normalColor, selectedColor;

	public ExamTabHelper(Activity activity) {
		super(activity);
		setOnViewPageSelectListener(this);
	}

	public void setTitles(CharSequence[] titles, float textSize, int normalColor, int selectedColor) {
		this.titles = titles;
		this.textSize = textSize;
		this.normalColor = normalColor;
		this.selectedColor = selectedColor;
		refreshTabs();
	}

	public void setTabPadding(int padding) {
		setPadding(padding, 0, padding, 0);
	}

	public androidx.viewpager.widget.ViewPager getViewPager() {
		return getMyViewPager();
	}

	public void setTabListener(ExamTabListener listener) {
		this.tabListener = listener;
	}

	/** 重新显示标题 */
	public void refreshTabs() {
		setViewPagerTitleNames(titles, textSize, normalColor, selectedColor,
				indicatorColor == 0 ? null : new ColorDrawable(indicatorColor));
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		refreshTabs();
	}

	@Override
	public void onViewPageStateChanged(int state) {
	}

	@Override
	public void onViewPageSelected(int position) {
		if (tabListener != null) {
			tabListener.onTabPageSelected(position);
		}
	}
}
