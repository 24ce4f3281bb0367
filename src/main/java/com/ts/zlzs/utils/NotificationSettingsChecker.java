/*
 * On Android 5.0 and later, checks whether the app's notifications are turned off. If they are, it
 * shows a dialog whose confirm button opens this app's system details settings page, where the
 * user can turn them back on.
 */
package com.ts.zlzs.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import androidx.core.app.NotificationManagerCompat;
import android.view.View;

import com.ts.zlzs.R;
import com.ts.zlzs.views.DialogHelper;

/**
 * 检测Notification Settings是否开启的工具类
 */
public class NotificationSettingsChecker {

    /**
     * 检查Notification Settings是否开启，若未开启，弹窗提醒用户前往设置
     *
     * @param activity 传入当前Activity，用于动态弹窗
     */
    public static void check(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(activity);

            if (!notificationManagerCompat.areNotificationsEnabled()) {
                DialogHelper.showDialog(activity, "通知功能", "请打开通知功能，以便患者回复时能及时通知您！\n勾选显示通知或在通知管理里打开", "去设置", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same listener receives both dialog buttons, so only the confirm
                        // button's id leads to settings; cancel does nothing here.
                        if (v.getId() == R.id.dialog_prompt_btn_ok) {

                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package URI selects this app's own details page rather than a
                            // general settings screen.
                            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent);

                        }
                    }
                }, true, true);
            }
        }
    }
}
