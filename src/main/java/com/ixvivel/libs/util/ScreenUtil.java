package com.ixvivel.libs.util;

/**
 * 通过手机的宽度算出分辨率的种类
 * <pre>
 * 一部手机的屏幕尺寸：
 * Android设备屏幕尺寸有:in(英寸，1in＝72pt＝25.4mm)
 * small(426dp x 320dp)
 * normal(470dp x 320dp)
 * large(640dp x 480dp)
 * xlarge(960dp x 720dp)
 * </pre>
 */
public class ScreenUtil {

	//分辨率种类
	private static int[][] screenSizes = new int[][]{
		{240, 320},//240×320分辨率手机
		{320, 480},//HVGA(320x480)：HTC Magic，HTC Tatoo.
		{360, 480},//moto2006等
		{480, 800},//WVGA(480x800)：HTC Desire, Nexus One、HTC Hero, Samsung i5700等
		{480, 854},//WVGA(480x854)：OPPO-FINDYOU、X9007等
		{540, 960},//OPPO N1mini等
		{640, 960},//HTC butterfly / 蝴蝶
		{720, 1280},//HighResWVGA(720x1280)：MILETONE,P999 等
		{800, 1280},//HD-720P(1280x720)：魅族MX，小米1，小米2（略有差异),Nexus 4，SGS2等
		{1080, 1920},//三星s3、小米3、note2等
		{1440, 2560},//三星note3等
	};
	

    /**
     * 根据手机的宽高，找出最接近的分辨率种类
     * 
     * @param w
     * @param h
     */
    public static int getScreenWHType(int w, int h) {
        // Rows are ordered by ascending width. The scan returns the previous row as soon as the
        // width distance grows. Height is compared only among rows of the same width. For example,
        // 480×854: row 4 matches exactly, then row 5 gives |480/540 − 1| = 0.11 > 0, so the result
        // is 4.
        int i = 0;
        float minHRatio = 100000, minWRatio = 100000;
        for (i = 0; i < screenSizes.length; i++) {
            float wRatio = w / (float) (screenSizes[i][0]) - 1;
            Logger.e("screen", i + " wRatio = " + wRatio);
            float absWRatio = Math.abs(wRatio);
			
            if (!(absWRatio <= minWRatio)) {
                Logger.e("screen", "w i = " + (i - 1));
                return i - 1;
            }
			
            // 当宽相等的时候，再比较高
            if (absWRatio == 0) {
                float hRatio = h / (float) (screenSizes[i][1]) - 1;
                Logger.e("screen", i + " hRatio = " + hRatio);
                float absHRatio = Math.abs(hRatio);
                if (!(absHRatio <= minHRatio)) {
                    Logger.e("screen", "h i = " + (i - 1));
                    return i - 1;
                }
                minHRatio = absHRatio;
            }
            minWRatio = absWRatio;
        }
        Logger.e("screen", "执行到这里，表示最大的分辨率 10 ");
        // 10 is the last index of screenSizes and must follow the table if rows are added.
        return 10;// 最大的分辨率
    }
}
