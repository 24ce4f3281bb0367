/*
 * Keeps the corner radius equal to half the view's smaller side each time the size changes, which
 * draws the image as a circle.
 */
package com.ts.zlzs.views.roundimageview;

import android.content.Context;
import android.util.AttributeSet;

import com.ixvivel.libs.views.RoundImageView;

/**
 * 圆形头像：圆角半径取宽高较小者的一半
 */
public class RoundAvatarImageView extends RoundImageView {

    public RoundAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dividing by density passes the half-side in density-independent units: a 96 by 120 px
        // view at density 2 gives 96 / 2 / 2 = 24.
        setRectAdius(Math.min(w, h) / 2f / getResources().getDisplayMetrics().density);
    }
}
