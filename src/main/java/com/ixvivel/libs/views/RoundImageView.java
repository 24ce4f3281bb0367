/*
 * An ImageView that, once a radius is set, clips its drawing to a rounded rectangle covering the
 * whole view; the radius is given in dp and kept in pixels.
 */
package com.ixvivel.libs.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片（圆角半径单位dp）
 */
public class RoundImageView extends ImageView {

	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	private float radius;

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 设置圆角半径（dp），0为直角 */
	public void setRectAdius(float radiusDp) {
		// Converted once to pixels: 8dp at density 3 becomes 24px.
		radius = radiusDp * getResources().getDisplayMetrics().density;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A radius of 0, the default, skips clipping.
		if (radius > 0) {
			clipPath.reset();
			rect.set(0, 0, getWidth(), getHeight());
			clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
			// The clip is set before super.onDraw so the image is drawn inside it; the path is
			// rebuilt on each draw to follow the current size.
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
	}
}
