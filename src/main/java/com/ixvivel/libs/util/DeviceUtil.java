/*
 * Returns a stable device ID. When ANDROID_ID is present, a name-based UUID is derived from it.
 * Otherwise a random UUID is stored in preferences under device_unique_id and reused on later
 * calls.
 */
package com.ixvivel.libs.util;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备唯一标识
 */
public class DeviceUtil {

	/** 由ANDROID_ID生成的设备标识；取不到ANDROID_ID时随机生成并保存 */
	public static String getDeviceUniqueId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId != null && androidId.length() > 0) {
			// nameUUIDFromBytes is deterministic, so the same ANDROID_ID gives the same UUID on
			// every call; getBytes uses the default charset.
			return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
		}
		PreferenceEditor prefs = PreferenceEditor.make(context);
		String id = prefs.getStringData("device_unique_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.setStringData("device_unique_id", id);
		}
		return id;
	}
}
