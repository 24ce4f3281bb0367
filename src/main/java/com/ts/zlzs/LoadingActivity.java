/*
 * Decides what a cold start does from stored login and launcher-ad preferences, then drives every
 * later step through delayed messages on one handler. Code 0 starts the background services, 2
 * shows the launcher ad, and 1, 3 and 4 each run a storage and phone-state permission check whose
 * success opens the main screen, the login screen, or the main screen plus the ad's web page. A
 * logged-in user with a token gets code 0 at 200 ms and then either the ad at 1 s or the main
 * screen at 2 s. Every other start goes to login at 1 s, and the services start only when code 0
 * is queued.
 */
package com.ts.zlzs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.AnimationHelper;
import com.ixvivel.libs.util.DeviceUtil;
import com.ixvivel.libs.util.NetworkUtil;
import com.ixvivel.libs.util.PreferenceEditor;
import com.ixvivel.libs.util.ToastUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.ts.zlzs.service.AutoLoginService;
import com.ts.zlzs.service.CheckAreaInfoService;
import com.ts.zlzs.service.CheckNewVersionService;
import com.ts.zlzs.service.LocationService;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.MainActivity;
import com.ts.zlzs.utils.nim.CustomAttachmentParser;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

/**
 * Also acts as the click listener for the ad image and its skip button, which showLauncherAd wires
 * up.
 */
public class LoadingActivity extends Activity implements View.OnClickListener {
    /**
     * All timed steps queue here, so removeMessages on this handler can cancel a pending step, as
     * the skip button does.
     */
    private MessageHandler handler = new MessageHandler(this);

