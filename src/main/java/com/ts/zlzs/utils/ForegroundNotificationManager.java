/*
 * Keeps one shared manager that puts the keep-alive service into the foreground with a
 * notification whose tap opens MainActivity. init must run first, because show, dismiss and
 * cancelAll use the service and the system NotificationManager it stores. On Android 8 and later,
 * show first registers a silent channel whose id matches the builder's, then passes the
 * notification to startForeground under id 273. dismiss takes the service out of the foreground
 * and removes that notification.
 */
package com.ts.zlzs.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import com.ts.zlzs.R;
import com.ts.zlzs.service.AliveService;
import com.ts.zlzs.ui.MainActivity;

/**
 * 类描述：前台服务的Notification管理器
 */
public class ForegroundNotificationManager {
    private AliveService service;
    private NotificationManager notificationManager;

    private ForegroundNotificationManager() {
    }

    public static ForegroundNotificationManager get() {
        return ForegroundNotificationManager.InstanceHolder.INSTANCE;
    }

    public void init(AliveService service) {
        this.service = service;
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void show() {
        service.startForeground(273, buildNotification(service));
    }

    public void dismiss() {
        service.stopForeground(true);
    }

    public void cancelAll() {
        notificationManager.cancelAll();
    }

    private Notification buildNotification(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // SINGLE_TOP reuses MainActivity if it is already on top instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT lets a repeated build replace the extras of an existing matching
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, String.valueOf(273))
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("诊疗助手")
                        .setContentText("诊疗助手正在后台运行");

        // Channels exist only from API 26, and the channel id "273" must equal the id given to the
        // builder above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//版本8
            String channelId = String.valueOf(273);
            NotificationChannel channel = new NotificationChannel(channelId, "com.ts.zlzs", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.setVibrationPattern(null);
            notificationManager.createNotificationChannel(channel);

        }
        return builder.build();
    }

    /**
     * The holder class is loaded on the first get(), so the JVM's class initialization creates the
     * instance lazily and once.
     */
    private static class InstanceHolder {
        private static ForegroundNotificationManager INSTANCE = new ForegroundNotificationManager();
    }
}
