package com.ts.zlzs.download.listener;

/**
 * <p>功能描述：Task状态改变的监听<p>
 */
public interface DownloadListener2 {

    /**
     * 下载中，更新进度
     * @param h_cur
     * @param h_len
     */
    void onDownload(long h_cur, long h_len);

    /**
     * 下载完成
     */
    void onDownloadFinish();

    /**
     * 暂停
     */
    void onDownloadPause();

    /**
     * 放弃
     */
    void onDownloadTerminate();
}
