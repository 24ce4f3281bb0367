/*
 * Keeps screen width, height in pixels and density in one shared instance, read from the
 * application context's display metrics when getInstance first runs.
 */
package com.ixvivel.libs.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕宽高与密度
 */
public class ScreenInfo {
	private static ScreenInfo instance;

	public int screenWidth;
	public int screenHeight;
	public float density;

	/**
	 * Values are read only once, so after a rotation width and height still show the first
	 * orientation.
	 */
	private ScreenInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
	}

	public static synchronized ScreenInfo getInstance(Context context) {
		if (instance == null) {
			instance = new ScreenInfo(context.getApplicationContext());
		}
		return instance;
	}
}
