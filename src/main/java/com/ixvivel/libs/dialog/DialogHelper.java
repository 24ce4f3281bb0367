/*
 * Builds a dialog with camera, photos and cancel buttons that all report to one click listener,
 * which must tell them apart by view id. The dialog fills the screen width, sits at the bottom and
 * closes on a tap outside.
 */
package com.ixvivel.libs.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ts.zlzs.R;

public class DialogHelper {
	
	/**
	 * 创建拍照或从图库选取对话框
	 * @param activity
	 * @param listener
	 * @return
	 */
	public static Dialog makeDialogForGetPic(Activity activity, View.OnClickListener listener) {
		// Passes a null dismiss listener, so nothing extra runs when the dialog closes.
		return makeDialogForGetPic(activity, listener, null);
	}
	
	public static Dialog makeDialogForGetPic(Activity activity, View.OnClickListener listener,
			DialogInterface.OnDismissListener dismissListener) {
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_for_getpic_layout, null);
		view.findViewById(R.id.dialog_for_getpic_btn_camera).setOnClickListener(listener);
		view.findViewById(R.id.dialog_for_getpic_btn_photos).setOnClickListener(listener);
		view.findViewById(R.id.dialog_for_getpic_btn_cancle).setOnClickListener(listener);
		Dialog dialog = new Dialog(activity, R.style.DialogStyleNoFullBGChange);
		dialog.setContentView(view);
		// Tapping outside cancels the dialog, which also fires the dismiss listener.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(dismissListener);
		applyBottomStyle(dialog.getWindow());
		return dialog;
	}

	/**
	 * Dialog从底部弹上来的窗口样式
	 */
	private static void applyBottomStyle(Window window) {
		// Sets the slide animation, then edits the window's own attributes object: full width,
		// height fitting the content, pinned to the bottom edge.
		window.setWindowAnimations(R.style.AnimBottom);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
	}

}
