/*
 * Turns byte counts for one image into a whole percentage and passes it to the listener that is
 * set, if any.
 */
package com.ts.zlzs.utils;

/**
 * 图片下载进度: update(图片标识, 已下载, 总大小) 以百分比交给 ProgressListener, 下载完时 allDone 为 true.
 */
public class ProgressTracker {

	public interface ProgressListener {
		void onProgress(String uniqueImageId, long result, boolean allDone);
	}

	private ProgressListener progressListener;

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	public void update(String uniqueImageId, long current, long total) {
		// A total of 0 or less is skipped, avoiding division by zero; for example 512 of 2048
		// gives 25, and allDone is true once current reaches total.
		if (progressListener != null && total > 0) {
			progressListener.onProgress(uniqueImageId, current * 100 / total, current >= total);
		}
	}
}
