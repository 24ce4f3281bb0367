/*
 * Lazily builds a single static PopupWindow around an empty LinearLayout and hands the same window
 * to every caller.
 */
package com.ts.zlzs.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ts.zlzs.ZlzsApplication;

/**
 * 旧版页面按菜单键时弹出的菜单(一个, 各页共用). 菜单的内容不在第一次提交中, 这里是空白的弹窗.
 */
public class MenuPopupHolder {
	private static PopupWindow popup;

	public static PopupWindow getPopup(Activity activity) {
		if (popup == null) {
			// The application context is used even when an activity is given, so the static popup
			// outlives no activity; with a null activity it falls back to the application
			// instance.
			Context context = activity != null ? activity.getApplicationContext() : ZlzsApplication.instance;
			popup = new PopupWindow(new LinearLayout(context), LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		return popup;
	}
}
