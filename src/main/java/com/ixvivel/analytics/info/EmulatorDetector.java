/*
 * Decides whether the app runs on an emulator by combining independent checks: telephony values,
 * Build fields, installed package names, one battery voltage reading and the Wi-Fi signal
 * strength. The constructor fills the package blacklist and registers a battery receiver. That
 * receiver stores one reading in batteryZero and then unregisters itself. checkEmulator reads that
 * flag, so the battery signal only counts once the broadcast has arrived. onDestroy releases the
 * receiver if it is still registered.
 */
package com.ixvivel.analytics.info;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public class EmulatorDetector {
	private Context context;
	private WifiInfo wifiInfo;
	private WifiManager wifiManager;
	/**
	 * The telephony device and subscriber IDs are compared against these entries, ignoring case.
	 */
	private static String[] fakeDeviceIds = { "000000000000000" };
	private static String[] fakeSubscriberIds = { "310260000000000" };
	private static String[] emulatorFiles = { "/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace" };
	private BatteryReceiver batteryReceiver;

	// 黑名单APP
	private List<String> blacklistedPackages = new ArrayList();

	// system properties typical of emulators, with the value that gives one away
	private SystemProperty[] systemProperties = { new SystemProperty("init.svc.qemud", null),
			new SystemProperty("init.svc.qemu-props", null), new SystemProperty("qemu.hw.mainkeys", null),
			new SystemProperty("qemu.sf.fake_camera", null), new SystemProperty("qemu.sf.lcd_density", null),
			new SystemProperty("ro.bootloader", "unknown"), new SystemProperty("ro.bootmode", "unknown"),
			new SystemProperty("ro.hardware", "goldfish"), new SystemProperty("ro.kernel.android.qemud", null),
			new SystemProperty("ro.kernel.qemu.gles", null), new SystemProperty("ro.kernel.qemu", "1"),
			new SystemProperty("ro.product.device", "generic"), new SystemProperty("ro.product.model", "sdk"),
			new SystemProperty("ro.product.name", "sdk"), new SystemProperty("ro.serialno", null) };

	/**
	 * A receiver is registered on the given context here, so the detector keeps that context until
	 * the receiver fires or onDestroy runs.
	 */
	public EmulatorDetector(Context context) {
		this.context = context;
		this.blacklistedPackages.add("com.vphone.launcher");
		this.blacklistedPackages.add("com.tiantian.ime");
		this.blacklistedPackages.add("com.bluestacks");
		this.blacklistedPackages.add("com.microvirt.guide");
		this.blacklistedPackages.add("com.haimawan.push");
		this.blacklistedPackages.add("com.google.android.launcher.layouts.genymotion");
		this.blacklistedPackages.add("com.bignox.app");
		registerBatteryReceiver();
	}

	public boolean checkEmulator() {
		// The checks run left to right and stop at the first true one. batteryZero stays false
		// until the battery broadcast has been handled.
		return (isAndroidOperator()) || (hasFakeDeviceId().booleanValue()) || (hasFakeSubscriberId().booleanValue()) || (hasFakeBuildProps().booleanValue()) || (hasEmulatorApp()) || this.batteryZero || hasWifiRssiZero();
	}

	// 检测运营商是否为Android
	private boolean isAndroidOperator() {
		TelephonyManager tm = (TelephonyManager) this.context.getSystemService("phone");
		// Matches only the operator name "android", ignoring case.
		return tm.getNetworkOperatorName().toLowerCase().equals("android");
	}

	// 识别标识符
	private Boolean hasFakeDeviceId() {
		TelephonyManager tm = (TelephonyManager) this.context.getSystemService("phone");
		String deviceId;
		try {
			deviceId = tm.getDeviceId();
		} catch (SecurityException e) {
			// Without phone-state permission the call throws, and the check counts as not fake.
			return false;
		}
		for (String fakeDeviceId : fakeDeviceIds)
			if (fakeDeviceId.equalsIgnoreCase(deviceId))
				return true;
		return false;
	}

	// 是否包含运营商信息
	private Boolean hasFakeSubscriberId() {
		TelephonyManager tm = (TelephonyManager) this.context.getSystemService("phone");
		String subscriberId;
		try {
			subscriberId = tm.getSubscriberId();
		} catch (SecurityException e) {
			return false;
		}
		for (String fakeSubscriberId : fakeSubscriberIds)
			if (fakeSubscriberId.equalsIgnoreCase(subscriberId)) {
				return true;
			}
		return false;
	}

	// 是否包含虚拟build props
	@SuppressLint("NewApi")
	private Boolean hasFakeBuildProps() {
		String board = Build.BOARD;
		String bootloader = Build.BOOTLOADER;
		String brand = Build.BRAND;
		String device = Build.DEVICE;
		String hardware = Build.HARDWARE;
		String model = Build.MODEL;
		String product = Build.PRODUCT;
		String serial = Build.SERIAL;

		// Any single field with a generic value is enough. The serial is only consulted below API
		// 26 (Android O).
		if ("unknown".equals(board) || "unknown".equals(bootloader) || "generic".equals(brand) || "generic".equals(device) || "sdk".equals(model) || "sdk".equals(product) || "goldfish".equals(hardware) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && "unknown".equals(serial))) {
			return true;
		}
		return false;
	}

	// 是否存在黑名单中的APP
	private boolean hasEmulatorApp() {
		boolean result = false;
		List<ApplicationInfo> packages;
		PackageManager pm = this.context.getPackageManager();
		packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			// Matching is by exact package name, so a package that only starts with a listed name
			// is not matched.
			if (this.blacklistedPackages.contains(packageInfo.packageName)) {
				result = true;
				break;
			}
		}
		return result;
	}

	private boolean batteryZero = false;

	private boolean hasWifiRssiZero() {
		boolean result = false;

		ConnectivityManager conManager = (ConnectivityManager) this.context.getSystemService("connectivity");
		// Only a live Wi-Fi connection is checked. With no active network, or Wi-Fi not connected,
		// the result is false.
		if (conManager.getActiveNetworkInfo() == null) {
			result = false;
		} else if (!conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
			result = false;
		} else {
			wifiManager = (WifiManager) this.context.getSystemService("wifi");
			wifiInfo = wifiManager.getConnectionInfo();
			// Only an RSSI of exactly 0 counts. Real readings are negative dBm values.
			if (wifiInfo.getRssi() == 0) {
				result = true;
			}
		}
		return result;
	}

	// 注册电量广播
	private void registerBatteryReceiver() {
		IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
		this.batteryReceiver = new BatteryReceiver();
		// BATTERY_CHANGED is a sticky broadcast, so the receiver normally fires soon after
		// registration with the current battery state.
		this.context.registerReceiver(this.batteryReceiver, filter);
	}

	public void onDestroy() {
		try {
			// The field is null once the receiver has unregistered itself, which avoids
			// unregistering it a second time.
			if (this.batteryReceiver != null) {
				this.context.unregisterReceiver(this.batteryReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 电量信息广播接收器
	class BatteryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
				// A missing voltage extra defaults to 100, so only an explicit 0 sets the flag.
				int current = intent.getIntExtra("voltage", 100);
				if (current == 0) {
					EmulatorDetector.this.batteryZero = true;
				} else {
					EmulatorDetector.this.batteryZero = false;
				}
				try {
					// Unregistering after the first battery broadcast means the flag keeps that
					// one reading. Clearing the field lets onDestroy skip the receiver.
					EmulatorDetector.this.context.unregisterReceiver(EmulatorDetector.this.batteryReceiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				EmulatorDetector.this.batteryReceiver = null;
			}
		}
	}

	class SystemProperty {
		public String defaultValue;
		public String name;

		public SystemProperty(String name, String defaultValue) {
			this.name = name;
			this.defaultValue = defaultValue;
		}
	}

}
