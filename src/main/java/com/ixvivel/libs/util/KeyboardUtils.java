/*
 * Static helpers for the soft keyboard, click debouncing, phone and barcode checks, lenient number
 * parsing, the clipboard, APK install and dialing. Only isFastClick keeps state: one last-click
 * time shared by every caller in the process.
 */
package com.ixvivel.libs.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 软键盘、点击、字符串转换等常用工具
 */
public class KeyboardUtils {

	/**
	 * Time of the last click accepted as not fast; shared, so a tap on one button within 500 ms of
	 * a tap on another also counts as fast.
	 */
	private static long lastClickTime;

	/** 隐藏当前页面的软键盘 */
	public static void hideKeyBoard(Activity activity) {
		View view = activity.getCurrentFocus();
		// Without a focused view there is no window token, so nothing is hidden.
		if (view != null) {
			hideKeyBoard(activity, view);
		}
	}

	/** 隐藏view的软键盘 */
	public static void hideKeyBoard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** 为view弹出软键盘 */
	public static void showKeyBoard(Context context, View view) {
		// Focus is requested first because the input method shows only for the focused view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** 页面打开时弹出软键盘 */
	public static void openKeyBorad(Activity activity) {
		// Sets the window's soft input mode rather than calling the input method directly.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/** 500毫秒内的重复点击 */
	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		// Example: clicks at 1000, 1300 and 1600 ms. The second returns true and leaves
		// lastClickTime at 1000, so the third is 600 ms later and returns false.
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/** 手机号 */
	public static boolean isMobileNO(String mobile) {
		// Accepts exactly 11 digits: a 1, then 3–9, then nine digits, e.g. 13812345678; spaces or
		// a country prefix fail.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/** 商品条形码（EAN-8/UPC-A/EAN-13） */
	public static boolean isBarcode(String code) {
		// Checks only that there are 8, 12 or 13 digits; the check digit is not verified.
		return code != null && code.matches("^(\\d{8}|\\d{12}|\\d{13})$");
	}

	public static int string2int(String str) {
		try {
			// Null input (trim throws) and non-numeric input both return 0, the same as a real 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Same rules as string2int, for long values.
	 */
	public static long string2long(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 复制文本到剪贴板 */
	public static void copyTOClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip is plain text with a null label.
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/** 安装apk */
	public static void InstallAPP(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK allows starting the installer from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		// From API 24 a file URI may not be handed to another app, so a FileProvider content URI
		// with authority package name + ".FileProvider" and a read grant are used; the manifest
		// must declare that authority.
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/** 拨打电话 */
	public static void telTo(Activity activity, String tel) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user places the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
		activity.startActivity(intent);
	}
}
