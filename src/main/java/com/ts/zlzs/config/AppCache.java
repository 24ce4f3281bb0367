/*
 * Static, process-wide holders for data passed between legacy pages, plus unread counters and
 * change flags; every field is shared mutable state with no synchronization.
 */
package com.ts.zlzs.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 旧版页面之间在内存中传递的数据和未读数.
 */
public class AppCache {

	/** 页面之间传递的数据(如 exam_tab 的题目, 裁剪的头像) */
	public static Map<String, Object> dataCache = new HashMap<String, Object>();

	public static int newCaseCount;
	public static int noticeCount;
	public static int unreadMessage;

	public static boolean loginChanged;
	public static boolean infoUpdated;
	public static boolean headUpdated;
	public static boolean nicknameClicked;
}
