/*
 * A plain ProgressBar under its own type so layouts can declare the player's loading spinner; it
 * adds no behavior.
 */
package com.ts.zlzs.utils.videoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 播放器的加载圈
 */
public class ProgressWheel extends ProgressBar {

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
