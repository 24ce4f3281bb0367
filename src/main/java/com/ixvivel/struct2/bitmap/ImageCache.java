/*
 * Wraps the shared Universal Image Loader singleton. display() hands it a URL and an ImageView,
 * adding listeners only when a ProgressTracker or LoadCallback is set. The other methods pause,
 * resume or stop the loader, or clear its memory and disk caches. Every instance uses the same
 * loader, so pause, close or clearCache on one also affects images loaded through the others.
 */
package com.ixvivel.struct2.bitmap;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ts.zlzs.utils.ProgressTracker;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 一个图片缓存: 显示网络图片(加载中和失败时显示默认图), 列表滑动时暂停和恢复, 关闭, 清空缓存; 交给 Universal Image Loader.
 * 设了 ProgressTracker 时报告下载进度, 设了 LoadCallback 时报告每张图加载的结果.
 */
public class ImageCache {

	/** 一张图加载完(success)或失败 */
	public interface LoadCallback {
		void onLoaded(String url, boolean success);
	}

	private final ImageLoader loader = ImageLoader.getInstance();
	private ProgressTracker progressTracker;
	private LoadCallback loadCallback;

	public void setProgressTracker(ProgressTracker progressTracker) {
		this.progressTracker = progressTracker;
	}

	public void setLoadCallback(LoadCallback loadCallback) {
		this.loadCallback = loadCallback;
	}

	/** 恢复加载(上次可能停在 pause) */
	public void init() {
		loader.resume();
	}

	public void display(ImageView imageView, String url) {
		// With neither listener set, the plain call is used and no listener objects are built.
		if (progressTracker == null && loadCallback == null) {
			loader.displayImage(url, imageView);
			return;
		}
		// The listeners read the fields when each event arrives, so a tracker or callback set or
		// cleared after this call still takes effect.
		loader.displayImage(url, imageView, null, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadCallback != null) {
					loadCallback.onLoaded(imageUri, true);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (loadCallback != null) {
					loadCallback.onLoaded(imageUri, false);
				}
			}
		}, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				if (progressTracker != null) {
					progressTracker.update(imageUri, current, total);
				}
			}
		});
	}

	public void display(ImageView imageView, String url, int defaultResId) {
		// One resource covers the loading, empty-URL and failure states, with results cached in
		// memory and on disk; this overload reports neither progress nor results.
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
