/*
 * Robolectric tests of NotificationBuilder, checked through the shadow NotificationManager and the
 * shadow Vibrator. The first test sends one notification with a multi-line style, inspects its
 * extras, its channel importance and the 500 ms vibration, then sends a second notification right
 * away and expects it to be posted without vibrating. The second test switches off the
 * settingNotify preference and expects neither send nor sendOnlySoundAndVibrate to post anything
 * or vibrate. Both tests set the static NotifyThrottle.lastNotifyTime to 0 first, so a send made
 * earlier in the process cannot hold back the first vibration.
 */
package com.ixvivel.libs.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;

import com.ixvivel.libs.util.PreferenceEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotificationBuilderTest {

    /** 通知发出 (标题、内容、多行样式)，振动一次；2 秒内的下一条不再振动，两条同在应用的一个渠道 */
    @Test
    public void notificationIsPostedAndRepeatAlertIsHeldBack() {
        Application app = RuntimeEnvironment.getApplication();
        NotifyThrottle.lastNotifyTime = 0;
        new NotificationBuilder(app, 7).setTitle("新消息").setContent("张医生：请查看病例")
                .setNotifityStyle(2).setContents(Arrays.asList("病例1", "病例2")).isSound(false).send();

        ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification n = manager.getNotification(7);
        assertEquals("新消息", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("张医生：请查看病例", n.extras.getString(Notification.EXTRA_TEXT));
        // The summary reports a count of 2, matching the two entries passed to setContents.
        assertEquals("[2条]新消息", n.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
        assertEquals(NotificationManager.IMPORTANCE_HIGH, ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(app.getPackageName()).getImportance());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(500, shadowOf(vibrator).getMilliseconds());

        // Stopping the vibrator here means the isVibrating check at the end can only see a
        // vibration started by the second send.
        vibrator.cancel();
        // This builder is given no id. The size of 2 below shows that it did not replace
        // notification 7.
        new NotificationBuilder(app).setTitle("又一条").setContent("李医生").isSound(false).send();
        assertEquals(2, manager.size());
        assertEquals(1, ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannels().size());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    /** 设置里关了消息通知 (settingNotify=false) 时既不发通知也不振动 */
    @Test
    public void nothingIsPostedWhenNotificationsAreSwitchedOff() {
        Application app = RuntimeEnvironment.getApplication();
        NotifyThrottle.lastNotifyTime = 0;
        // The switch is stored through PreferenceEditor before the builder is made, so both send
        // paths see it turned off.
        PreferenceEditor.make(app).setBooleanData("settingNotify", false);
        NotificationBuilder builder = new NotificationBuilder(app, 9).setTitle("新消息").setContent("内容").isSound(false);
        builder.send();
        builder.sendOnlySoundAndVibrate();
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // The preference is switched back on at the end of the test.
        PreferenceEditor.make(app).setBooleanData("settingNotify", true);
    }
}
