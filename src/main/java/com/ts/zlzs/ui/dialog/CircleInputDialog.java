/*
 * Shows a centered text-input dialog that is 80% of the screen width wide and half the screen
 * width tall. Button listeners are attached each time it is shown. The caller reads the trimmed
 * input through getNickName. When built with finishOnDismiss, closing the dialog also finishes the
 * host Activity.
 */
package com.ts.zlzs.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvivel.libs.views.ClearEditText;
import com.ts.zlzs.R;

public class CircleInputDialog extends Dialog {

    private Context context;
    private ClearEditText inputEditText;
    private TextView cancelButton;
    private TextView confirmButton;

    /**
     * When true, dismiss also finishes the Activity that hosts the dialog.
     */
    private boolean finishOnDismiss;

    public CircleInputDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    public CircleInputDialog(Context context, boolean finishOnDismiss) {
        super(context, R.style.DialogStyle);
        this.context = context;
        this.finishOnDismiss = finishOnDismiss;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_circle_input_layout);

        // The context is cast to Activity, so a dialog built with any other context fails with
        // ClassCastException here.
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (dm.widthPixels * 0.80); // 宽度设置为屏幕的0.8
        // Height is also derived from the width, so a 1080-pixel-wide screen gives 864 by 540
        // pixels whatever the screen height.
        lp.height = (int) (dm.widthPixels * 0.5);
        bindViews();
    }

    private void bindViews() {
        inputEditText = (ClearEditText) findViewById(R.id.dialog_circle_input_et);
        cancelButton = (TextView) findViewById(R.id.circle_dialog_btn_cancel);
        confirmButton = (TextView) findViewById(R.id.circle_dialog_btn_ok);
        //屏蔽回车键
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter key events are consumed, so the default Enter handling does not run.
                // Soft-keyboard actions that arrive with a null event are passed through by
                // returning false.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * A null listener installs a default that just dismisses. If the button is not yet bound,
     * nothing is set; show() calls super.show() first, which creates the views before this runs.
     */
    public void setBtnCancelListener(View.OnClickListener listener) {
        if (cancelButton != null && listener != null) {
            cancelButton.setOnClickListener(listener);
        } else if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CircleInputDialog.this.dismiss();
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
                    CircleInputDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Whitespace-only input comes back as "". This must be called after the dialog has been
     * created, since inputEditText is bound in onCreate.
     */
    public String getNickName() {
        if (TextUtils.isEmpty(inputEditText.getText().toString().trim())) {
            return "";
        } else {
            return inputEditText.getText().toString().trim();
        }
    }

    public void setNickName(String name) {
        inputEditText.setText(name);
    }

    /**
     * Skips showing when there is no context or the host Activity is finishing. Listeners are set
     * after super.show(), so the buttons exist by then.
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
     * With finishOnDismiss set, any dismissal, whether from a default button or a cancel, also
     * closes the host Activity.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (finishOnDismiss && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }


}
