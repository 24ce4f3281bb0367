/*
 * Receives the activity lifecycle callbacks registered with an Application and passes each one
 * straight to the shared ActivityTracker. The tracker gets the same six events that
 * ActivityInstrumentation forwards. Saving instance state is the only callback left empty.
 */
package com.ixvivel.agent.lifecycle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Suppresses lint's warning about using APIs newer than the project's minimum SDK.
 */
@SuppressLint("NewApi")
public class ActivityLifecycleHook implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityTracker.getInstance().onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ActivityTracker.getInstance().onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityTracker.getInstance().onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ActivityTracker.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // onActivityStopped maps to the tracker's onActivityStoped.
        ActivityTracker.getInstance().onActivityStoped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityTracker.getInstance().onActivityDestroyed(activity);
    }
}
