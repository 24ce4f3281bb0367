/*
 * Lays a colored strip along the top of the window's decor view, sized to the system status bar
 * height, for windows whose status bar is translucent. The strip stays hidden until
 * setStatusBarTintEnabled(true), and setStatusBarTintColor sets its color. Config reads the height
 * once from the platform's status_bar_height dimension.
 */
package com.ts.zlzs.views;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 透明状态栏（FLAG_TRANSLUCENT_STATUS）下的状态栏着色：在窗口顶部铺一条状态栏高的色块
 */
public class StatusBarTintHelper {
    private final Config config;
    private final View tintView;

    public StatusBarTintHelper(Activity activity) {
        config = new Config(activity.getResources());
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        tintView = new View(activity);
        // The height is fixed when the helper is built. The decor view is a FrameLayout, so these
        // params with TOP gravity pin the strip to the top.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, config.getStatusBarHeight());
        params.gravity = Gravity.TOP;
        tintView.setLayoutParams(params);
        tintView.setVisibility(View.GONE);
        // Added last, so it draws over the existing content.
        decorView.addView(tintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintColor(int color) {
        tintView.setBackgroundColor(color);
    }

    public Config getConfig() {
        return config;
    }

    /**
     * 系统栏的尺寸
     */
    public static class Config {
        private final int statusBarHeight;

        Config(Resources res) {
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the resource is absent; the height is then 0 and the
            // strip takes no space.
            statusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
        }

        public int getStatusBarHeight() {
            return statusBarHeight;
        }
    }
}
