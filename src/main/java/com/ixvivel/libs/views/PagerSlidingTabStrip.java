/*
 * Shows one title per ViewPager page in a horizontally scrolling row, draws an underline under the
 * row, slides an indicator bar under the selected title while the pager scrolls, and can show a
 * red count badge at the top-right of a title. setViewPager hooks a listener into the pager and
 * builds the tabs through notifyDataSetChanged. Scroll callbacks store currentPosition and
 * currentPositionOffset, which onDraw blends into the bar's position. Page selection restyles the
 * titles and scrolls the strip to centre the chosen tab. Style setters store a value, then either
 * redraw or run updateTabStyles on the existing tabs, and every pager callback is passed on to the
 * delegate listener.
 */
package com.ixvivel.libs.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager的标题栏：每页一个标题，选中页的标题下有指示条，标题右上角可显示消息数
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * Holds one FrameLayout per page, with the title TextView at child 0 and the badge at child 1;
	 * updateTabStyles and setMsgToast rely on that order.
	 */
	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	/**
	 * Page at the left of the current scroll, and how far (0 to 1) the pager has moved toward the
	 * next page; onDraw blends the bar between these two tabs.
	 */
	private int currentPosition;
	private float currentPositionOffset;

	/**
	 * When true, tabs share the width equally through weight 1. The setting only affects tabs
	 * built after it changes.
	 */
	private boolean shouldExpand;
	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int indicatorHeight;
	private float underlineHeight;
	private int dividerPadding;
	private int tabPadding;
	private int tabTextSize;
	private int tabTextColor = 0xFF666666;
	private int selectedTextColor = 0xFF666666;
	private int tabBackgroundResId;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the container to the strip's width when the tabs are narrower, so expanded
		// tabs have room to share.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; without this the underline, bar and dividers would
		// not appear.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		float density = getResources().getDisplayMetrics().density;
		indicatorHeight = (int) (3 * density);
		underlineHeight = 2 * density;
		dividerPadding = (int) (12 * density);
		tabPadding = (int) (24 * density);
		// scaledDensity follows the user's font scale, so the default is 12sp stored as pixels, to
		// match setTextSize with COMPLEX_UNIT_PX.
		tabTextSize = (int) (12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentPosition = position;
				currentPositionOffset = positionOffset;
				// Only redraws here; title colours change on selection, not while dragging.
				invalidate();
				if (delegatePageListener != null) {
					delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				// Offset is cleared so the bar sits exactly under the selected tab.
				currentPositionOffset = 0;
				updateTabStyles();
				View tab = tabsContainer.getChildAt(position);
				if (tab != null) {
					// Centres the tab: a tab at left 300 with width 100 in a 400px strip scrolls
					// to 300 - (400 - 100) / 2 = 150.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
				if (delegatePageListener != null) {
					delegatePageListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (delegatePageListener != null) {
					delegatePageListener.onPageScrollStateChanged(state);
				}
			}
		});
		// Tabs are built right away, so the pager's adapter should already be set; with no adapter
		// the count is 0 and no tabs appear until notifyDataSetChanged runs again.
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	/** 按ViewPager的页重建标题 */
	public void notifyDataSetChanged() {
		// Needs setViewPager to have run, because pager is used without a check. Rebuilding
		// replaces every tab, so badges shown earlier are lost.
		tabsContainer.removeAllViews();
		int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			FrameLayout tab = new FrameLayout(getContext());
			TextView title = new TextView(getContext());
			title.setText(pager.getAdapter().getPageTitle(i));
			title.setGravity(Gravity.CENTER);
			title.setSingleLine();
			tab.addView(title, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
			TextView badge = new TextView(getContext());
			badge.setTextColor(Color.WHITE);
			badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			badge.setGravity(Gravity.CENTER);
			GradientDrawable dot = new GradientDrawable();
			// A corner radius larger than the badge's size turns its background into a circle or
			// pill.
			dot.setCornerRadius(100);
			dot.setColor(Color.RED);
			badge.setBackground(dot);
			// Badges start hidden; setMsgToast shows them.
			badge.setVisibility(GONE);
			tab.addView(badge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is a fresh final copy of i for each tab, so each click selects its
					// own page.
					pager.setCurrentItem(position);
				}
			});
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tabsContainer.addView(tab, shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Restyles against the pager's current page, since onPageSelected does not fire for the
		// initial item.
		currentPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			FrameLayout tab = (FrameLayout) tabsContainer.getChildAt(i);
			// A resource id of 0 clears any background set before.
			if (tabBackgroundResId != 0) {
				tab.setBackgroundResource(tabBackgroundResId);
			} else {
				tab.setBackground(null);
			}
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			TextView title = (TextView) tab.getChildAt(0);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			title.setTextColor(i == currentPosition ? selectedTextColor : tabTextColor);
		}
	}

	/** 第index个标题右上角的消息数 */
	public void setMsgToast(int index, boolean show, String msg) {
		// An index outside the tabs gets null from getChildAt, and the call does nothing.
		FrameLayout tab = (FrameLayout) tabsContainer.getChildAt(index);
		if (tab != null) {
			TextView badge = (TextView) tab.getChildAt(1);
			badge.setText(msg);
			badge.setVisibility(show ? VISIBLE : GONE);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tabsContainer.getChildCount() == 0) {
			return;
		}
		int height = getHeight();
		paint.setColor(underlineColor);
		// The underline spans the container's full width, which can be wider than the visible
		// strip.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		// currentPosition must index an existing tab here.
		View tab = tabsContainer.getChildAt(currentPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		// Linear blend: with offset 0.25, the current tab at 0..100 and the next at 100..250, the
		// bar runs from 25 to 137.5.
		if (currentPositionOffset > 0f && next != null) {
			left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
		paint.setColor(dividerColor);
		// A divider goes at the right edge of every tab except the last, inset by dividerPadding
		// at top and bottom.
		for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
			View t = tabsContainer.getChildAt(i);
			canvas.drawLine(t.getRight(), dividerPadding, t.getRight(), height - dividerPadding, paint);
		}
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		// Tabs are rebuilt only once a pager exists, since notifyDataSetChanged needs it.
		if (pager != null) {
			notifyDataSetChanged();
		}
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	public void setIndicatorColorResource(int resId) {
		setIndicatorColor(getResources().getColor(resId));
	}

	public void setIndicatorHeight(int height) {
		indicatorHeight = height;
		invalidate();
	}

	public void setUnderlineHeight(float height) {
		underlineHeight = height;
		invalidate();
	}

	public void setDividerColor(int color) {
		dividerColor = color;
		invalidate();
	}

	public void setDividerColorResource(int resId) {
		setDividerColor(getResources().getColor(resId));
	}

	public void setDividerPadding(int padding) {
		dividerPadding = padding;
		invalidate();
	}

	/** 文字大小（px） */
	public void setTextSize(int textSizePx) {
		// The value is in pixels, because updateTabStyles applies it with COMPLEX_UNIT_PX.
		tabTextSize = textSizePx;
		updateTabStyles();
	}

	public void setTextColorResource(int resId) {
		tabTextColor = getResources().getColor(resId);
		updateTabStyles();
	}

	public void setSelectedTextColor(int color) {
		selectedTextColor = color;
		updateTabStyles();
	}

	public void setSelectedTextColorResource(int resId) {
		setSelectedTextColor(getResources().getColor(resId));
	}

	public void setTabBackground(int resId) {
		tabBackgroundResId = resId;
		updateTabStyles();
	}

	public void setTabPaddingLeftRight(int paddingPx) {
		tabPadding = paddingPx;
		updateTabStyles();
	}
}
