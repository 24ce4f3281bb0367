/*
 * Draws a row of page dots for a ViewPager, one ImageView per page inside the given container,
 * with the current page's dot using the selected drawable. The listener redraws the whole row on
 * every page change, and the first page is marked right after the listener is attached.
 */
package com.ts.zlzs.utils;

import androidx.viewpager.widget.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ts.zlzs.R;

/**
 * @ClassName: PagerUtils
 */
public class PagerUtils {

    public static void initPageListener(final ViewGroup viewGroup, final int count, ViewPager pager) {
        // setOnPageChangeListener replaces any listener already set on the pager.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                renderPageIndicators(viewGroup, count, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        renderPageIndicators(viewGroup, count, 0);
    }

    private static void renderPageIndicators(final ViewGroup viewGroup, final int count, int index) {
        // With one page or none, no dots are shown and the container is only cleared.
        if (count <= 1) {
            viewGroup.removeAllViews();
        } else {
            viewGroup.removeAllViews();
            for (int x = 0; x < count; x++) {
                ImageView imageView = new ImageView(viewGroup.getContext());
                // Each dot takes its position as its view id and gets 30 px of right padding as
                // spacing.
                imageView.setId(x);
                imageView.setPadding(0, 0, 30, 0);
                if (x == index) {
                    imageView.setImageResource(R.drawable.ic_icon_chat_more_page_seleter);
                } else {
                    imageView.setImageResource(R.drawable.ic_icon_chat_more_page);
                }
                viewGroup.addView(imageView);

            }
        }
    }
}
