/*
 * An ImageView whose measured size keeps a ratioWidth:ratioHeight proportion. The base side, width
 * by default, comes from a value fixed by setWidth or setHeight, or otherwise from the measure
 * spec, and the other side is derived from it. Ratio and base are read from the RatioImageView
 * styleable attributes and default to 1:1 on width.
 */
package com.ts.zlzs.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ts.zlzs.R;

public class RatioImageView extends ImageView {

    public static final int base_W = 0, base_H = 1;
    private int base;

    public static final int H = 0, W = 1;
    /**
     * A fixed size of 0 means none is set, so onMeasure falls back to the spec size.
     */
    private int ratioWidth = 1, ratioHeight = 1, fixedWidth, fixedHeight;

    public RatioImageView(Context context) {
        super(context);

        parseAttributes(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        parseAttributes(context, attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        parseAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
            // W and H serve as styleable indices here, and index 2 holds the base. A missing
            // attribute keeps the defaults.
            ratioWidth = a.getInt(W, 1);
            ratioHeight = a.getInt(H, 1);
            base = a.getInt(2, base_W);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;

        if (base == base_W) {
            if (fixedWidth != 0) {
                width = fixedWidth;
            } else {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            // Height follows width. With a 4:3 ratio and a width of 300, height is 300 / 4 * 3 =
            // 225.
            height = (int) (width / (float) ratioWidth * ratioHeight);
        }
        if (base == base_H) {
            if (fixedHeight != 0) {
                height = fixedHeight;
            } else {
                height = MeasureSpec.getSize(heightMeasureSpec);
            }
            width = (int) (height / (float) ratioHeight * ratioWidth);
        }

        // A base other than base_W or base_H leaves both sides 0.
        setMeasuredDimension(width, height);
    }

    public void setWidth(int width) {
        fixedWidth = width;
        setBase(base_W);
    }

    public void setHeight(int height) {
        fixedHeight = height;
        setBase(base_H);
    }

    public void setBase(int base) {
        this.base = base;
        requestLayout();
    }

    public int getBase() {
        return base;
    }
}
