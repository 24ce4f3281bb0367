/*
 * Draws filled circles that grow from the centre to half the smaller side while fading out, with a
 * new circle every 500 ms. start records a start time and keeps requesting frames; each onDraw
 * works out the circles from the time passed.
 */
package com.ts.zlzs.views.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音时的波纹：start 后从中心不断扩散、渐隐的圆，stopImmediately 立即清除
 */
public class WaveView extends View {
    /**
     * Each circle lives this long, in milliseconds.
     */
    private static final long DURATION = 2000;
    private static final long INTERVAL = 500;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means stopped; onDraw then draws nothing and stops asking for frames.
     */
    private long startTime = -1;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF368ECC);
        paint.setStyle(Paint.Style.FILL);
    }

    public void start() {
        // Calling start again while running keeps the first start time, so the waves do not jump
        // back.
        if (startTime < 0) startTime = SystemClock.uptimeMillis();
        postInvalidateOnAnimation();
    }

    public void stopImmediately() {
        startTime = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startTime < 0) return;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        long elapsed = SystemClock.uptimeMillis() - startTime;
        // Circle ages are elapsed % 500, then 500 more each step, while below 2000 and not older
        // than the time passed, so at most four circles show. At elapsed 1200 they are 200, 700
        // and 1200; at 5300 they are 300, 800, 1300 and 1800.
        for (long age = elapsed % INTERVAL; age < DURATION && age <= elapsed; age += INTERVAL) {
            float fraction = age / (float) DURATION;
            // Opacity falls from 255 to 0 as the radius grows to its maximum.
            paint.setAlpha((int) (255 * (1 - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, paint);
        }
        // Each frame asks for the next one while the waves run.
        postInvalidateOnAnimation();
    }
}
