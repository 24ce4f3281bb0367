/*
 * Draws its background from one GradientDrawable with 4 dp corners, and the two setters change
 * that shape's fill and stroke colours.
 */
package com.ts.zlzs.views.textview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带圆角底色与描边的文字标签（性别、年龄、认领按钮等）
 */
public class SuperTextView extends TextView {
    private final GradientDrawable shape = new GradientDrawable();
    private final int strokeWidth;

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Stroke width is one density-independent pixel rounded, never under 1 px: density 0.75
        // gives 1 and density 1.5 gives 2.
        strokeWidth = Math.max(1, Math.round(density));
        shape.setCornerRadius(4 * density);
        setBackground(shape);
    }

    /** 底色 */
    public void setBackground(int color) {
        shape.setColor(color);
        invalidate();
    }

    /** 描边颜色 */
    public void setStrokeColor(int color) {
        // No stroke is drawn until a colour is set here.
        shape.setStroke(strokeWidth, color);
        invalidate();
    }
}
