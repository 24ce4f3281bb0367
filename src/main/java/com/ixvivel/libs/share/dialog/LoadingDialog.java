/*
 * Modal waiting dialog that shows a text label and an icon sliding across its parent while fading
 * out, repeating every 2 seconds. The animation set runs only between onStart and onStop. Back
 * presses and outside touches cannot cancel the dialog, so closing it depends on the listener
 * given to setCancelListener or on dismiss. The dialog also dismisses itself whenever its window
 * loses focus.
 */
package com.ixvivel.libs.share.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.libs.share.ResourceIds.LayoutIds;
import com.ixvivel.libs.share.ResourceIds.StyleIds;
import com.ixvivel.libs.share.ResourceIds.ViewIds;

/**
 * 下载等待Dialog
 * */
public class LoadingDialog extends Dialog {

    private ImageView iconView;
    private TextView textView;
    private AnimationSet animationSet;
    private Animation translateAnim;
    private Animation alphaAnim;

    public LoadingDialog(Activity context) {
        this(context, StyleIds.DialogStyleNoFullBGChange);
    }

    public LoadingDialog(Activity context, int resStyle) {
        super(context, resStyle);
        setContentView(LayoutIds.dialog_download_layout);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The width is four fifths of the screen, for example 864 px on a 1080 px screen.
        lp.width = (int) (screenWidth(context) * (4 / 5f));
        iconView = (ImageView) findViewById(ViewIds.dialog_download_layout_progress_iv);
        textView = (TextView) findViewById(ViewIds.dialog_download_layout_progress);
        animationSet = new AnimationSet(true);
        // Moves from the left edge to one full parent width to the right, with no vertical
        // movement.
        translateAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        translateAnim.setDuration(2000);
        translateAnim.setRepeatMode(Animation.RESTART);
        translateAnim.setRepeatCount(Animation.INFINITE);
        AccelerateDecelerateInterpolator interp = new AccelerateDecelerateInterpolator();
        translateAnim.setInterpolator(interp);
        animationSet.addAnimation(translateAnim);
        alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(2000);
        alphaAnim.setRepeatMode(Animation.RESTART);
        alphaAnim.setRepeatCount(Animation.INFINITE);
        animationSet.addAnimation(alphaAnim);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    public void setLoadText(String text) {
        textView.setText(text);
    }

    public void setCancelListener(View.OnClickListener listener) {
        // A null listener is ignored, which leaves any earlier listener on the cancel view.
        if (listener != null) {
            findViewById(ViewIds.dialog_download_layout_cancel).setOnClickListener(listener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        iconView.startAnimation(animationSet);
    }

    @Override
    protected void onStop() {
        super.onStop();
        iconView.clearAnimation();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus, for example when another window takes it, dismisses the dialog. Regaining
        // focus does nothing.
        if (!hasFocus) {
            dismiss();
        }
    }

    /**
     * Reads the width of the default display in pixels from the activity's window manager.
     */
    public int screenWidth(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
