/*
 * Shows a single app-wide prompt dialog with a message, an optional title, one or two buttons and
 * an optional close icon. Every showDialog overload fills in defaults and ends in the
 * eleven-argument version, which builds the view from dialog_prompt_zlzs_layout. The static
 * dialogBusy flag lets only one dialog be up at a time. A call made while it is set does nothing,
 * and the flag is cleared by cancelDialog, by the dialog's cancel listener, or when showing fails.
 * Button clicks cancel the dialog before the caller's listener runs.
 */
package com.ts.zlzs.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.libs.util.ScreenInfo;
import com.ts.zlzs.R;

public class DialogHelper {
	/**
	 * The most recently built dialog, which cancelDialog acts on.
	 */
	private static Dialog dialog = null;

	/**
	 * Set while a dialog is up. A showDialog call made while it is true is dropped, unless the
	 * held dialog's owner activity is finishing or destroyed.
	 */
	private static boolean dialogBusy = false;

	/**
	 * Decides whether a cancel should finish the activity. Every button and the close icon clear
	 * it first, so only other cancels, such as the back key on a cancelable dialog, finish the
	 * activity.
	 */
	private static boolean finishOnCancel;

	public static void showDialog(final Activity act, int msgId) {
		showDialog(act, act.getString(msgId));
	}

	public static void showDialog(final Activity act, String message) {
		showDialog(act, message, "确定", null, null);
	}

	/**
	 * An unknown resource id makes getString throw. The exception is printed and no dialog is
	 * shown.
	 */
	public static void showDialog(final Activity act, int msgId, int positiveTextId, int negativeTextId, View.OnClickListener btncl) {
		try {
			showDialog(act, act.getString(msgId), act.getString(positiveTextId), act.getString(negativeTextId), btncl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showDialog(final Activity act, String message, String positiveText, String negativeText, View.OnClickListener btncl) {
		showDialog(act, "", message, positiveText, negativeText, btncl, true, false);
	}

	public static void showDialog(final Activity act, String message, String positiveText, View.OnClickListener btncl) {
		showDialog(act, "", message, positiveText, null, btncl, true, false);
	}

	public static void showDialog(final Activity act, String title, String message, String positiveText, String negativeText, View.OnClickListener btncl) {
		showDialog(act, title, message, positiveText, negativeText, btncl, true, false);
	}

	public static void showDialog(final Activity act, String title, String content, String positiveText, String negativeText, View.OnClickListener dialogonlick, boolean cancelable) {
		showDialog(act, title, content, positiveText, negativeText, dialogonlick, cancelable, false);
	}

	public static void showDialog(final Activity act, String title, String content, String positiveText, String negativeText, View.OnClickListener dialogonlick, boolean cancelable, boolean left) {
		showDialog(act, title, content, positiveText, negativeText, dialogonlick, cancelable, left, false, false, null);
	}

	/**
	 * Passes a null title, so no title row is shown, and keeps the dialog cancelable.
	 */
	public static void showDialog(final Activity act, String content, String positiveText, String negativeText, View.OnClickListener dialogonlick, boolean showX) {
		showDialog(act, null, content, positiveText, negativeText, dialogonlick, true, false, showX, false, null);
	}

	/**
	 * 显示dialog
	 * 
	 * @param act
	 *            上下文
	 * @param title
	 *            标题
	 * @param content
	 *            消息体
	 * @param positiveText
	 *            确定按钮文字
	 * @param negativeText
	 *            取消按钮文字
	 * @param dialogonlick
	 *            监听按钮点击
	 * @param cancelable
	 *            是否可以取消
	 * @param left
	 *            消息是否居左显示
	 */
	@SuppressLint("InflateParams")
	public static void showDialog(final Activity act, String title, String content, String positiveText, String negativeText, final View.OnClickListener dialogonlick, boolean cancelable, boolean left, boolean showX, boolean finishWhenCancel, final DialogInterface.OnCancelListener listener) {
		// If the held dialog belongs to an activity that is finishing or destroyed, the busy flag
		// is cleared so this call can show a new dialog. isDestroyed exists only from API 17,
		// hence the version check.
		if (dialogBusy && dialog != null) {
			Activity owner = dialog.getOwnerActivity();
			if (owner != null && (owner.isFinishing() || Build.VERSION.SDK_INT >= 17 && owner.isDestroyed())) {
				dialogBusy = false;
			}
		}
		if (!dialogBusy) {
			finishOnCancel = finishWhenCancel;
			dialogBusy = true;
			if (content == null)
				content = "";
			try {
				dialog = new Dialog(act, R.style.DialogStyleNoFullBGChange);
				dialog.setOwnerActivity(act);
				View dialogContent = LayoutInflater.from(act).inflate(R.layout.dialog_prompt_zlzs_layout, null);
				TextView msgTv = (TextView) dialogContent.findViewById(R.id.dialog_prompt_tv_msg);
				TextView pbtn = (TextView) dialogContent.findViewById(R.id.dialog_prompt_btn_ok);
				TextView cbtn = (TextView) dialogContent.findViewById(R.id.dialog_prompt_btn_cancel);
				if (!TextUtils.isEmpty(title)) {
					TextView tv = (TextView) dialogContent.findViewById(R.id.dialog_prompt_tv_title);
					tv.setVisibility(View.VISIBLE);
					tv.setText(title);
				}
				if (left) {
					msgTv.setGravity(Gravity.LEFT);
				}

				if (showX) {
					dialogContent.findViewById(R.id.dialog_prompt_iv_close).setVisibility(View.VISIBLE);
					dialogContent.findViewById(R.id.dialog_prompt_iv_close).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clearing finishOnCancel before cancelDialog keeps the cancel
							// listener from finishing the activity on a button click.
							finishOnCancel = false;
							cancelDialog();
							if (dialogonlick != null) {
								dialogonlick.onClick(v);
							}
						}
					});
				}
				pbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishOnCancel = false;
						cancelDialog();
						if (dialogonlick != null) {
							dialogonlick.onClick(v);
						}
					}
				});

