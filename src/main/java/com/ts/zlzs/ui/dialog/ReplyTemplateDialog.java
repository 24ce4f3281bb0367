/*
 * Centered dialog 80% of the screen width wide that shows scrollable reply-template text, with a
 * close button that dismisses it. Like the confirm dialog, it skips showing for a finishing
 * activity and can finish its activity whenever it is dismissed.
 */
package com.ts.zlzs.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ts.zlzs.R;

/**
 * 显示回复模板内容的弹框
 *
 */
public class ReplyTemplateDialog extends Dialog{
	private Context context;
	private TextView contentView;
	private TextView closeButton;
	private boolean finishOnDismiss;
	
	public ReplyTemplateDialog(Context context) {
		super(context, R.style.DialogStyleNoFullBGChange);
		this.context = context;
	}
	
	public ReplyTemplateDialog(Context context,boolean finishOnDismiss){
		super(context, R.style.DialogStyleNoFullBGChange);
		this.context = context;
		this.finishOnDismiss = finishOnDismiss;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_reply_template_layout);
		
		// Needs an activity context because of this cast; a 1080-pixel-wide screen gives 864
		// pixels.
		WindowManager wm = ((Activity)context).getWindowManager();
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		wl.gravity = Gravity.CENTER;
		wl.width = (int)(metrics.widthPixels * 0.8);
		
		initViews();
	}
	
	private void initViews(){
		contentView = (TextView) findViewById(R.id.reply_template_tv_content);
		// Lets long template text scroll inside the TextView itself.
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		closeButton = (TextView) findViewById(R.id.reply_template_tv_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * contentView is found in onCreate, so call this only after show() has created the dialog.
	 */
	public void setContent(String content){
		contentView.setText(content);
	}
	
	@Override
	public void show(){
		// A null context or an activity that is already finishing leaves the dialog unshown.
		if (context != null) {
			if (context instanceof Activity && ((Activity) context).isFinishing()) {
			} else {
				super.show();
				setCancelable(true);
			}
		}
	}
	
	@Override
	public void dismiss(){
		// When finishOnDismiss is set, every dismissal, including the close button, finishes the
		// activity.
		super.dismiss();
		if(finishOnDismiss){
			if(context instanceof Activity){
				((Activity)context).finish();
			}
		}
	}
}
