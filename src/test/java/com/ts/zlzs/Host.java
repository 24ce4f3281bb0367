package com.ts.zlzs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part (Robolectric stands in for the phone): what a phone has and the host lacks. README's start
 * (StartRun) and the tests call {@link #setUp()} first, once a test. Not the app's code.
 */
public final class Host {

	private Host() {
	}

	/**
	 * Sets up the phone's parts for the current test; called before anything else in it.
	 */
	public static void setUp() {
		// the clock: the host's starts at 1970 (Time.setToNow, SystemClock); a phone's reads the real now
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// a default notification sound: RingtoneManager.getRingtone plays it through MediaPlayer, which the host
		// only opens for a source it knows, at the ring volume, which the host keeps at 0 (a phone's default is 5)
		Application app = RuntimeEnvironment.getApplication();
		// The notification sound's entry: 500 ms long, ready with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// external storage mounted, with free space
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1000 blocks in all, 1000 free and 1000 available, so storage checks find room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		// FileProvider keeps the folders it read for its authority; the host gives each test new ones, a phone keeps them
		ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
		// activities hosted in activities (LocalActivityManager): Android 15's ActivityThread asks its system context
		// whether the intent is an SDK-sandbox activity; the host has no system context and its package manager can't
		// answer, so the host runs as a phone without the SDK sandbox
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		// and the host answers a hosted activity's getParent() from a record of its own, which it fills only for
		// activities it starts itself: each activity is given the parent the framework attached it to
		app.registerActivityLifecycleCallbacks(new ParentGiver());
	}

	/**
	 * Copies the mParent the framework attached into the activity's shadow before onCreate, so
	 * getParent() already answers there.
	 */
	private static final class ParentGiver implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityPreCreated(Activity activity, Bundle state) {
			// Only hosted activities have mParent set; for the others the shadow's parent is left
			// as it is.
			Activity parent = ReflectionHelpers.getField(activity, "mParent");
			if (parent != null) {
				shadowOf(activity).setParent(parent);
			}
		}

		/**
		 * The other callbacks have nothing to do.
		 */
		@Override public void onActivityCreated(Activity activity, Bundle state) { }
		@Override public void onActivityStarted(Activity activity) { }
		@Override public void onActivityResumed(Activity activity) { }
		@Override public void onActivityPaused(Activity activity) { }
		@Override public void onActivityStopped(Activity activity) { }
		@Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
		@Override public void onActivityDestroyed(Activity activity) { }
	}
}
