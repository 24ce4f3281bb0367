package com.ts.zlzs.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ts.zlzs.R;

public class DialogFactory {
	
	
	
	public static Dialog makeDialogForSaveTwoDimensionCode(Activity activity,View.OnClickListener listener){
		View rootView = activity.getLayoutInflater().inflate(R.layout.dialog_for_savetwodimensioncode, null);
    	rootView.findViewById(R.id.dialog_for_twodimensioncode_btn_save).setOnClickListener(listener);
    	rootView.findViewById(R.id.dialog_for_twodimensioncode_btn_cancle).setOnClickListener(listener);
    	
    	Dialog dialog = new Dialog(activity,R.style.DialogStyleNoFullBGChange);
    	dialog.setContentView(rootView);
    	dialog.setCanceledOnTouchOutside(true);
    	
    	applyBottomWindowStyle(dialog.getWindow());
    	
    	return dialog;
	}
	
	private static void applyBottomWindowStyle(Window window){
    	window.setWindowAnimations(R.style.AnimBottom);
    	WindowManager.LayoutParams wlp = window.getAttributes();
    	wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
    	wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    	wlp.gravity = Gravity.BOTTOM;
    }
}
