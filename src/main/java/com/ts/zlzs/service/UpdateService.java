/*
 * Downloads an application package in the background and opens the system installer when it is
 * done. onStartCommand checks storage and the intent extras, and if a file of the expected size
 * already exists it opens the installer straight away. Otherwise it replaces any earlier download,
 * starts the new one on its own thread and shows a custom progress notification. A one-second
 * timer refreshes that notification from the task's progress, resumes a paused task when a network
 * is present and pauses it when not. onDownFinished opens the installer, clears the notification,
 * timer and stored update preferences, and stops the service.
 */
package com.ts.zlzs.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import androidx.core.content.FileProvider;
import android.widget.RemoteViews;

import com.ixvivel.libs.update.DownFinishedListener;
import com.ixvivel.libs.update.DownloadTask;
import com.ixvivel.libs.util.FileUtils;
import com.ixvivel.libs.util.NetworkUtil;
import com.ixvivel.libs.util.PreferenceEditor;
import com.ixvivel.libs.util.ToastUtil;
import com.ts.zlzs.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用后台更新程序
 */
public class UpdateService extends Service implements DownFinishedListener {
	/**
	 * Set from the extras on each start and read later by the timer and onDownFinished.
	 */
	String requestUrl,savePath,saveName;
	/**
	 * downloadId is also the notification id and the suffix of the "updating" preference key.
	 */
	int downloadId,apkSize;
	int notificationIcon = R.anim.anim_app_download;
	DownloadTask downloadTask;
	NotificationManager notificationManager;
	Notification notification;
	RemoteViews remoteViews;
	PendingIntent contentIntent;
	/**
	 * Drives notification updates once a second until onDownFinished or a restart cancels it.
	 */
	private Timer timer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		registerReceiver(finishReceiver, new IntentFilter("jky_finishall"));
	}

	/**
	 * Its body is empty, so "jky_finishall" does not stop this service, unlike the other services
	 * in this package.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			// Guarded because unregistering a receiver that is not registered throws.
			unregisterReceiver(finishReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/* Service开始 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each early exit takes super's return value and then calls stopSelf.
		if (!FileUtils.isSDCardAvailable()) {
			ToastUtil.showToastShort(getApplicationContext(), "内存卡不可用");
			int ssc = super.onStartCommand(intent, flags, startId);
			stopSelf();
			return ssc;
		}
		if(intent == null){
			ToastUtil.showToastShort(getApplicationContext(), "下载错误");
			int ssc = super.onStartCommand(intent, flags, startId);
			stopSelf();
			return ssc;
		}
		if(intent.getExtras() == null){
			ToastUtil.showToastShort(getApplicationContext(), "下载错误");
			int ssc = super.onStartCommand(intent, flags, startId);
			stopSelf();
			return ssc;
		}
		Bundle bundle = intent.getExtras() ;
		requestUrl = bundle.getString("requestUrl") ;
		downloadId = bundle.getInt("downloadid") ;
		savePath = bundle.getString("savePath") ;
		saveName = bundle.getString("saveName") ;
		apkSize = bundle.getInt("apkSize") ;
		// requestUrl, savePath and saveName are required. "downloadid" and "apkSize" read as 0
		// when absent.
		if(requestUrl == null || savePath == null || saveName == null){
			ToastUtil.showToastShort(getApplicationContext(), "下载错误");
			int ssc = super.onStartCommand(intent, flags, startId);
			stopSelf();
			return ssc;
		}
		File pathFile = new File(savePath, saveName);
		if (pathFile.exists()) {
			// A file whose byte length differs from apkSize falls through to a new download; an
			// equal length skips the download and goes to install.
			if (apkSize != pathFile.length()) {
			} else {
				Intent intent1 = new Intent(Intent.ACTION_VIEW);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //7.0以前后面是uri,7.0以后是FileProvider
                File file2 = new File(savePath,saveName);

                Uri uri;
                // From API 24 on, a content URI from the FileProvider with a read grant is
                // required; the authority string must match the provider the app declares.
                if (Build.VERSION.SDK_INT >= 24){
                    uri= FileProvider.getUriForFile(this,"com.ts.zlzs.FileProvider",file2);
                    intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }else{
                    uri  = Uri.fromFile(file2);
                }
				intent1.setDataAndType(uri,
						"application/vnd.android.package-archive");
				startActivity(intent1);
				
				stopSelf();
				int ssc = super.onStartCommand(intent, flags, startId);
				return ssc;
			}
		}
		
		// A restart cancels the previous timer and pauses the previous task before replacing them,
		// so only the newest download is polled.
		if (timer != null) {
			timer.cancel();
		}
		if (downloadTask != null) {
			downloadTask.pauseTask();
		}
		downloadTask = new DownloadTask(downloadId, requestUrl, savePath, savePath, saveName);
		downloadTask.registerDownFinishedListener(this);
		// startTask runs on its own thread because onStartCommand runs on the main thread.
		new Thread() {
        	@Override
        	public void run() {
        		downloadTask.startTask();
        	}
        }.start();
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        this.notification = new Notification();

        this.notification.icon = notificationIcon;
        this.notification.when = System.currentTimeMillis();
        // The ticker says "start" or "continue" depending on the "updating" + id flag, which
        // onDownFinished resets to false.
        if (PreferenceEditor.make(getApplicationContext()).getBooleanData("updating"+downloadId, false)==false){
        	this.notification.tickerText = "开始下载新版本";
        }else{
        	this.notification.tickerText = "继续下载新版本";
        }
        this.notification.flags |= Notification.FLAG_AUTO_CANCEL; 
		// Tapping targets an empty Intent, so the notification only dismisses itself through
		// FLAG_AUTO_CANCEL.
		this.contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0);
        this.remoteViews = new RemoteViews(getPackageName(), R.layout.notification_app_download); 
        this.remoteViews.setTextViewText(R.id.notificationTitle, "下载:" + saveName);
        this.remoteViews.setTextViewText(R.id.notificationPercent, "0%");
        this.remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
        this.notification.contentView = this.remoteViews;
        this.notification.contentIntent = this.contentIntent;
        this.notificationManager.notify(downloadId, this.notification);
        timer = new Timer();
        timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(NetworkUtil.isConnected(getApplicationContext())){
					/**
					 * 如果下载任务处于暂停状态
					 * 才调用toBeContinue()
					 */
					if(downloadTask.getState()== 2){
						downloadTask.toBeContinue();	
					}
					// The progress is cast to int and drives both the text and a bar whose maximum
					// is 100.
					int progress = (int)downloadTask.getSchedule();
					remoteViews.setTextViewText(R.id.notificationPercent, progress  + "%");
					remoteViews.setProgressBar(R.id.notificationProgress, 100,progress , false);
					//更新状态栏通知栏
					notificationManager.notify(downloadId, notification);
				}
				else{
					//当前没有连接网络 停止任务
					downloadTask.pauseTask();
				}
				
			}
		}, 0, 1000);
		int ssc = super.onStartCommand(intent, flags, startId);
		return ssc;
	}

	@Override
	public void onDownFinished() {
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //7.0以前后面是uri,7.0以后是FileProvider
        Uri uri;
        File file2 = new File(savePath,saveName);
        if (Build.VERSION.SDK_INT >= 24){
            uri= FileProvider.getUriForFile(this,"com.ts.zlzs.FileProvider",file2);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else{
            uri  = Uri.fromFile(file2);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
		if (notificationManager != null) {
            notificationManager.cancel(downloadId);
		}
        if (timer != null) {
            timer.cancel();
	     }
        // Clears the flag and the stored URL, path and name, so a later start shows "start" again.
        PreferenceEditor.make(getApplicationContext()).setBooleanData("updating"+downloadId, false);
        PreferenceEditor.make(getApplicationContext()).setStringData("update_url", "");
        PreferenceEditor.make(getApplicationContext()).setStringData("update_path", "");
        PreferenceEditor.make(getApplicationContext()).setStringData("update_name", "");
		
		stopSelf();

	}
}
