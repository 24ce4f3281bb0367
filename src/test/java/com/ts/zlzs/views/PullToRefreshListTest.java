package com.ts.zlzs.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A pull-to-refresh list set up as DocMusicThematicListActivity sets up its TwinklingRefreshLayout. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListTest {
    private int refreshes;
    private int loads;

    private static void pull(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullingTheListRefreshesAndLoadsMoreUntilFinished() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final TwinklingRefreshLayout refreshLayout = new TwinklingRefreshLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("item " + position);
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        refreshLayout.addView(list);
        activity.setContentView(refreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                refreshes++;
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                loads++;
            }
        });
        ShadowLooper.idleMainLooper();

        pull(refreshLayout, 100, 500);
        assertEquals(1, refreshes);
        pull(refreshLayout, 100, 500); // still refreshing: no second request
        pull(refreshLayout, 500, 100); // load more is off
        assertEquals(1, refreshes);
        assertEquals(0, loads);

        refreshLayout.finishRefreshing();
        refreshLayout.setEnableLoadmore(true);
        pull(refreshLayout, 100, 120); // too short a pull
        pull(refreshLayout, 500, 100);
        assertEquals(1, refreshes);
        assertEquals(1, loads);
        refreshLayout.finishLoadmore();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0f, list.getTranslationY(), 0f);
    }
}
