/*
 * Gives a circle-reveal animator on Lollipop and later, and an alpha fade on older versions.
 */
package com.ts.zlzs.utils.circleanim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * 圆形揭示动画：从(centerX, centerY)处，半径由startRadius变到endRadius；5.0以下以渐显/渐隐代替
 */
public class CircularRevealUtil {

	public static Animator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
		}
		// The fade direction follows the radii: 0 to 300 is a reveal and fades in, while equal or
		// shrinking radii fade out.
		return startRadius < endRadius ? ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
				: ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
	}
}
