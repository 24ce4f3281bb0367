/*
 * Formats countdowns, audio lengths and publish dates as text, falling back to 0 or the input when
 * parsing fails.
 */
package com.ts.zlzs.utils;

import com.ixvivel.libs.util.TimeUtil;

import java.util.Locale;

/**
 * 倒计时、音频时长、发布日期的显示格式
 */
public class TimeUtils2 {

    /**
     * 倒计时剩余的毫秒数，格式 HH:mm:ss（超过一天时小时数照算）
     */
    public static String getCountTimeByLong(long millis) {
        // Negative input is clamped to 0; 90061000 ms gives 90061 s, which is shown as "25:01:01".
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * 音频时长（秒，可带小数，如 "125.320"），格式 mm:ss
     */
    public static String getTimeLongToString(String timeLong) {
        long seconds;
        try {
            // The cast drops the fraction, so "125.320" becomes 125 and prints as "02:05"; null or
            // non-numeric text is caught and shows "00:00".
            seconds = (long) Double.parseDouble(timeLong);
        } catch (Exception e) {
            seconds = 0;
        }
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Unix 时间戳（秒），格式 yyyy-MM-dd；不是数字时原样返回
     */
    public static String getTimeToString(String timestamp) {
        try {
            // Seconds are multiplied by 1000 for milliseconds; text such as "1.5" fails
            // Long.parseLong and is returned unchanged.
            return TimeUtil.timeFormat(Long.parseLong(timestamp) * 1000, "yyyy-MM-dd");
        } catch (Exception e) {
            return timestamp;
        }
    }
}
