/*
 * Collects the text, icons, targets, alert flags and an optional expanded style for one
 * notification through chained setters, then posts it with send. send first hands the common
 * fields to one of the two parent show methods, chosen by intentType. It then layers the chosen
 * style onto the shared builder and finally posts through notifyNow. The notify preference, read
 * once in the constructor, silences both send and sendOnlySoundAndVibrate, and both share the
 * two-second alert window kept in NotifyThrottle.
 */
package com.ixvivel.libs.notify;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.ixvivel.libs.util.PreferenceEditor;

import java.util.List;

/**
 * Notification设置信息
 * 
 */
public class NotificationBuilder extends NotificationHelper {

	/** 上下文 **/
	private Context context;
	
	/**
	 * Copy of the settingNotify preference taken at construction; when false, neither send nor
	 * sendOnlySoundAndVibrate does anything.
	 */
	private boolean notifyEnabled = true;

	/** 第二个界面跳转的类型(1:PendingIntent 2:Intent) **/
	private int intentType = 2;

	/** PendingIntent类型 **/
	private PendingIntent pendingIntent;

	/** 通知条默认后出提示覆盖显示的信息 **/
	private String ticker;

	/** 通知条的Icon **/
	private int smallIcon;
	
	/**
	 * Small icon used on API 21 and above; smallIcon is used below that, see selectSmallIcon.
	 */
	private int smallIconBar;

	/** 大图标 **/
	private int largeIcon;

	/** 标题 **/
	private String title;

	/** 内容信息 **/
	private String content;

	/** 跳转的界面 **/
	private Intent intent;

	/** Notification的样式 **/
	private int style = 1;

	/** 是否自动消除 **/
	private boolean autoCancel = true;
	
	/** 是否常驻 **/
	private boolean ongoing = false;

	/** Notification的等级 **/
	private int priority = NotificationManager.IMPORTANCE_HIGH;
	
	/** InboxStyle样式时，内容项的集合 **/
	private List<String> contents;
	
	/** BigPictureStyle样式时的图片 **/
	private Bitmap bitmap;
	
	/** BigPictureStyle样式时从资源文件加载的图片 **/
	private int picRes;
	
	/** RemoteViesStyle样式时传递来的View **/
	private RemoteViews remoteViews;
	
	/** ProgressStyle样式时的进度最大值 **/
	private int progressMax;
	
	/** ProgressStyle样式时的进度初始值 **/
	private int progress;
	
	/** ProgressStyle样式时的进度是否确定 **/
	private boolean indeterminate;
	
	/** 通知被清除时发送的广播Intent **/
	private Intent deleteIntent = null;
	
	/** 是否播放铃声，默认播放铃声 **/
	private boolean soundEnabled2 = true;
	
	/** 是否震动，默认震动 **/
	private boolean vibrateEnabled2 = true;
	
	/** 是否灯光，默认灯光 **/
	private boolean lightsEnabled = true;
	
	/**
	 * <b>Construct</b>
	 * 
	 * @param context
	 *            上下文
	 * @param notificationId
	 *            通知ID
	 */
	public NotificationBuilder(Context context, int notificationId) {
		// Icons are copied from IconSettings now, so later changes to those settings do not reach
		// a builder already created; the instance setters override them.
		super(context, notificationId);
		this.context = context;
		smallIcon = IconSettings.INSTANCE.getSmallIcon();
		smallIconBar = IconSettings.INSTANCE.getSmallIconBar();
		largeIcon = IconSettings.INSTANCE.getLargeIcon();
		// Read once here; a preference change after construction is not seen by this builder.
		notifyEnabled = PreferenceEditor.make(context).getBooleanData("settingNotify", true);
	}

	/**
	 * @param context
	 *            上下文
	 */
	public NotificationBuilder(Context context) {
		// Uses uptime in milliseconds as the id, so builders made in different milliseconds do not
		// replace each other's notification; the int cast keeps the low 32 bits, so past about
		// 24.8 days of uptime the id turns negative.
		this(context, (int) SystemClock.uptimeMillis());
	}

	/**
	 * 设置第二个界面跳转的类型
	 * 
	 * @param type
	 *            (1:PendingIntent 2:Intent)
	 */
	public NotificationBuilder setIntentType(int type) {
		// Only 1 and 2 choose a show method in send; any other value skips both.
		this.intentType = type;
		return this;
	}