    /**
     * Filled by isLauncherAdReady as a side effect and later read by showLauncherAd, so the ad can
     * only be shown after that check has run.
     */
    private String adImagePath;
    private ZlzsApplication app;
    /**
     * Passed to MainActivity as the "tab_pos" extra; nothing in this class assigns it, so it holds
     * its default value of 0.
     */
    private int tabPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_loading_layout);
        app = ( ZlzsApplication ) getApplication ();

        PreferenceEditor prefers = PreferenceEditor.make(LoadingActivity.this);
        // The "943reLogin" flag defaults to true, so with no stored value the user is sent to
        // login even if the app reports being logged in.
        boolean reLogin = prefers.getBooleanData("943reLogin", true);
        // This path queues services at 200 ms and the login flow at 1000 ms.
        if (reLogin || !app.isLoggedIn ) {

            handler.sendEmptyMessageDelayed(0, 200);
            handler.sendEmptyMessageDelayed(3, 1000);

        } else {
            // An empty circle_token counts as expired: the user sees a toast saying the login has
            // expired and is sent to login, and code 0 is never queued on this path, so no
            // background services start.
            if(TextUtils.isEmpty(app.userInfo.circle_token)) {

                ToastUtil.showToastShort(LoadingActivity.this, "登录信息已过期，请重新登录");
                handler.sendEmptyMessageDelayed(3, 1000);

            } else {

                // With a ready ad, code 2 at 1 s shows it and schedules code 1 itself; without
                // one, code 1 at 2 s goes straight to the permission check and main screen.
                if (isLauncherAdReady()) {
                    handler.sendEmptyMessageDelayed(2, 1000);
                } else {
                    handler.sendEmptyMessageDelayed(1, 2000);
                }

                handler.sendEmptyMessageDelayed(0, 200);

            }
        }
    }


    // 是否有开屏广告图
    private boolean isLauncherAdReady() {
        // True only when an ad id is stored, its image file exists, and the current time in
        // seconds lies inside the stored window, both ends included. For example, start 100, end
        // 200 and now 150 gives true, while now 201 gives false. A missing start or end is read as
        // 0, so a missing end makes the check fail.
        PreferenceEditor prefers = PreferenceEditor.make(LoadingActivity.this);
        String adImgId = prefers.getStringData("launcher_ad_img", "");
        if ( !TextUtils.isEmpty(adImgId) ) {
            // The image path is stored under a key that includes the ad id, so the path always
            // belongs to the current ad.
            adImagePath = prefers.getStringData("launcher_ad_imgpath_" + adImgId, "");
            File adImage = null;
            try {
                adImage = new File(adImagePath);
            } catch (Exception e) {
            }
            if (adImage != null && adImage.exists()) {
                // The stored bounds are compared in seconds, which is why the millisecond clock is
                // divided by 1000.
                if (prefers.getLongData("launcher_ad_start", 0) <= System.currentTimeMillis() / 1000
                        && prefers.getLongData("launcher_ad_end", 0) >= System.currentTimeMillis() / 1000) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the user from leaving before a scheduled step runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Turns off the messaging client's notifications and registers the custom attachment parser
     * before any service starts. Auto-login runs only for a logged-in user, while area-info and
     * location always start.
     */
    private void startBackgroundServices() {
        MobclickAgent.setDebugMode(false);
        NIMClient.toggleNotification(false);
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachmentParser());

        if (app.isLoggedIn ) {
            startService(new Intent(this, AutoLoginService.class));
        }
        startService(new Intent(this, CheckAreaInfoService.class));
        Intent intent = new Intent(this, LocationService.class);
        // The "launcher" extra tells LocationService that it was started from the launch screen.
        intent.putExtra("launcher", true);
        startService(intent);
    }

    private void showLauncherAd() {
        ImageView adView = (ImageView) findViewById(R.id.act_loading_view);
        adView.setOnClickListener(this);
        ImageView skipView = (ImageView) findViewById(R.id.act_loading_skip);
        skipView.setVisibility(View.VISIBLE);
        skipView.setOnClickListener(this);
        adView.setImageBitmap(BitmapFactory.decodeFile(adImagePath));

        PreferenceEditor prefers = PreferenceEditor.make(LoadingActivity.this);
        // The display time is stored in seconds and defaults to 2, so the default ad stays 2000 ms
        // before code 1 continues the launch.
        int sec = prefers.getIntData("launcher_ad_last", 2);
        handler.sendEmptyMessageDelayed(1, sec * 1000);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.act_loading_view) {
            synchronized (handler) {
                // Tapping the ad runs code 4: after the permission check, the main screen and then
                // the ad's web page open.
                handler.sendEmptyMessage(4);
            }
        } else if (v.getId() == R.id.act_loading_skip) {
            // The pending timed code 1 is removed before sending it at once, so the skip does not
            // lead to a second permission check when the timer ends.
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }
    }

    private void checkForUpdates() {
        long lastUpdateTime = PreferenceEditor.make(LoadingActivity.this).getLongData("lastUpdateTime", 0);
        // Update checks happen at most once per 24 × 60 × 60 × 1000 = 86,400,000 ms and only with
        // a network connection. With no stored time the value is 0, so the first launch always
        // checks.
        if (System.currentTimeMillis() - lastUpdateTime >= 24 * 60 * 60 * 1000
                && NetworkUtil.isAvailable(getApplicationContext())) {
            // The timestamp is saved before the service starts, so the next check waits a full day
            // no matter how this one ends.
            PreferenceEditor.make(LoadingActivity.this).setLongData("lastUpdateTime", System.currentTimeMillis());
            startService(new Intent(LoadingActivity.this, CheckNewVersionService.class));
        }
    }

    /**
     * Holds the activity through a weak reference, so queued delayed messages do not keep it in
     * memory.
     */
    private class MessageHandler extends Handler {
        private final WeakReference<LoadingActivity> activityRef;

        public MessageHandler(LoadingActivity activity) {
            activityRef = new WeakReference<LoadingActivity>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            final LoadingActivity activity = activityRef.get();
            // Once finish() has been called, any still-queued step is dropped. This stops a
            // pending code 1 from running after codes 3 or 4 have moved on.
            if (activity == null || activity.isFinishing())
                return;

            if (msg.what == 0) {
                activity.startBackgroundServices();
            } else if (msg.what == 1) {
                final List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
                permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限", R.drawable.permission_ic_storage));
                permissionItems.add(new PermissionItem(Manifest.permission.READ_PHONE_STATE, "手机状态", R.drawable.permission_ic_phone));
                HiPermission.create(LoadingActivity.this)
                        .permissions(permissionItems)
                        .style(R.style.PermissionZlzsStyle)
                        .checkMutiPermission(new PermissionCallback() {
                            @Override
                            public void onClose() {
                                // Closing the permission dialog ends the launch without opening
                                // another screen.
                                LoadingActivity.this.finish();
                            }

                            @Override
                            public void onFinish() {
                                activity.onLaunchReady();
                                activity. initDeviceUuid();

                                Intent intent = new Intent(activity, MainActivity.class);
                                // The launch intent's data is forwarded to MainActivity, so a URI
                                // the app was opened with reaches the main screen.
                                intent.putExtra("tab_pos", activity.tabPos);
                                if (activity.getIntent() != null) {
                                    Uri data = activity.getIntent().getData();
                                    intent.setData(data);
                                }
                                activity.startActivity(intent);
                                activity.finish();
                                // The update check is only reached on the paths that open the main
                                // screen; the login path at code 3 skips it.
                                activity.checkForUpdates();

                                AnimationHelper.pushLeftInAndOut(activity);
                            }

                            @Override
                            public void onDeny(String permission, int position) {

                            }

                            @Override
                            public void onGuarantee(String permission, int position) {

                            }
                        });
            } else if (msg.what == 2) {
                activity.showLauncherAd();
            } else if(msg.what == 3) {

                final List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
                permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限", R.drawable.permission_ic_storage));
                permissionItems.add(new PermissionItem(Manifest.permission.READ_PHONE_STATE, "手机状态", R.drawable.permission_ic_phone));
                HiPermission.create(LoadingActivity.this)
                        .style(R.style.PermissionZlzsStyle)
                        .animStyle(R.style.PermissionAnimModal)
                        .title("权限申请")
                        .msg("APP启动需要以下权限")
                        .permissions(permissionItems)
                        .checkMutiPermission(new PermissionCallback() {
                            @Override
                            public void onClose() {
                                LoadingActivity.this.finish();
                            }

                            @Override
                            public void onFinish() {
                                activity.onLaunchReady();
                                activity.initDeviceUuid();
                                // Finishing right after navigating removes the loading screen from
                                // the back stack.
                                ActivityNavigator.toLogin(activity);
                                activity.finish();

                            }

                            @Override
                            public void onDeny(String permission, int position) {

                            }

                            @Override
                            public void onGuarantee(String permission, int position) {

                            }
                        });
            } else if(msg.what == 4) {

                final List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
                permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限", R.drawable.permission_ic_storage));
                permissionItems.add(new PermissionItem(Manifest.permission.READ_PHONE_STATE, "手机状态", R.drawable.permission_ic_phone));
                HiPermission.create(LoadingActivity.this)
                        .style(R.style.PermissionZlzsStyle)
                        .animStyle(R.style.PermissionAnimModal)
                        .title("权限申请")
                        .msg("APP启动需要以下权限")
                        .permissions(permissionItems)
                        .checkMutiPermission(new PermissionCallback() {
                            @Override
                            public void onClose() {
                                LoadingActivity.this.finish();
                            }

                            @Override
                            public void onFinish() {
                                // Code 4 does not call initDeviceUuid, unlike codes 1 and 3.
                                activity.onLaunchReady();

                                Intent intent = new Intent(activity, MainActivity.class);
                                intent.putExtra("tab_pos", activity.tabPos);
                                if (activity.getIntent() != null) {
                                    Uri data = activity.getIntent().getData();
                                    intent.setData(data);
                                }
                                activity.startActivity(intent);
                                AnimationHelper.pushLeftInAndOut(activity);
                                PreferenceEditor prefers = PreferenceEditor.make(activity);
                                // Uses the stored ad link and falls back to a fixed default
                                // address when none is stored. The web page opens after
                                // MainActivity, so returning from it lands on the main screen.
                                String url = prefers.getStringData("launcher_ad_url", "http://m.120ask.com");
                                ActivityNavigator.toAPPWeb(activity, url, "详情");
                                activity.finish();
                                activity.checkForUpdates();

                                AnimationHelper.pushLeftInAndOut(activity);
                            }

                            @Override
                            public void onDeny(String permission, int position) {

                            }

                            @Override
                            public void onGuarantee(String permission, int position) {

                            }
                        });

            }
        }
    }

    private void onLaunchReady() {
    }

    /**
     * Any exception is swallowed so the launch continues. An empty id leaves app.deviceUuid and
     * the common request parameters unchanged.
     */
    private void initDeviceUuid() {
        try {
            String uuid = DeviceUtil.getDeviceUniqueId(getApplicationContext());
            if (!TextUtils.isEmpty(uuid)) {
                app.deviceUuid = uuid;
                // Adding the id to the shared client's common parameters means later requests made
                // through HttpClient carry "uuid".
                HttpClient.getInstance().getCommonParams().put("uuid", uuid, new boolean[0]);
           }
        } catch (Exception e) {
        }
    }

}
