/*
 * Builds and posts Android notifications through one reusable NotificationCompat builder per
 * instance. A caller first fills the builder with showWithPendingIntent or showWithIntent. These
 * set content, priority and the channel, and may play a sound or vibration themselves. The caller
 * then calls notifyNow to post the notification under the instance's ID. The builder keeps its
 * settings between calls, so anything a later call leaves unset carries over. Alerts are
 * rate-limited through the static NotifyThrottle.lastNotifyTime, and the user's sound and
 * vibration preferences are read once at construction.
 */
package com.ixvivel.libs.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import androidx.core.app.NotificationCompat;

import com.ixvivel.libs.util.PreferenceEditor;

/**
 * Notification帮助类
 * 
 */
public class NotificationHelper {

	/**
	 * System notification service, fetched once in the constructor and used for posting,
	 * cancelling and channel creation.
	 */
	private NotificationManager manager;

	/** 通知ID号 **/
	protected int notificationId;

	/** 自定义Notification维护类 **/
	protected NotificationCompat.Builder builder;

	/** Notification **/
	private Notification notification;

	/** 是否开启声音 **/
	private boolean soundEnabled = true;

	/** 是否开启震动 **/
	private boolean vibrateEnabled = true;

	/** 上下文 **/
	private Context context;

	/**
	 * Reads settingSound and settingVibrate once, both defaulting to true, so a later preference
	 * change only affects helpers created afterwards. The builder is bound to a channel whose ID
	 * is the package name, the same ID the show methods create the channel under on API 26 and
	 * above.
	 */
	public NotificationHelper(Context context, int notificationId) {
		this.notificationId = notificationId;
		this.context = context;
			this.manager = (NotificationManager) this.context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		this.builder = new NotificationCompat.Builder(this.context,
				context.getPackageName());
		soundEnabled = PreferenceEditor.make(context).getBooleanData("settingSound", true);
		vibrateEnabled = PreferenceEditor.make(context).getBooleanData("settingVibrate", true);
	}

