/*
 * Splits a list of menu items into pages of eight. Each page is a four-column GridView backed by
 * ActionGridAdapter. A click in a grid is turned back into an index in the full list and passed to
 * the optional ActionClickListener. Building a page also posts a resize of the pager: the full
 * dimension height when there are more than four items in total, and half of it otherwise.
 */
package com.ts.zlzs.home.actions;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ts.zlzs.R;
import com.ts.zlzs.data.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Actions事件ViewPager显示
 */
public class ActionPagerAdapter extends PagerAdapter {

    private final ViewPager pager;

    private final List<MenuItem> items;

    private final Context context;

    private final int pageSize = 8;

    private final int pageCount;

    public ActionPagerAdapter(ViewPager pager, List<MenuItem> items) {
        context = pager.getContext();
        // Copies the list, so later changes to the caller's list do not change the pages.
        this.items = new ArrayList<MenuItem>(items);
        this.pager = pager;
        // Rounds up the division: 10 items give (10 + 7) / 8 = 2 pages, and 8 items give 1 page.
        this.pageCount = (items.size() + pageSize - 1) / pageSize;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The last page is cut short at the list end. With 10 items, page 1 covers indexes 8 to 9.
        int endPosition = (position + 1) * pageSize > items.size() ? items.size() : ((position + 1) * pageSize);
        List<MenuItem> pageItems = items.subList(position * pageSize, endPosition);

        GridView view = new GridView(context);
        ActionGridAdapter adapter = new ActionGridAdapter(context, pageItems);
        view.setAdapter(adapter);
        view.setNumColumns(4);
        // Compares the whole list with one row of four columns. Three items give half height, and
        // five or more give full height.
        if (items.size() > 4) {
            // Posting runs the resize after the current layout pass instead of during
            // instantiateItem.
            container.post(new Runnable() {
                public void run() {
                    ViewGroup.LayoutParams lp = pager.getLayoutParams();
                    lp.height = context.getResources().getDimensionPixelOffset(
                            R.dimen.message_bottom_function_viewpager_height);
                    pager.setLayoutParams(lp);
                }
            });
        } else {
            container.post(new Runnable() {
                public void run() {
                    ViewGroup.LayoutParams lp = pager.getLayoutParams();
                    lp.height = context.getResources().getDimensionPixelOffset(
                            R.dimen.message_bottom_function_viewpager_height) / 2;
                    pager.setLayoutParams(lp);
                }
            });
        }
        view.setSelector(R.color.color_null);
        view.setHorizontalSpacing(0);
        view.setVerticalSpacing(0);
        view.setGravity(Gravity.CENTER);
        // The page index is stored on the grid so that the click handler can find which page it
        // belongs to.
        view.setTag(position);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position1, long arg3) {
                int position0 = (Integer) arg0.getTag();
                // Converts the page index and cell index into an index in the full list. Page 1,
                // cell 2 gives 1 * 8 + 2 = 10.
                int position = position0 * pageSize + position1;
                if (actionClickListener != null) {
                    actionClickListener.onItemClickListener(position);
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the grid itself as the page key, so identity comparison is
        // enough.
        return arg0 == arg1;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as changed, so the pager rebuilds its pages on notifyDataSetChanged.
        return POSITION_NONE;
    }

    private ActionClickListener actionClickListener;

    public void setOnItemClickAction(ActionClickListener actionClickListener) {
        this.actionClickListener = actionClickListener;
    }

    /**
     * Receives the index in the full item list, not the index within a page.
     */
    public interface ActionClickListener {
        void onItemClickListener(int position);
    }
}
