/*
 * Shows a confirm dialog 70% of the screen width wide, with a confirm text button and a close
 * image. Both buttons exist only after onCreate runs on the first show, so show(listener) calls
 * super.show() before wiring them, and each button defaults to dismissing. When built with
 * finishOnDismiss, every dismissal also finishes the host activity.
 */
package com.ts.zlzs.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts.zlzs.R;

public class CircleConfirmDialog extends Dialog{
	private Context context;
	private TextView okButton;
	private ImageView closeButton;
	
	/**
	 * Set only by the two-argument constructor and false otherwise.
	 */
	private boolean finishOnDismiss;
	
	public CircleConfirmDialog(Context context) {
		super(context, R.style.DialogStyle1);
		this.context = context;
	}
	
	public CircleConfirmDialog(Context context,boolean finishOnDismiss) {
		super(context, R.style.DialogStyle1);
		this.context = context;
		this.finishOnDismiss = finishOnDismiss;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_first_circle_layout);
		
		// The context is cast to Activity here, so the dialog must be built with an activity
		// context; a 1080-pixel-wide screen gives a width of 756 pixels.
		WindowManager m = ((Activity)context).getWindowManager();
		DisplayMetrics metrics = new DisplayMetrics();
		m.getDefaultDisplay().getMetrics(metrics);
		Window w = getWindow();
		WindowManager.LayoutParams wl = w.getAttributes();
		wl.width = (int) (metrics.widthPixels * 0.7);
		
		initViews();
	}
	
	private void initViews(){
		okButton = (TextView) findViewById(R.id.circle_dialog_btn_ok);
		closeButton = (ImageView) findViewById(R.id.dialog_close);
	}
	
	public void setBtnConfirmListener(View.OnClickListener listener){
		// okButton stays null until onCreate has run, so calling this before the dialog is shown
		// does nothing; a null listener installs a plain dismiss instead.
		if(null != okButton && listener != null){
			okButton.setOnClickListener(listener);
		}else if(null != okButton){
			okButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	
	public void setCloseListener(View.OnClickListener listener){
		if(null != closeButton && listener != null){
			closeButton.setOnClickListener(listener);
		}else if(null != closeButton){
			closeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	
	public void show(View.OnClickListener confirmButtonListener){
		// A null context or an activity that is already finishing leaves the dialog unshown, and
		// its listeners stay unset.
		if (context != null) {
			if (context instanceof Activity && ((Activity) context).isFinishing()) {

			} else {
				super.show();
				setCancelable(true);

				setBtnConfirmListener(confirmButtonListener);
				// The close button always gets the default dismiss handler here.
				setCloseListener(null);
			}
		}
	}
	
	@Override
	public void dismiss(){
		super.dismiss();
		// Runs after the window is dismissed, so every dismissal, including both default handlers,
		// also finishes the activity.
		if(finishOnDismiss){
			if(context instanceof Activity){
				((Activity)context).finish();
			}
		}
	}
}
