/*
 * Robolectric test that drives JKYRefreshListView with synthetic touch gestures. A downward drag
 * from the top calls onRefresh and shows the refreshing hint in the header, onFinishRefresh
 * collapses the header again, and an upward drag calls onLoadMore. The calls counters record how
 * many times each listener method ran.
 */
package com.ixvivel.libs.views.jkyrefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ts.zlzs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JKYRefreshListViewTest {

    /**
     * Index 0 counts onRefresh calls and index 1 counts onLoadMore calls.
     */
    private final int[] calls = new int[2];

    /**
     * Sends a down event, two moves (first halfway, then to toY) and an up event at x 50. It idles
     * the main looper for 50 ms after each move and after the up, so work the list posts there can
     * run.
     */
    private void drag(JKYRefreshListView list, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** 下拉超过头部高度松手触发刷新，头部显示“正在刷新”；刷新结束后头部收起，上拉触发加载更多 */
    @Test
    public void pullDownRefreshesAndPullUpLoadsMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The list is built in code, attached with setContentView and laid out by idling, so its
        // header and footer have sizes before any drag.
        JKYRefreshListView list = new JKYRefreshListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] { "病例1", "病例2", "病例3" }));
        list.setPullLoadEnable(true);
        list.setPullableViewListener(new PullableViewListener() {
            @Override
            public void onRefresh() {
                calls[0]++;
            }

            @Override
            public void onLoadMore() {
                calls[1]++;
            }
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        // Dragging about 390 px down from near the top pulls the header past its own height.
        drag(list, 10, 400);
        assertEquals(1, calls[0]);
        TextView hint = (TextView) list.findViewById(R.id.tv_header_hint);
        assertEquals("正在刷新", hint.getText().toString());
        list.onFinishRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Child 0 is the header, whose visible height returns to 0 after the refresh finishes.
        assertEquals(0, ((ZLZSRefreshHeader) list.getChildAt(0)).getVisibleHeight());

        // The reverse drag, with pull-load enabled, calls onLoadMore and leaves the refresh count
        // at 1.
        drag(list, 400, 10);
        assertEquals(1, calls[1]);
        assertEquals(1, calls[0]);
    }
}
