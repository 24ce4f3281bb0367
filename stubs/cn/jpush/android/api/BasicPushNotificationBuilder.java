// Stand-in for JPush (cn.jpush.android.api.BasicPushNotificationBuilder): push is server-backed and cannot be had here.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
    public int notificationFlags;
    public int notificationDefaults;

    /**
     * Context ignored; the flags are only held, never applied as JPush applies them.
     */
    public BasicPushNotificationBuilder(Context context) {
    }
}
