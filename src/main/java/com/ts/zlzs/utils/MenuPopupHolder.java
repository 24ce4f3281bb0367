package com.ts.zlzs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 旧版页面按菜单键时从底部弹出的菜单 (退出: 结束全部页面); 每个页面一个.
 */
public class MenuPopupHolder {

	private static PopupWindow popup;
	private static Context owner;

	public static PopupWindow getPopup(Activity activity) {
		if (popup == null || owner != activity) {
			final Context context = activity;
			owner = context;
			TextView exitView = new TextView(context);
			exitView.setText("退出");
			exitView.setGravity(Gravity.CENTER);
			exitView.setTextColor(Color.WHITE);
			exitView.setPadding(0, 30, 0, 30);
			exitView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
					context.sendBroadcast(new Intent("jky_finishall"));
				}
			});
			popup = new PopupWindow(exitView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popup.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		}
		return popup;
	}
}
