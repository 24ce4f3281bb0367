/*
 * Serializes voice file downloads: tasks are queued, one download runs at a time through
 * HttpClient, and each finish or error starts the next queued task. The DownloadCallback receives
 * state codes: 1 when a task is queued while idle, 2 while busy, 10 on success, and -1 on error.
 * When the queue drains, the stored clicked view is replayed through VoiceClickHandler so the new
 * clip plays.
 */
package com.ixvivel.libs.voice;

import android.view.View;

import okhttp3.Response;
import okhttp3.Call;

import com.ixvivel.http.HttpClient;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

public class VoiceDownloadQueue {
	Queue<VoiceDownloadTask> downloadQueue = new LinkedList<VoiceDownloadTask>();
	boolean isDownloading = false;
	VoiceClickHandler clickHandler = null;
	View clickedView = null;
	/**
	 * URL of the most recent failed download; cleared by any success.
	 */
	private String pendingUrl;

	public VoiceDownloadQueue(VoiceClickHandler handler) {
		clickHandler = handler;
	}

	public void setOnClickView(View view) {
		clickedView = view;
	}

	public void addToDownloadQueue(String url, String filePath, DownloadCallback downloadBack) {

		VoiceDownloadTask qTask = new VoiceDownloadTask();
		qTask.setUrl(url);
		qTask.setRecorderFilePath(filePath);

		downloadQueue.offer(qTask);

		// When idle, the callback gets 1 and processing starts at once; when busy it gets 2, and
		// the task waits for the running download's callback.
		if (!isDownloading) {
			downloadBack.onMediaDownloadFinsh(1, url, filePath);
			startToDownLoadIfQueueNotNull(downloadBack);
		} else {
			downloadBack.onMediaDownloadFinsh(2, url, filePath);
		}
	}

	private void startDownload(final String url, final String filePath, final DownloadCallback callback) {

		// The name keeps its leading slash, so "/a/b/c.amr" gives path "/a/b" and name "/c.amr"; a
		// path with no slash makes substring throw.
		final String name = filePath.substring(filePath.lastIndexOf("/")); // 文件名
		final String path = filePath.substring(0, filePath.lastIndexOf("/")); // 文件目录
		HttpClient.download(url, null, new FileCallback(path, name) {

			@Override
			public void onSuccess(File file, Call call, Response response) {
				isDownloading = false;
				pendingUrl = null;
				callback.onMediaDownloadFinsh(10, url, filePath);
				startToDownLoadIfQueueNotNull(callback);
			}

			@Override
			public void onError(Call call, Response response, Exception errorxception) {
				isDownloading = false;
				callback.onMediaDownloadFinsh(-1, url, null);
				// 同一地址连续失败时不再继续下载队列
				if (url != null && !url.equals(pendingUrl)) {
					pendingUrl = url;
					startToDownLoadIfQueueNotNull(callback);
				}
			}
		});
	}

	public void startToDownLoadIfQueueNotNull(final DownloadCallback downloadBack) {

		if (downloadQueue.size() > 0) {
			VoiceDownloadTask qTask = downloadQueue.poll();
			// Tasks whose file already exists are skipped by recursing, so isDownloading is set
			// only when a request actually starts.
			if ((qTask != null) && (!new File(qTask.getRecorderFilePath()).exists())) {
				startDownload(qTask.getUrl(), qTask.getRecorderFilePath(), downloadBack);
				isDownloading = true;
			} else {
				startToDownLoadIfQueueNotNull(downloadBack);
			}
		} else {
			// With the queue empty, replays the stored click so the now-present file plays;
			// setOnClickView must have been called first.
			clickHandler.onClickAction(clickedView);
		}
	}

	public interface DownloadCallback {
		public void onMediaDownloadFinsh(int stateCode, String url, String filePath);
	}
}
