/*
 * Keeps one process-wide unread count in a mutable static field.
 */
package com.ts.zlzs.common;

/**
 * 未读通知数(论坛标题栏的通知图标按它显示)
 */
public class MessageCounts {
	public static int unreadCount;
}
