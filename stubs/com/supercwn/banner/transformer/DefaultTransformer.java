// Stand-in for a SuperBanner page transformer (com.supercwn banner, not served; the callers' obfuscated
// `banner.c.b_2`, whose real name is not known): pages slide side by side and fade as they leave.
package com.supercwn.banner.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DefaultTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(Math.max(0f, 1 - Math.abs(position)));
    }
}
