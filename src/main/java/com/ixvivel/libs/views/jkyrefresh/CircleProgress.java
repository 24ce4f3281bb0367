/*
 * Draws a gray ring arc whose sweep is mainProgress out of 100 of a full turn, starting at the top
 * and running clockwise.
 */
package com.ixvivel.libs.views.jkyrefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下拉进度圆环（0-100）
 */
public class CircleProgress extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int mainProgress;

	public CircleProgress(Context context) {
		this(context, null);
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		paint.setColor(Color.GRAY);
	}

	/**
	 * Redraws at once; the value is not checked against a range.
	 */
	public void setMainProgress(int progress) {
		mainProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Inset by half the stroke so the ring stays inside the view bounds.
		float inset = paint.getStrokeWidth() / 2;
		oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		// Minus 90 degrees is the top; a progress of 25 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * mainProgress / 100, false, paint);
	}
}