	/**
	 * 设置第二个界面跳转的类
	 * 
	 * @param pendingIntent
	 *            PendingIntent类型
	 */
	public NotificationBuilder setPendingIntent(PendingIntent pendingIntent) {
		this.pendingIntent = pendingIntent;
		return this;
	}

	/**
	 * 设置第二个界面跳转的类
	 * 
	 * @param intent
	 *            Intent类型
	 */
	public NotificationBuilder setIntent(Intent intent) {
		this.intent = intent;
		return this;
	}

	/**
	 * 设置Notification的样式
	 * 
	 * @param style
	 *            Notification的样式
	 */
	public NotificationBuilder setNotifityStyle(int style) {
		// 1 plain, 2 inbox, 3 big text, 4 big picture, 5 custom RemoteViews, 6 progress; see send.
		this.style = style;
		return this;
	}

	/**
	 * 设置通知条的Icon(5.0以下使用)
	 * 
	 * @param smallIcon
	 *            通知条的Icon
	 */
	public NotificationBuilder setSmallIcon(int smallIcon) {
		this.smallIcon = smallIcon;
		return this;
	}
	
	public NotificationBuilder setSmallIconBar(int smallIconBar) {
		this.smallIconBar = smallIconBar;
		return this;
	}

	/**
	 * 设置大图标
	 * 
	 * @param largeIcon
	 *            大图标
	 */
	public NotificationBuilder setLargeIcon(int largeIcon) {
		this.largeIcon = largeIcon;
		return this;
	}

	/**
	 * 设置通知条默认后出提示覆盖显示的信息
	 * 
	 * @param ticker
	 *            默认后出提示覆盖显示的信息
	 */
	public NotificationBuilder setTicker(String ticker) {
		this.ticker = ticker;
		return this;
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 *            标题
	 */
	public NotificationBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * 设置内容信息
	 * 
	 * @param content
	 *            内容信息
	 */
	public NotificationBuilder setContent(String content) {
		this.content = content;
		return this;
	}
	
	/**
	 * 设置InboxStyle下的内容集合
	 * 
	 * @param contents
	 * 			 内容集合
	 */
	public NotificationBuilder setContents(List<String> contents) {
		this.contents = contents;
		return this;
	}

	/**
	 * 设置是否自动消除
	 * 
	 * @param autoCancel
	 *            是否自动消除
	 */
	public NotificationBuilder setAutoCancel(boolean autoCancel) {
		this.autoCancel = autoCancel;
		return this;
	}
	
	/**
	 * 设置是否常驻
	 * 
	 * @param ongoing
	 *            是否常驻
	 */
	public NotificationBuilder setOngoing(boolean ongoing) {
		this.ongoing = ongoing;
		return this;
	}
	
	/** 
	  * 设置通知被清除时发送的广播
	  *
	  * @param deleteIntent
	  *            Intent类型
	  */
	public NotificationBuilder setDeleteIntent(Intent deleteIntent) {
		this.deleteIntent = deleteIntent;
		return this;
	}

	/**
	 * 设置Notification的等级
	 * 
	 * @param priority
	 *            Notification的等级(最高:5、高:4、中:3、低:2、最低:1)
	 */
	public NotificationBuilder setPriority(int priority) {
		// Takes a NotificationManager importance value, used for the channel on API 26+ and mapped
		// to a legacy priority in the parent's show methods; the default is IMPORTANCE_HIGH.
		this.priority = priority;
		return this;
	}
	
	/**
	 * 设置BigPictureStyle的图片
	 * 
	 * @param bitmap
	 *            设置BigPictureStyle的
	 */
	public NotificationBuilder setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		return this;
	}
	
	/**
	 * 设置BigPictureStyle的图片
	 * 
	 * @param picRes
	 *            设置BigPictureStyle的
	 */
	public NotificationBuilder setPicRes(int picRes) {
		// Decoded in send only when no usable bitmap was set and the id is positive.
		this.picRes = picRes;
		return this;
	}
	
	/**
	 * 设置RemoteViews
	 * 
	 * @param remoteViews
	 *           RemoteViews
	 */
	public NotificationBuilder setRemoteViews(RemoteViews remoteViews) {
		this.remoteViews = remoteViews;
		return this;
	}
	
	/**
	 * 设置Progress
	 * 
	 * @param max
	 *           最大值
	 * @param progress
	 *           初始化设置的值
	 * @param indeterminate
	 *           是否确定
	 */
	public NotificationBuilder setProgress(int max, int progress, boolean indeterminate) {
		// Used only when the style is 6.
		this.progressMax = max;
		this.progress = progress;
		this.indeterminate = indeterminate;
		return this;
	}
	
