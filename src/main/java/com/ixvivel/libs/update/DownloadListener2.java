/*
 * Receives download progress as downloaded and total sizes, plus pause, finish, stop and error
 * events.
 */
package com.ixvivel.libs.update;

/**
 * 描述：下载监听器
 */
public interface DownloadListener2 {
    void onDownload(int downloadedSize, int fileSize);

    void onPuase();

    void downloadFinish();

    void onStop();

    void onError();
}
