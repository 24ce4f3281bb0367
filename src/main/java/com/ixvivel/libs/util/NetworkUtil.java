/*
 * Reads the active network from ConnectivityManager on each call and classifies it. The result is
 * none, Wi-Fi or a 2G, 3G or 4G mobile class taken from the subtype. getNetworkTypeName and
 * isWifiConnected are built on that classification. Nothing is cached between calls.
 */
package com.ixvivel.libs.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态
 */
public class NetworkUtil {

	public enum NetworkType {
		None, Wifi, Mobile2G, Mobile3G, Mobile4G
	}

	private static NetworkInfo getActiveInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager and no active network both give null, which callers treat as no
		// network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 是否有可用网络 */
	public static boolean isAvailable(Context context) {
		NetworkInfo info = getActiveInfo(context);
		// Available only means a connection is possible; isConnected is the stronger check.
		return info != null && info.isAvailable();
	}

	/** 是否已连接网络 */
	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		return getNetworkType(context) == NetworkType.Wifi;
	}

	public static NetworkType getNetworkType(Context context) {
		NetworkInfo info = getActiveInfo(context);
		// A network that exists but is not connected counts as None.
		if (info == null || !info.isConnected()) {
			return NetworkType.None;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetworkType.Wifi;
		}
		// Only the listed subtypes count as 2G and only LTE as 4G; every other subtype, including
		// unknown and newer ones, is reported as 3G.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NetworkType.Mobile2G;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return NetworkType.Mobile4G;
		default:
			return NetworkType.Mobile3G;
		}
	}

	/** 网络类型名：none、wifi、2G、3G、4G */
	public static String getNetworkTypeName(Context context) {
		switch (getNetworkType(context)) {
		case Wifi:
			return "wifi";
		case Mobile2G:
			return "2G";
		case Mobile3G:
			return "3G";
		case Mobile4G:
			return "4G";
		default:
			// Reached only for None.
			return "none";
		}
	}
}
