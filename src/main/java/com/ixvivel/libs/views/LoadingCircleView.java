/*
 * Draws a ring arc from the top, clockwise, whose sweep follows progress over max, with the whole
 * percentage centred inside. Each setter changes a value or paint and calls invalidate, so the
 * next onDraw uses it. Default stroke width and text size scale with screen density.
 */
package com.ixvivel.libs.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度（中间显示百分比），用于图片、文件的上传下载
 */
public class LoadingCircleView extends View {

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress;

	public LoadingCircleView(Context context) {
		this(context, null);
	}

	public LoadingCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(2 * density);
		ringPaint.setColor(Color.WHITE);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(11 * density);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	/** 圆环和文字颜色（颜色资源） */
	public void setRingColor(int colorRes) {
		// Takes a color resource id, not a color value; ring and text share the color.
		int color = getResources().getColor(colorRes);
		ringPaint.setColor(color);
		textPaint.setColor(color);
		invalidate();
	}

	/** 文字大小（px） */
	public void setTextSize(int textSize) {
		textPaint.setTextSize(textSize);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The long multiply avoids int overflow for large progress values such as byte counts;
		// integer division floors, so 333 of 1000 is 33. A max of 0 or less shows 0%.
		int percent = max > 0 ? (int) (progress * 100L / max) : 0;
		// Insetting by half the stroke keeps the ring's outer edge inside the view bounds.
		float inset = ringPaint.getStrokeWidth() / 2;
		oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		// -90 degrees is 12 o'clock; 33% sweeps 360 × 33 / 100 = 118.8 degrees.
		canvas.drawArc(oval, -90, 360f * percent / 100, false, ringPaint);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// ascent is negative, so subtracting half of ascent plus descent moves the baseline to
		// centre the glyphs vertically.
		canvas.drawText(percent + "%", getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, textPaint);
	}
}
