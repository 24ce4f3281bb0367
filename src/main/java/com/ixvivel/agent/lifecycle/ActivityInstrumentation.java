/*
 * Forwards each activity lifecycle call to the shared ActivityTracker. Every override calls super
 * first, so the activity's own lifecycle method has already run before the tracker is notified.
 * The onStop call goes to the tracker's onActivityStoped.
 */
package com.ixvivel.agent.lifecycle;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;

public class ActivityInstrumentation extends Instrumentation {
    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        super.callActivityOnCreate(activity, icicle);
        // The saved-state bundle is passed on exactly as received; it is null on a first launch.
        ActivityTracker.getInstance().onActivityCreated(activity, icicle);
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        super.callActivityOnPause(activity);
        ActivityTracker.getInstance().onActivityPaused(activity);
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        super.callActivityOnDestroy(activity);
        ActivityTracker.getInstance().onActivityDestroyed(activity);
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        super.callActivityOnResume(activity);
        ActivityTracker.getInstance().onActivityResumed(activity);
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        super.callActivityOnStart(activity);
        ActivityTracker.getInstance().onActivityStarted(activity);
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        super.callActivityOnStop(activity);
        ActivityTracker.getInstance().onActivityStoped(activity);
    }
}
