/*
 * Reads device, system, network and location facts as strings for analytics, each through a static
 * method with no shared state. Most lookups turn a null value or a caught exception into an empty
 * string, so callers get "" rather than null, and isEmulatory answers false on failure. The
 * class-level MissingPermission suppression stops lint from checking permissions for these calls.
 * Where a try block is present, it absorbs what the system throws when a permission is absent.
 */
package com.ixvivel.analytics.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

/**
 * @描述： 设备信息采集
 */
@SuppressLint("MissingPermission")
public class DeviceInfo {

    public static String getTimeMillis() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width comes before height, in pixels as currently reported, so the order follows the
        // current orientation; a 1080 by 2340 portrait screen gives "1080*2340".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static boolean isEmulatory(Context context) {
        // The detector is destroyed in finally whether checkEmulator returns or throws, and any
        // exception is reported as a real device (false).
        EmulatorDetector detector = new EmulatorDetector(context);
        try {
            return detector.checkEmulator();
        } catch (Exception e) {
            return false;
        } finally {
            detector.onDestroy();
        }
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw a SecurityException without phone-state permission; the catch
            // logs a fixed line and yields "" instead.
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            Log.e("MetricAgent", "--------try catch print--------");
            return "";
        }
    }

    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            Log.e("MetricAgent", "--------try catch print--------");
            return "";
        }
    }

    public static String getMCCMNC(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // This is the operator code of the registered network, MCC followed by MNC. This lookup
        // has no try block, so an exception from the system service reaches the caller.
        String operator = tm.getNetworkOperator();
        return operator == null ? "" : operator;
    }

    /** WIFI、2G、3G、4G，无网络时为空 */
    public static String getNetworkTypeWIFI2G3G(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, is reported as "" rather than as a
        // type.
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Only the subtype decides from here on. The five listed older types are 2G, LTE is 4G,
        // and every other subtype, including unknown ones, is 3G.
        switch (info.getSubtype()) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
            return "2G";
        case TelephonyManager.NETWORK_TYPE_LTE:
            return "4G";
        default:
            return "3G";
        }
    }

    public static String getWifiMac(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Any exception, for example from a missing service or a null connection info, gives
            // "".
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLatitude(Context context) {
        Location location = getLocation(context);
        return location == null ? "" : String.valueOf(location.getLatitude());
    }

    public static String getLongitude(Context context) {
        Location location = getLocation(context);
        return location == null ? "" : String.valueOf(location.getLongitude());
    }

    /**
     * Returns the network provider's cached fix without requesting an update, so it can be null.
     * Latitude and longitude each call this separately, so they may come from different fixes.
     */
    private static Location getLocation(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return null;
        }
    }
}