				/**
				 * 默认宽度适配
				 */
				int dwidth = (int) (ScreenInfo.getInstance(act).screenWidth * 4 / 5.0F);
				msgTv.setText(content);
				pbtn.setText(positiveText);
				if (TextUtils.isEmpty(negativeText)) {
					cbtn.setVisibility(View.GONE);
					dialogContent.findViewById(R.id.dialog_prompt_btn_space).setVisibility(View.GONE);
					// dwidth is four fifths of the screen width, and the lone positive button
					// takes half of that. For example, a 1080-pixel screen gives an 864-pixel
					// dialog and a 432-pixel button.
					pbtn.setLayoutParams(new LinearLayout.LayoutParams(dwidth / 2, LinearLayout.LayoutParams.WRAP_CONTENT));
				} else {
					cbtn.setText(negativeText);
					cbtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finishOnCancel = false;
							cancelDialog();
							if (dialogonlick != null) {
								dialogonlick.onClick(v);
							}
						}
					});
				}
				dialog.setContentView(dialogContent);
				dialog.setCancelable(cancelable);
				// Runs for every cancel, including the dialog.cancel() in cancelDialog. That makes
				// it the place where the busy flag is released and the caller's cancel listener is
				// told.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialogBusy = false;
						if (null != listener) {
							listener.onCancel(dialog);
						}
						if (finishOnCancel) {
							act.finish();
						}
					}
				});
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				params.width = dwidth;
				// If the activity is already finishing, the dialog is not shown and the flag is
				// released so a later call is not blocked.
				if (!act.isFinishing()) {
					dialog.show();
				} else {
					dialogBusy = false;
				}
			} catch (Exception e) {
				// Any failure while building or showing releases the flag so later dialogs can
				// still appear.
				dialogBusy = false;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Cancels the held dialog only if it is showing, then clears the busy flag either way.
	 */
	public static void cancelDialog() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel(); // 避免因activity消亡，而导致的异常
			}
			dialogBusy = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
