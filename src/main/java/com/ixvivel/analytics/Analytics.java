/*
 * Static entry points for analytics. Page start and end go to a new PageTracker, and click events
 * go to a new EventRecord that is posted at once. The overloads without a page take it from the
 * context's class name. The list helpers turn list actions into level-1 click events with control
 * type android.widget.ListView.
 */
package com.ixvivel.analytics;

import android.content.Context;

import com.ixvivel.agent.core.EventRecord;
import com.ixvivel.agent.core.PageTracker;

/**
 * @描述： 数据采集入口：页面、点击事件、列表事件
 */
public class Analytics {

    public static void onPageStart(Context context, String page) {
        new PageTracker(context).onPageStart(page);
    }

    public static void onPageEnd(Context context, String page) {
        new PageTracker(context).onPageEnd(page);
    }

    /** 点击事件，所在页面为context的类名 */
    public static void onEvent(Context context, String eventId, String eventName, int level, String controlType) {
        onEvent(context, context.getClass().getName(), eventId, eventName, level, controlType);
    }

    public static void onEvent(Context context, String page, String eventId, String eventName, int level, String controlType) {
        new EventRecord(context, page, eventId, eventName, level, controlType).postEventInfo();
    }

    /** 列表项点击 */
    public static void onListViewItemEvent(Context context, String listName, int position) {
        // The list name becomes the event id and the position becomes the event name, so position
        // 3 is sent as event name "3" on the page named by the context's class.
        onEvent(context, listName, String.valueOf(position), 1, "android.widget.ListView");
    }

    /** 列表下拉刷新 */
    public static void onListViewPullRefreshEvent(Context context, String listName) {
        onEvent(context, listName, "下拉刷新", 1, "android.widget.ListView");
    }
}
