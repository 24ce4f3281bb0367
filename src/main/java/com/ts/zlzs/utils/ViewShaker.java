/*
 * Shakes one or more text fields sideways and vibrates the device once. The animation and the
 * vibrator are built once in the constructor and reused on every call.
 */
package com.ts.zlzs.utils;

import android.content.Context;
import android.os.Vibrator;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * @ClassName: ViewShaker
 */
public class ViewShaker {

    private Animation shakeAnimation;

    private Vibrator vibrator;

    private CycleInterpolator cycleInterpolator;

    public ViewShaker(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        shakeAnimation = new TranslateAnimation(0, 10, 0, 0);
        shakeAnimation.setDuration(300);

        // The interpolator turns the 300 ms, 10 px move into 8 back-and-forth cycles.
        cycleInterpolator = new CycleInterpolator(8);
        shakeAnimation.setInterpolator(cycleInterpolator);
    }

    /**
     * 为View添加摇动
     */
    public void shake(EditText... ets) {
        for (EditText editText : ets) {
            editText.startAnimation(shakeAnimation);
        }

        // The pattern starts at once and vibrates for 500 ms. The -1 repeat index means it plays a
        // single time.
        vibrator.vibrate(new long[]{0, 500}, -1);
    }
}
