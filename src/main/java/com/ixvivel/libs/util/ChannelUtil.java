/*
 * Reads the UMENG_CHANNEL meta-data entry from this app's own manifest, returning an empty string
 * when the package, the meta-data bundle or the key is missing.
 */
package com.ixvivel.libs.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道号
 */
public class ChannelUtil {

	/** manifest中UMENG_CHANNEL的值，没有时为空串 */
	public static String getUmengChanel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object channel = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
			// toString also turns a numeric meta-data value, which the manifest stores as a
			// number, into text.
			return channel == null ? "" : channel.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