	/**
	 * 显示一个类型为PendingIntent的通知
	 * 
	 * @param pendingIntent
	 *            Intent
	 * @param smallIcon
	 *            小图标
	 * @param largeIcon
	 *            大图标
	 * @param tickerText
	 *            通知栏出现的提示
	 * @param contentTitle
	 *            标题
	 * @param contentText
	 *            内容文字
	 * @param sound
	 *            是否含声音
	 * @param vibrate
	 *            是否震动
	 * @param makeLights
	 *            是否有灯光
	 * @param autoCancel
	 *            是否自动消除
	 * @param ongoing
	 *            是否常驻
	 * @param mPriority
	 *            优先级
	 */
	protected void showWithPendingIntent(PendingIntent pendingIntent, Intent deleteIntent,
			int smallIcon, int largeIcon, String tickerText,
			String contentTitle, String contentText, boolean sound,
			boolean vibrate, boolean makeLights, boolean autoCancel,
			boolean ongoing, int mPriority) {
		// Set unconditionally, so a null pendingIntent replaces any content intent an earlier call
		// left on the shared builder.
		builder.setContentIntent(pendingIntent);
		if (deleteIntent != null) {
			// The uptime-based request code changes from call to call, so each delete broadcast
			// gets its own PendingIntent instead of matching an earlier one. The int cast keeps
			// only the low 32 bits. FLAG_ONE_SHOT lets it fire once.
			PendingIntent dpi = PendingIntent.getBroadcast(context, (int) SystemClock.uptimeMillis(), 
					deleteIntent, PendingIntent.FLAG_ONE_SHOT);
			builder.setDeleteIntent(dpi);
		}
		builder.setSmallIcon(smallIcon);
		builder.setTicker(tickerText);
		// -1 means no large icon, and the builder then keeps whatever large icon an earlier call
		// set.
		if (largeIcon != -1) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inScaled scales the decoded bitmap to the screen density.
			options.inScaled = true;
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), 
					largeIcon, options);
			builder.setLargeIcon(bitmap);
		}
		builder.setContentTitle(contentTitle);
		builder.setContentText(contentText);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(autoCancel);
		builder.setOngoing(ongoing);
		// 将渠道重要性映射为旧版优先级
		if (mPriority == NotificationManager.IMPORTANCE_DEFAULT) {
			builder.setPriority(Notification.PRIORITY_DEFAULT);
		} else if (mPriority != NotificationManager.IMPORTANCE_NONE
				&& mPriority != NotificationManager.IMPORTANCE_MIN) {
			if (mPriority == NotificationManager.IMPORTANCE_LOW) {
				builder.setPriority(Notification.PRIORITY_LOW);
			} else if (mPriority == NotificationManager.IMPORTANCE_HIGH) {
				builder.setPriority(Notification.PRIORITY_HIGH);
			} else if (mPriority == NotificationManager.IMPORTANCE_MAX) {
				builder.setPriority(Notification.PRIORITY_MAX);
			}
		} else {
			builder.setPriority(Notification.PRIORITY_MIN);
		}
		// Alerts play only if more than 2000 ms passed since the last show call. The timestamp is
		// refreshed at the end of every call, even silent ones. So with calls at 0, 1500 and 3000
		// ms, the second and third stay silent because each gap is 1500 ms.
		if (System.currentTimeMillis() - NotifyThrottle.lastNotifyTime > 2000) {
			playAlert(sound, vibrate);
		}
		// The channel's own sound and vibration are switched off, so playAlert is the only audible
		// or haptic alert. Only lights and importance come from the arguments.
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel(context.getPackageName(), context.getPackageName(),
					mPriority);
			channel.enableLights(makeLights);
			channel.setLightColor(Color.GREEN);
			channel.setSound(null, null);
			channel.enableVibration(false);
			channel.setVibrationPattern(null);
			manager.createNotificationChannel(channel);
		}
		// Updated whether or not an alert played, which stretches the quiet window during rapid
		// bursts.
		NotifyThrottle.lastNotifyTime = System.currentTimeMillis();
	}

	/**
	 * 显示一个类型为Intent的通知
	 * 
	 * @param intent
	 *            Intent
	 * @param smallIcon
	 *            小图标
	 * @param largeIcon
	 *            大图标
	 * @param tickerText
	 *            通知栏出现的提示
	 * @param contentTitle
	 *            标题
	 * @param contentText
	 *            内容文字
	 * @param sound
	 *            是否含声音
	 * @param vibrate
	 *            是否震动
	 * @param makeLights
	 *            是否有灯光
	 * @param autoCancel
	 *            是否自动消除
	 * @param ongoing
	 *            是否常驻
	 * @param mPriority
	 *            优先级
	 */
	protected void showWithIntent(Intent intent, Intent deleteIntent, int smallIcon, 
			int largeIcon, String tickerText, String contentTitle, 
			String contentText, boolean sound, boolean vibrate,
			boolean makeLights, boolean autoCancel, 
			boolean ongoing, int mPriority) {
		// With a null intent, the content intent from an earlier call stays on the builder.
		if (intent != null) {
			// setFlags replaces any flags the caller set, leaving only SINGLE_TOP so an activity
			// already on top is reused rather than stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// FLAG_UPDATE_CURRENT refreshes extras when a matching PendingIntent exists, and the
			// uptime request code makes a match unlikely.
			PendingIntent contentIntent = PendingIntent.getActivity(this.context,
					(int) SystemClock.uptimeMillis(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(contentIntent);
		}
		if (deleteIntent != null) {
			PendingIntent dpi = PendingIntent.getBroadcast(context, (int) SystemClock.uptimeMillis(),
					deleteIntent, PendingIntent.FLAG_ONE_SHOT);
			builder.setDeleteIntent(dpi);
		}
		if (largeIcon != -1) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = true;
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					largeIcon, options);
			builder.setLargeIcon(bitmap);
		}
		builder.setTicker(tickerText);
		builder.setSmallIcon(smallIcon);
		builder.setContentTitle(contentTitle);
		builder.setContentText(contentText);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(autoCancel);
		builder.setOngoing(ongoing);
		// 将渠道重要性映射为旧版优先级
		if (mPriority == NotificationManager.IMPORTANCE_DEFAULT) {
			builder.setPriority(Notification.PRIORITY_DEFAULT);
		} else if (mPriority != NotificationManager.IMPORTANCE_NONE
				&& mPriority != NotificationManager.IMPORTANCE_MIN) {
			if (mPriority == NotificationManager.IMPORTANCE_LOW) {
				builder.setPriority(Notification.PRIORITY_LOW);
			} else if (mPriority == NotificationManager.IMPORTANCE_HIGH) {
				builder.setPriority(Notification.PRIORITY_HIGH);
			} else if (mPriority == NotificationManager.IMPORTANCE_MAX) {
				builder.setPriority(Notification.PRIORITY_MAX);
			}
		} else {
			builder.setPriority(Notification.PRIORITY_MIN);
		}
		// Same 2000 ms throttle as showWithPendingIntent, sharing one static timestamp, so calls
		// through either method silence each other.
		if (System.currentTimeMillis() - NotifyThrottle.lastNotifyTime > 2000) {
			playAlert(sound, vibrate);
		}
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel(context.getPackageName(), context.getPackageName(),
					mPriority);
			channel.enableLights(makeLights);
			channel.setLightColor(Color.GREEN);
			channel.setSound(null, null);
			channel.enableVibration(false);
			channel.setVibrationPattern(null);
			manager.createNotificationChannel(channel);
		}
		NotifyThrottle.lastNotifyTime = System.currentTimeMillis();
	}

	/**
	 * 播放声音和震动
	 * 
	 * @param sound
	 *            是否含有声音
	 * @param vibrate
	 *            是否震动
	 */
	protected void playAlert(boolean sound, boolean vibrate) {
		// Sound needs both the per-call flag and the preference read at construction to be true.
		if (sound && soundEnabled) {
			Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// Played directly rather than through the notification, since the channel's sound is
			// switched off.
			Ringtone rt = RingtoneManager.getRingtone(context.getApplicationContext(), uri);
			rt.play();
		}
		if (vibrate && vibrateEnabled) {
			Vibrator vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates once for 500 ms when both the per-call flag and the vibration preference
			// are true.
			vibrator.vibrate(500);
		}
	}

	/**
	 * 立即发出通知
	 */
	protected void notifyNow() {
			// Builds from whatever the builder currently holds, so a show method should fill in
			// icon, text and priority first.
			notification = builder.build();
			// A level of 1000 selects the matching entry when the small icon is a level-list
			// drawable.
			notification.iconLevel = 1000;
		// Posting again with the same ID replaces the shown notification instead of adding
		// another.
		manager.notify(notificationId, notification);
	}
	
	/**
	 * 清除所有的通知
	 */
	public void clearAll() {
		// Cancels every notification this app posted, not just this helper's ID.
		manager.cancelAll();
	}

	/**
	 * 清除指定的通知ID
	 * @param id
	 */
	public void clear(int id) {
		// Takes any ID, not only this helper's notificationId.
		manager.cancel(id);
	}
	
}