	/**
	 * 是否有声音提醒,默认可以
	 * 
	 * @param sound
	 * 			true:有提醒,false:无提醒
	 */
	public NotificationBuilder isSound(boolean sound) {
		this.soundEnabled2 = sound;
		return this;
	}
	
	/**
	 * 是否有震动提醒,默认可以
	 * 
	 * @param vibrate
	 * 			true:有提醒,false:无提醒
	 */
	public NotificationBuilder isVibrate(boolean vibrate) {
		this.vibrateEnabled2 = vibrate;
		return this;
	}
	
	/**
	 * 是否有灯光提醒,默认可以
	 * 
	 * @param lights
	 * 			true:有提醒,false:无提醒
	 */
	public NotificationBuilder isLights(boolean lights) {
		this.lightsEnabled = lights;
		return this;
	}
	
	/**
	 * 只是振铃和振动（如果未开启消息通知，则不振铃，不振动）
	 * <br/>
	 */
	public void sendOnlySoundAndVibrate() {
		if (!notifyEnabled)
			return;
		// Alerts only if more than 2000 ms passed since the last recorded time; the time is
		// updated even when skipped, so calls at 0, 1500 and 3000 ms alert only once, since each
		// gap is 1500 ms.
		if (System.currentTimeMillis() - NotifyThrottle.lastNotifyTime > 2000) {
			playAlert(soundEnabled2, vibrateEnabled2);
		}
		NotifyThrottle.lastNotifyTime = System.currentTimeMillis();
	}

	/**
	 * 发送本条Notification（如果未开启消息通知，则不发送）
	 * 
	 */
	public void send() {
		if (!notifyEnabled)
			return;
		// An empty or null ticker falls back to the title.
		if (TextUtils.isEmpty(ticker))
			ticker = title;
		int icon = selectSmallIcon();
		// The show methods fill the shared builder, play the throttled alert and create the
		// channel; the style code below runs after them so it can override their settings.
		if (intentType == 2) {
			showWithIntent(intent, deleteIntent, icon, largeIcon, ticker, title, content,
					soundEnabled2, vibrateEnabled2, lightsEnabled, autoCancel, ongoing, priority);
		} else if (intentType == 1) {
			showWithPendingIntent(pendingIntent, deleteIntent, icon, largeIcon, ticker, title,
					content, soundEnabled2, vibrateEnabled2, lightsEnabled, autoCancel, ongoing,
					priority);
		}
		if (style != 1) {
			if (style == 3) {
				NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
				textStyle.setBigContentTitle(title).bigText(content);
				builder.setStyle(textStyle);
			} else if (style == 2) {
				// A null or empty list leaves the notification without a style; for three items
				// the summary reads "[3条]" followed by the title.
				if (contents != null && contents.size() > 0) {
					NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
					for (String item: contents) {
						inboxStyle.addLine(item);
					}
					inboxStyle.setSummaryText("[" + contents.size() + "条]" + title);
					builder.setStyle(inboxStyle);
				}
			} else if (style == 4) {
				NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
				// Decodes picRes only when no usable bitmap exists and picRes is positive;
				// inSampleSize 2 halves each side, so 800x600 becomes 400x300 before density
				// scaling, and the result is kept in the field for later sends.
				if ((bitmap == null || bitmap.isRecycled()) && picRes > 0) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inScaled = true;
					options.inSampleSize = 2;//长宽缩小50%
					bitmap = BitmapFactory.decodeResource(context.getResources(), picRes, options);
				}
				pictureStyle.bigPicture(bitmap);
				pictureStyle.setBigContentTitle(title);
				builder.setStyle(pictureStyle);
			} else if (style == 5) {
				// Without RemoteViews, style 5 keeps the standard layout from the show method.
				if (remoteViews != null)
					builder.setContent(remoteViews);
			} else if (style == 6) {
				// Clears the default sound, vibration and light flags and replaces the priority
				// the show method set with low.
				builder.setProgress(progressMax, progress, indeterminate);
				builder.setDefaults(0);
				builder.setPriority(NotificationCompat.PRIORITY_LOW);
			}
		}
		// Builds and posts under the id given to the constructor.
		notifyNow();
	}

	private int selectSmallIcon() {
		// API 21 is Android 5.0.
		return Build.VERSION.SDK_INT >= 21 ? smallIconBar : smallIcon;
	}

}
