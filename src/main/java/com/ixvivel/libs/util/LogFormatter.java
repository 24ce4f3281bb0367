/*
 * Turns epoch milliseconds into time or date text and builds one log line from time, level, tag
 * and an optional stack trace; both formatters and one Date are static and shared across calls.
 */
package com.ixvivel.libs.util;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogFormatter {
	
	private final static DateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
	private final static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	private static final Date date = new Date();
	
	private static long lastMillis;
	private static String lastTimeText;
	
	public static String getTime(long millis) {
		// An equal timestamp returns the cached text without formatting again.
		if(millis == lastMillis){
			return lastTimeText;
		}else{
			date.setTime(millis);
			lastMillis = millis;
			lastTimeText = timeFormat.format(date);
			return lastTimeText;
		}
	}

	/** 获取 yyyy-MM-dd */
	public static String getDate(long millis) {
		// This shares the Date with getTime, whose cache depends only on lastMillis, so its result
		// stays correct.
		date.setTime(millis);
		return dateFormat.format(date);
	}

	public static String appendLog(String time, String level, String tag, Throwable e) {
		StringBuffer buffer1 = new StringBuffer();
		buffer1.append(time);
		buffer1.append(": ");
		buffer1.append(level);
		buffer1.append(": ");
		buffer1.append(tag);
		if (e != null) {
			buffer1.append("：");
			buffer1.append(Log.getStackTraceString(e));
		}
		// With e null, the result is like "01-02 03:04:05.006: E: tag\r\n".
		buffer1.append("\r\n");
		return buffer1.toString();
	}
}
