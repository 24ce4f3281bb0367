/*
 * A vertical container with a row of equal-width tab titles over a ViewPager it creates; it
 * attaches itself to the activity's content area when built. The indicator is the pager's page
 * change listener, so any page selection recolors the titles and moves the underline through
 * selectTitle. The events are then forwarded to an optional PageSelectListener. Titles are given
 * after construction through setViewPagerTitleNames, and callers reach the pager through
 * getMyViewPager to attach an adapter.
 */
package com.ts.zlzs.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixvivel.libs.util.DensityUtil;
import com.ts.zlzs.R;

/**
 * 带标题栏的ViewPager：一排标题（点击切换页，选中页标题变色并有下划线），下方为ViewPager。
 * 创建时放入Activity的内容布局中。
 */
public class PagerTitleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	/**
	 * Receives the pager's scroll state changes and page selections, the latter after the titles
	 * are updated.
	 */
	public interface PageSelectListener {
		void onViewPageStateChanged(int state);

		void onViewPageSelected(int position);
	}

	private LinearLayout titleLayout;
	private ViewPager viewPager;
	/**
	 * These start empty, not null, so selectTitle and updateViewPagerTitleName loop over nothing
	 * before titles are set.
	 */
	private TextView[] titleViews = new TextView[0];
	private View[] lineViews = new View[0];
	private int normalColor, selectedColor;
	private PageSelectListener pageSelectListener;

	public PagerTitleIndicator(Activity activity) {
		super(activity);
		setOrientation(VERTICAL);
		titleLayout = new LinearLayout(activity);
		titleLayout.setOrientation(HORIZONTAL);
		// The title row is fixed at 44dp; the pager below takes the rest through weight 1 with
		// zero height.
		addView(titleLayout, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 44)));
		viewPager = new ViewPager(activity);
		// The pager gets a generated id; fragment pager adapters need their container to have one.
		viewPager.setId(View.generateViewId());
		viewPager.addOnPageChangeListener(this);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		// The activity layout must contain R.id.base_data. If its first child is a ViewGroup the
		// indicator goes inside that child, otherwise into base_data itself.
		ViewGroup data = (ViewGroup) activity.findViewById(R.id.base_data);
		ViewGroup parent = data.getChildCount() > 0 && data.getChildAt(0) instanceof ViewGroup
				? (ViewGroup) data.getChildAt(0) : data;
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置标题
	 *
	 * @param titleResIds 标题字符串id
	 * @param textSize 字号(sp)
	 * @param normalColor 未选中颜色
	 * @param selectedColor 选中颜色
	 * @param lineDrawable 选中下划线，null时用选中颜色
	 */
	public void setViewPagerTitleNames(int[] titleResIds, float textSize, int normalColor, int selectedColor,
			Drawable lineDrawable) {
		// Each id is resolved to its text before delegating to the CharSequence overload.
		CharSequence[] titles = new CharSequence[titleResIds.length];
		for (int i = 0; i < titleResIds.length; i++) {
			titles[i] = getResources().getText(titleResIds[i]);
		}
		setViewPagerTitleNames(titles, textSize, normalColor, selectedColor, lineDrawable);
	}

	/** 设置标题(文字) */
	public void setViewPagerTitleNames(CharSequence[] titleNames, float textSize, int normalColor, int selectedColor,
			Drawable lineDrawable) {
		this.normalColor = normalColor;
		this.selectedColor = selectedColor;
		// Repeated calls replace every title and underline.
		titleLayout.removeAllViews();
		titleViews = new TextView[titleNames.length];
		lineViews = new View[titleNames.length];
		for (int i = 0; i < titleNames.length; i++) {
			// A final copy of i for the click listener.
			final int index = i;
			LinearLayout item = new LinearLayout(getContext());
			item.setOrientation(VERTICAL);
			TextView title = new TextView(getContext());
			title.setGravity(Gravity.CENTER);
			title.setTextSize(textSize);
			title.setText(titleNames[i]);
			// The title fills the item height above a 2dp underline.
			item.addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			View line = new View(getContext());
			// Without lineDrawable, each underline gets a ColorDrawable of the selected color.
			line.setBackground(lineDrawable != null ? lineDrawable : new ColorDrawable(selectedColor));
			item.addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 2)));
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			// Zero width with weight 1 splits the row evenly among the titles.
			titleLayout.addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			titleViews[i] = title;
			lineViews[i] = line;
		}
		// Highlights the pager's current page at once, since no page change event fires for it.
		selectTitle(viewPager.getCurrentItem());
	}

	/** 更新第index个标题 */
	public void updateViewPagerTitleName(int index, CharSequence name) {
		// Indexes out of range are ignored.
		if (index >= 0 && index < titleViews.length) {
			titleViews[index].setText(name);
		}
	}

	public ViewPager getMyViewPager() {
		return viewPager;
	}

	public void setOnViewPageSelectListener(PageSelectListener listener) {
		this.pageSelectListener = listener;
	}

	/**
	 * Unselected underlines are INVISIBLE, not GONE, so every title keeps the same height and the
	 * row doesn't shift.
	 */
	private void selectTitle(int position) {
		for (int i = 0; i < titleViews.length; i++) {
			titleViews[i].setTextColor(i == position ? selectedColor : normalColor);
			lineViews[i].setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		selectTitle(position);
		if (pageSelectListener != null) {
			pageSelectListener.onViewPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageSelectListener != null) {
			pageSelectListener.onViewPageStateChanged(state);
		}
	}
}
