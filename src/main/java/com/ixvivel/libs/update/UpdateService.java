/*
 * An Android service that downloads an APK named by intent extras through the shared
 * DownloadManager, shows a progress notification, and starts installation when the download
 * finishes. onStartCommand checks storage and extras, then either installs a file whose download
 * already finished or starts a job with this service as its progress listener. Progress callbacks
 * resend the notification, and the finish, error and remove callbacks clear it and stop the
 * service. A broadcast receiver registered in onCreate pauses the job and shuts the service down.
 * The notification id is the "downloadid" extra.
 */
package com.ixvivel.libs.update;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.ts.zlzs.R;
import com.ixvivel.libs.notify.NotificationBuilder;
import com.ixvivel.libs.util.FileUtils;
import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.libs.util.ToastUtil;
import com.network.client.download.DownloadManager;
import com.network.client.download.model.Progress;
import com.network.client.download.task.DownloadJob;
import com.network.client.download.task.ProgressListener;

import java.io.File;

/**
 * apk升级服务
 */

public class UpdateService extends Service implements ProgressListener<File> {
    String url;
    int downloadId;
    String savePath;
    String saveName;
    int apkSize;

    /**
     * Keeping the job lets onDestroy and the receiver unregister this listener from it.
     */
    private DownloadJob downloadTask;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when the receiver is not registered, so teardown errors are
        // caught and printed rather than rethrown.
        try {
            if (downloadTask != null)
                downloadTask.unRegister(this);
            new NotificationBuilder(getApplicationContext(), downloadId).clear(downloadId);
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, new IntentFilter("jky_finishall"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter("jky_finishall"));
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        /**
         * 首先判断是否有SDCard
         */
        if (FileUtils.isSDCardAvailable() == false) {
            ToastUtil.showToastShort(getApplicationContext(), "内存卡不可用");
            // Each early exit returns the superclass value and stops the service first.
            int startValue = super.onStartCommand(intent, flags, startId);
            stopSelf();
            return startValue;
        }

        if (intent == null) {
            ToastUtil.showToastShort(getApplicationContext(), "下载错误");
            int startValue = super.onStartCommand(intent, flags, startId);
            stopSelf();
            return startValue;
        } else {

            if (intent.getExtras() == null) {
                ToastUtil.showToastShort(getApplicationContext(), "下载错误");
                int startValue = super.onStartCommand(intent, flags, startId);
                stopSelf();
                return startValue;
            } else {
                Bundle bundle = intent.getExtras();
                url = bundle.getString("requestUrl");
                downloadId = bundle.getInt("downloadid");
                savePath = bundle.getString("savePath");
                saveName = bundle.getString("saveName");
                apkSize = bundle.getInt("apkSize");
            }

        }

        // getInt returns 0 for a missing key, so only the string extras need this check.
        if (url == null || savePath == null || saveName == null) {
            ToastUtil.showToastShort(getApplicationContext(), "下载错误");
            int startValue = super.onStartCommand(intent, flags, startId);
            stopSelf();
            return startValue;
        }

        // 下载apk
        final File file = new File(savePath, saveName);
        // Progress is looked up by URL, the same key passed to download below.
        Progress mapprogress = DownloadManager.getInstance().getProgress(url);
        // 状态5表示已下载完成,直接安装
        if (file.exists() && mapprogress != null && mapprogress.status == 5) {
            // A file already on disk with a finished record is installed directly, skipping the
            // download.
            KeyboardUtils.InstallAPP(UpdateService.this, file);
            stopSelf();
        } else {
            // The notification starts at 0 of 100, and onProgress later resends it under the same
            // id.
            downloadTask = DownloadManager.download(url, savePath, saveName, this);
            new NotificationBuilder(getApplicationContext(), downloadId).setTitle(getString(R.string.app_name))
                    .setTicker("下载升级包").setContent("正在下载升级包...").setNotifityStyle(6)
                    .setIntent(new Intent()).setProgress(100, 0, false).send();
        }
        int startValue = super.onStartCommand(intent, flags, startId);

        return startValue;
    }

    @Override
    public void onStart(Progress info) {
    }

    @Override
    public void onProgress(Progress info) {
        long current = info.currentSize;
        long total = info.totalSize;
        // 3,000,000 of 12,000,000 bytes gives 25. If total is 0 and current is 0, the division
        // yields NaN, which casts to 0.
        int schedule = (int) ((current * 1.0 / total) * 100);

        // A new notification is built each time and sent with the same id, which replaces the
        // previous one.
        new NotificationBuilder(getApplicationContext(), downloadId).setTitle(getString(R.string.app_name))
                .setTicker("下载升级包").setContent("正在下载升级包...").setNotifityStyle(6)
                .setIntent(new Intent()).setProgress(100, schedule, false).send();
    }

    @Override
    public void onError(Progress info) {
        ToastUtil.showToastShort(getApplicationContext(), "下载错误");
        new NotificationBuilder(getApplicationContext(), downloadId).clear(downloadId);
        stopSelf();
    }

    @Override
    public void onFinish(File file, Progress info) {
        // Installation is requested first, then the notification is cleared and the service stops.
        KeyboardUtils.InstallAPP(UpdateService.this, file);
        new NotificationBuilder(getApplicationContext(), downloadId).clear(downloadId);
        stopSelf();
    }

    @Override
    public void onRemove(Progress info) {
        new NotificationBuilder(getApplicationContext(), downloadId).clear(downloadId);
        stopSelf();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The job is paused and this listener is unregistered first, then the notification is
            // cleared and the service stops.
            if (downloadTask != null) {
                downloadTask.pause();
                downloadTask.unRegister(UpdateService.this);
            }
            new NotificationBuilder(getApplicationContext(), downloadId).clear(downloadId);
            stopSelf();
        }
    };

}
