/*
 * Turns activity lifecycle callbacks into page visits. Resume starts timing a page and pause ends
 * it, each through a new PageTracker on the application context. The shared instance holds no
 * state, and the other callbacks do nothing.
 */
package com.ixvivel.agent.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import com.ixvivel.agent.core.PageTracker;

/**
 * @描述： Activity生命周期采集：页面可见时开始计时，离开时记录页面访问
 */
public class ActivityTracker {
    private static ActivityTracker instance;

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
        // The page key is the activity's fully qualified class name, the same string that
        // onActivityPaused passes to onPageEnd.
        new PageTracker(activity.getApplicationContext()).onPageStart(activity.getClass().getName());
    }

    public void onActivityPaused(Activity activity) {
        new PageTracker(activity.getApplicationContext()).onPageEnd(activity.getClass().getName());
    }

    public void onActivityStoped(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
