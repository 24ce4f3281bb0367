package com.ixvivel.struct2.bitmap;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 一个图片缓存: 显示网络图片(加载中和失败时显示默认图), 列表滑动时暂停和恢复, 关闭, 清空缓存; 交给 Universal Image Loader.
 */
public class ImageCache {

	private final ImageLoader loader = ImageLoader.getInstance();

	public void display(ImageView imageView, String url) {
		loader.displayImage(url, imageView);
	}

	public void display(ImageView imageView, String url, int defaultResId) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId).cacheInMemory(true).cacheOnDisk(true)
				.build();
		loader.displayImage(url, imageView, options);
	}

	public void pause() {
		loader.pause();
	}

	public void resume() {
		loader.resume();
	}

	/** 关闭: 停下还在取的图片, 之后再显示图片时重新开始 */
	public void close() {
		loader.stop();
	}

	public void clearCache() {
		loader.clearMemoryCache();
		loader.clearDiskCache();
	}
}
