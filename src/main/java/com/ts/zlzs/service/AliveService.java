/*
 * Keeps the app alive in the background with a foreground notification and a bundled audio clip
 * played on a loop. Each start command plays the clip on a new thread and records the "status"
 * extra. onDestroy stops playback, then either starts the service again or dismisses the
 * notification.
 */
package com.ts.zlzs.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.R;
import com.ts.zlzs.utils.ForegroundNotificationManager;

public class AliveService extends Service {

    private MediaPlayer mediaPlayer;

    /**
     * Keeps its previous value when a sticky restart delivers a null intent.
     */
    private boolean restartOnDestroy;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("PlayerMusicService*************","PlayerMusicService*************---->onCreate,启动服务");
        // init must come before show(). show() runs last in onCreate, once the player exists.
        ForegroundNotificationManager.get().init(this);

        // 创建一个循环播放的MediaPlayer对象
        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.livemusic);
        mediaPlayer.setLooping(true);
        ForegroundNotificationManager.get().show();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            restartOnDestroy = intent.getBooleanExtra("status", false);
        }
        new Thread(new Runnable() {
            public void run() {
                startMusic();
            }
        }).start();
        return Service.START_STICKY;// 保证Service强制杀死之后，系统可以重新实例化该Service
    }

    private void startMusic(){
        if (mediaPlayer != null) {
            // 启用后台播放音乐
            Logger.d("PlayerMusicService*************","启动后台播放音乐");
            mediaPlayer.start();
        }
    }

    private void stopMusic(){
        if (mediaPlayer != null) {
            // 停止后台播放音乐
            Logger.d("PlayerMusicService*************","关闭后台播放音乐");
            mediaPlayer.stop();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        stopMusic();
        if (restartOnDestroy) {
            Intent aliveIntent = new Intent(getApplicationContext(), AliveService.class);
            // The restart intent has no status extra, so the new instance's flag stays false
            // unless a later start command sets it.
            startService(aliveIntent);
        }else{
            ForegroundNotificationManager.get().dismiss();
        }
        Logger.d("PlayerMusicService*************","PlayerMusicService*************---->onCreate,停止服务 ");
    }
}
