/*
 * Shows at most one message dialog at a time through static state. showDialog builds a dialog with
 * a message and one or two buttons. The static showing flag blocks new dialogs until cancelDialog
 * or a cancel clears it. Both buttons close the dialog first and then call the same caller
 * listener, which can tell them apart by the clicked view.
 */
package com.ixvivel.libs.share.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.libs.share.ResourceIds.LayoutIds;
import com.ixvivel.libs.share.ResourceIds.StyleIds;
import com.ixvivel.libs.share.ResourceIds.ViewIds;

/**
 * 提示信息Dialog
 * */
public class PromptDialog {

    private static Dialog dialog;
    private static boolean showing = false;

    public static void showDialog(Activity mContext, String msg) {
        showDialog(mContext, msg, "", "", null);
    }

    public static void showDialog(Activity mContext, String msg, String sureTxt, String cancelTxt,
                                  View.OnClickListener listener) {
        // A flag left set by a dialog whose owner activity is finishing or destroyed is cleared so
        // that a new dialog can appear. isDestroyed is checked only on API 17 and above, because
        // the SDK check short-circuits before that call.
        if (showing && dialog != null) {
            Activity owner = dialog.getOwnerActivity();
            if (owner != null && (owner.isFinishing() || Build.VERSION.SDK_INT >= 17 && owner.isDestroyed())) {
                showing = false;
            }
        }
        if (showing) {
            return;
        }
        // The flag is set before the dialog is built, and each failure path below clears it again
        // so later calls are not blocked.
        showing = true;
        try {
            dialog = new Dialog(mContext, StyleIds.DialogStyleNoFullBGChange);
            dialog.setOwnerActivity(mContext);
            View root = LayoutInflater.from(mContext).inflate(LayoutIds.dialog_prompt_layout, null);
            TextView tv_msg = (TextView) root.findViewById(ViewIds.dialog_prompt_tv_msg);
            TextView tv_sure = (TextView) root.findViewById(ViewIds.dialog_prompt_btn_ok);
            TextView tv_cancel = (TextView) root.findViewById(ViewIds.dialog_prompt_btn_cancel);
            tv_msg.setText(msg == null ? "" : msg);
            DisplayMetrics dm = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = (int) (dm.widthPixels * (4 / 5f));
            // With no cancel text, the cancel button and its spacer are hidden and the confirm
            // button takes half the dialog width. For example, that is 432 px when the dialog is
            // 864 px wide on a 1080 px screen.
            if (TextUtils.isEmpty(cancelTxt)) {
                tv_cancel.setVisibility(View.GONE);
                root.findViewById(ViewIds.dialog_prompt_btn_space).setVisibility(View.GONE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
                tv_sure.setLayoutParams(lp);
            } else {
                tv_cancel.setText(cancelTxt);
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelDialog();
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                });
            }
            // An empty confirm text falls back to the default label.
            tv_sure.setText(TextUtils.isEmpty(sureTxt) ? "确定" : sureTxt);
            tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelDialog();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            dialog.setContentView(root);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // cancelDialog calls cancel, which reaches this listener and clears the flag;
            // cancelDialog also clears the flag directly.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    showing = false;
                }
            });
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = width;
            // If the activity is finishing, the dialog is not shown and the flag is cleared.
            if (!mContext.isFinishing()) {
                dialog.show();
            } else {
                showing = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            showing = false;
        }
    }

    /**
     * Closes the current dialog if it is showing, and clears the flag even when cancel throws.
     */
    public static void cancelDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
            showing = false;
        } catch (Exception e) {
            e.printStackTrace();
            showing = false;
        }
    }

}
