/*
 * Shared epoch-millisecond time of the last send, used to space alerts.
 */
package com.ixvivel.libs.notify;

/**
 * 通知振铃节流器
 * 
 *
 */
public class NotifyThrottle {
	
	public static long lastNotifyTime = 0;
	
}
