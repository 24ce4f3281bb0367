/*
 * Connects the RongIM chat client using the token of the logged-in user held by the application.
 * On success it marks the app connected, caches the user's name and avatar under the id the
 * callback returns, starts contact syncing and stops. On an error or a rejected token it marks the
 * app disconnected and stops.
 */
package com.ts.zlzs.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.ts.zlzs.ZlzsApplication;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

/**
 * 登录后自动连接融云
 */
public class AutoRongCloudService extends Service {

    private ZlzsApplication app;

    private Context context;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Skips the connection when the system restarts the service with a null intent.
        if(intent != null){
            connectRongCloud(getApplicationContext());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 自动连接融云
     * @param context
     */
    private void connectRongCloud(Context context){

        this.context = context;

        app = (ZlzsApplication) getApplication();

        // 连接成功后为聊天消息匹配用户资料数据
        RongIM.connect(app.userInfo.getCircle_token(), new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {
                app.rongConnected = true;
                RongIM.getInstance().refreshUserInfoCache(new UserInfo(s, app.userInfo.getUsername(),
                        Uri.parse(app.userInfo.getAvatar())));

                // Contact syncing starts only after a successful connect, never after a failure.
                startService(new Intent(AutoRongCloudService.this, SynchContactsService.class));
                stopSelf();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                app.rongConnected = false;
                stopSelf();
            }

            @Override
            public void onTokenIncorrect() {
                app.rongConnected = false;
                stopSelf();
            }
        });
    }


}
