/*
 * Process-wide singleton that maps a name to one ImageCache, created on first request and kept
 * from then on; both methods are synchronized, so concurrent callers get the same instances.
 */
package com.ixvivel.struct2.bitmap;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 图片缓存管理: 按名字(如 img_small, img_big)取得一个图片缓存, 图片由 Universal Image Loader 加载.
 */
public class ImageCacheManager {

	private static ImageCacheManager instance;

	private final Map<String, ImageCache> caches = new HashMap<String, ImageCache>();

	public static synchronized ImageCacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	public synchronized ImageCache getCache(String name) {
		ImageCache cache = caches.get(name);
		if (cache == null) {
			cache = new ImageCache();
			caches.put(name, cache);
		}
		return cache;
	}
}
