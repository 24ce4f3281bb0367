/*
 * Measures, locates and empties app cache directories. getCacheSize totals file lengths by walking
 * the tree through getFolderSize, then formats the total as text. getDiskCacheDir chooses the
 * external or the internal cache and creates the named subdirectory in it. deleteContents empties
 * a directory tree but keeps the top directory.
 */
package com.ixvivel.libs.util;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * 缓存大小与清理
 */
public class CacheUtils {

	/** 目录总大小，格式如“1.2 MB” */
	public static String getCacheSize(File dir) {
		// A null or missing dir adds up to 0 bytes and is formatted as a zero size.
		return Formatter.formatFileSize(com.ts.zlzs.ZlzsApplication.instance, getFolderSize(dir));
	}

	/** 清除应用内部缓存(/data/data/包名/cache) */
	public static void cleanInternalCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	/** 外部存储上的应用缓存目录(Android/data/包名/cache) */
	public static File getExternalCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			// If the system gives no external cache dir, the same path is built by hand under the
			// external storage root.
			dir = new File(android.os.Environment.getExternalStorageDirectory(),
					"Android/data/" + context.getPackageName() + "/cache");
		}
		if (!dir.exists()) {
			// The result of mkdirs is ignored, so the returned directory is not guaranteed to
			// exist.
			dir.mkdirs();
		}
		return dir;
	}

	/** 缓存目录下的子目录：有外部存储时在外部缓存里，否则在内部缓存里 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		// The external cache is used only when the state is exactly MEDIA_MOUNTED; any other
		// state, such as read-only or removed, falls back to the internal cache.
		File cache = android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())
				? getExternalCacheDir(context) : context.getCacheDir();
		File dir = new File(cache, uniqueName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null for an unreadable directory; that directory then counts as 0.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/** 删除目录下的全部内容 */
	public static void deleteContents(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			// Subdirectories are emptied first because File.delete removes only empty directories.
			if (child.isDirectory()) {
				deleteContents(child);
			}
			child.delete();
		}
	}
}
