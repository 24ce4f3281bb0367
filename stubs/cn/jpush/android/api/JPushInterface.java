// Stand-in for JPush (cn.jpush.android.api.JPushInterface): push is server-backed and cannot be had here.
// The builders are kept by id; no push ever arrives.
package cn.jpush.android.api;

import java.util.HashMap;
import java.util.Map;

public class JPushInterface {
    private static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<Integer, BasicPushNotificationBuilder>();

    public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
        // Only held in memory; nothing builds a notification from it.
        builders.put(id, builder);
    }
}
