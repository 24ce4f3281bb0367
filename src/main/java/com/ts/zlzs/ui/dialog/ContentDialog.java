/*
 * Shows a centered message dialog with cancel and confirm buttons, sized to 80% of the screen
 * width and 70% of the screen height. The text must be given through setContent before the first
 * show, because it is copied into the view only once, when onCreate binds the views. Buttons get
 * caller listeners, or a default that dismisses, each time it is shown.
 */
package com.ts.zlzs.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ts.zlzs.R;

public class ContentDialog extends Dialog {

    private Context context;
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView contentView;

    private String content;
    private boolean finishOnDismiss;

    public ContentDialog(Context context) {
        super(context, R.style.DialogStyleNoFullBGChange);
        this.context = context;
    }

    public ContentDialog(Context context, boolean finishOnDismiss) {
        super(context, R.style.DialogStyleNoFullBGChange);
        this.context = context;
        this.finishOnDismiss = finishOnDismiss;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_clinics_layout);

        // The context is cast to Activity, so a non-Activity context fails here with
        // ClassCastException.
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity= Gravity.CENTER;
        lp.width = (int) (dm.widthPixels * 0.8); // 宽度设置为屏幕的0.8
        // For example, a 1080 by 1920 screen gives an 864 by 1344 window.
        lp.height = (int) (dm.heightPixels * 0.7);

        bindViews();
    }

    private void bindViews() {
        cancelButton = (TextView) findViewById(R.id.clinics_dialog_btn_cancel);
        confirmButton = (TextView) findViewById(R.id.clinics_dialog_btn_ok);
        contentView = (TextView) findViewById(R.id.clinics_tv_content);
        // content is copied only here. Calling setContent after the first show does not change the
        // displayed text.
        contentView.setText(content);
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * A null listener falls back to dismissing the dialog. Nothing is set while the button is
     * unbound, which is before onCreate.
     */
    public void setBtnCancelListener(View.OnClickListener listener) {
        if (cancelButton != null && listener != null) {
            cancelButton.setOnClickListener(listener);
        } else if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContentDialog.this.dismiss();
                }
            });
        }
    }

    public void setBtnConfirmListener(View.OnClickListener listener) {
        if (confirmButton != null && listener != null) {
            confirmButton.setOnClickListener(listener);
        } else if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContentDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Returns without showing if the context is missing or the Activity is finishing. Buttons are
     * wired after super.show() has created the views.
     */
    public void show(View.OnClickListener cancelListener, View.OnClickListener listener) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        super.show();
        setCancelable(true);
        setBtnCancelListener(cancelListener);
        setBtnConfirmListener(listener);
    }

    /**
     * With finishOnDismiss set, the host Activity finishes as well.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (finishOnDismiss && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }


}
