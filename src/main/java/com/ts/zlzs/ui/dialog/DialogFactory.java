/*
 * Static builders for plain Dialogs. The two choice dialogs inflate a layout and route every
 * button to one listener that the caller supplies. They close on an outside touch, sit full width
 * at the bottom with a bottom animation, and are returned unshown. showImageDialog instead shows a
 * single image at once and dismisses it on a timer.
 */
package com.ts.zlzs.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ts.zlzs.R;

public class DialogFactory {
	
	
	
	public static Dialog makeDialogForSaveTwoDimensionCode(Activity activity,View.OnClickListener listener){
		View rootView = activity.getLayoutInflater().inflate(R.layout.dialog_for_savetwodimensioncode, null);
    	// Both buttons share one listener, so it must tell them apart by view id; nothing here
    	// dismisses the dialog on a click.
    	rootView.findViewById(R.id.dialog_for_twodimensioncode_btn_save).setOnClickListener(listener);
    	rootView.findViewById(R.id.dialog_for_twodimensioncode_btn_cancle).setOnClickListener(listener);
    	
    	Dialog dialog = new Dialog(activity,R.style.DialogStyleNoFullBGChange);
    	dialog.setContentView(rootView);
    	dialog.setCanceledOnTouchOutside(true);
    	
    	applyBottomWindowStyle(dialog.getWindow());
    	
    	return dialog;
	}
	
	/**
	 * 选择性别(男, 女, 取消)的底部对话框, 按钮点击交给 listener
	 */
	public static Dialog createSexDialog(Activity activity, View.OnClickListener listener) {
		// Same bottom-sheet build as above, with three buttons all routed to the one listener.
		View rootView = activity.getLayoutInflater().inflate(R.layout.dialog_catch_sex_layout, null);
		rootView.findViewById(R.id.dialog_catch_sex_btn_man).setOnClickListener(listener);
		rootView.findViewById(R.id.dialog_catch_sex_btn_women).setOnClickListener(listener);
		rootView.findViewById(R.id.dialog_catch_sex_btn_cancle).setOnClickListener(listener);
		Dialog dialog = new Dialog(activity, R.style.DialogStyleNoFullBGChange);
		dialog.setContentView(rootView);
		dialog.setCanceledOnTouchOutside(true);
		applyBottomWindowStyle(dialog.getWindow());
		return dialog;
	}

	/**
	 * 显示一张提示图片, seconds 秒后消失; finishActivity 为 true 时随后关闭页面
	 */
	public static Dialog showImageDialog(final Activity activity, int imageRes, int seconds, final boolean finishActivity) {
		ImageView imageView = new ImageView(activity);
		imageView.setImageResource(imageRes);
		final Dialog dialog = new Dialog(activity, R.style.DialogStyleNoFullBGChange);
		dialog.setContentView(imageView);
		// Runs on any dismissal, whether timed, by back press or by outside touch, so
		// finishActivity closes the page in every case.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (finishActivity) {
					activity.finish();
				}
			}
		});
		dialog.show();
		// Posting on the image view runs the timer on the UI thread; seconds * 1000L is a long, so
		// 3 gives 3000 ms.
		imageView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skips the dismiss when the dialog was already closed before the timer ran.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}, seconds * 1000L);
		return dialog;
	}

	private static void applyBottomWindowStyle(Window window){
    	window.setWindowAnimations(R.style.AnimBottom);
    	// Edits the attributes object in place; the callers run this after setContentView and
    	// before showing.
    	WindowManager.LayoutParams wlp = window.getAttributes();
    	wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
    	wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    	wlp.gravity = Gravity.BOTTOM;
    }
}
