/*
 * Draws a horizontal progress bar with a percentage label. onSizeChanged fixes the bar to the
 * bottom fifth of the view and recomputes the filled width. updateProgress converts a percentage
 * into pixels and redraws. onDraw paints the grey track, the fill and a label that follows the end
 * of the fill; fill and label share textPaint, so they have the same colour.
 */
package com.ts.zlzs.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

public class UploadProgressBar extends View {
    private int viewWidth;        //View宽度
    private int viewHeight;        //View高度

    private Paint bgPaint;        //背景画笔
    private RectF bgRect;        //背景矩形

    private Paint textPaint;    //文字画笔
    private RectF progressRect;    //填充矩形

    private int textSize = 25;        //字体大小
    private int progress;        //进度百分比
    private int progressWidth;    //进度宽度

    /**
     * 初始化画笔
     */
    private void initPaints() {

        // 背景画笔
        bgPaint = new Paint();
        bgPaint.setColor(0xFFD8D8D8);
        bgPaint.setAntiAlias(true);
        bgRect = new RectF();

        // 文字画笔
        textPaint = new Paint();
        textPaint.setColor(0xFFFF7F47);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        // 目前进度的矩形
        progressRect = new RectF();

    }

    public UploadProgressBar(Context context) {
        super(context);
        initPaints();
    }

    public UploadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public UploadProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //获取View的宽度和高度
        viewWidth  = w;
        viewHeight = h;

        // 设置背景的矩形
        bgRect.right  = viewWidth;
        // The bar's top is at 4/5 of the height, so a 50-pixel view gives a bar from 40 to 50.
        bgRect.top = (viewHeight << 2) / 5;
        bgRect.bottom = viewHeight;

        // 设置进度的矩形
        progressRect.top = (viewHeight << 2) / 5;
        progressRect.bottom = viewHeight;

        // Progress set before the first layout was converted with a width of 0, so it is converted
        // again here.
        updateProgress(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 画背景
        canvas.drawRoundRect(bgRect, 10.0f, 10.0f, bgPaint);

        // 设置进度
        progressRect.right = progressWidth;

        // 画进度
        canvas.drawRoundRect(progressRect, 10.0f, 10.0f, textPaint);

        // 画字
        String progressValue = String.format(Locale.getDefault(), "%s%%", progress);
        float  width   = textPaint.measureText(progressValue);
        // At 0 percent no label is drawn. The label is centred on the end of the fill, and is
        // right-aligned to the view once half its width would reach past the right edge.
        if (progress > 0) {
            // 超出右边
            if (progressWidth + width / 2.0f >= viewWidth) {
                canvas.drawText(progressValue, viewWidth - width, (viewHeight << 1) / 3, textPaint);
            }
            // 在中间
            else {
                // For example, a 300-pixel view at 2 percent fills 6 pixels. A 40-pixel-wide label
                // would then start at -14, so it is drawn at 0 instead.
                float start = progressWidth - width / 2.0f;
                canvas.drawText(progressValue, start < 0.0f ? 0.0f : start, (viewHeight << 1) / 3, textPaint);
            }
        }
    }

    public void updateProgress(int progress) {
        this.progress = progress;
        // This uses integer arithmetic, so a 300-pixel view at 40 percent fills 120 pixels. Values
        // over 100 are capped at the full width.
        progressWidth = viewWidth * progress / 100;

        // 最大显示只能是100到view边框
        if (progressWidth > viewWidth) {
            progressWidth = viewWidth;
        }
        invalidate();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(this.textSize);
    }
}
