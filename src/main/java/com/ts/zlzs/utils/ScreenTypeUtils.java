/*
 * Maps screen size to one of eight size classes, 0 to 7, by the shorter side.
 */
package com.ts.zlzs.utils;

/**
 * 按屏幕短边的像素数分档, 旧版页面据此选用 320/800/960/1280 几套按钮图.
 */
public class ScreenTypeUtils {

	/** 0: <=240, 1: <=320, 2: <=400, 3: <=480, 4: <=540, 5: <=600, 6: <=720, 7: 更大 */
	public static int getScreenType(int width, int height) {
		// Using the shorter side makes the class the same in both orientations; 720 x 1280 gives
		// 720, which falls in class 6.
		int side = Math.min(width, height);
		int[] limits = {240, 320, 400, 480, 540, 600, 720};
		for (int i = 0; i < limits.length; i++) {
			if (side <= limits[i]) {
				return i;
			}
		}
		// Any side above 720 falls through the loop and gets 7.
		return limits.length;
	}
}
