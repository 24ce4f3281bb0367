/*
 * Common fields for a downloadable entry as filled from server JSON, plus a linked DownloadTask
 * and a progress value.
 */
package com.ts.zlzs.ui.download.bean;

import com.ts.zlzs.download.task.DownloadTask;

public class DownloadItem {

    /**
     * 服务器传的标识
     */
    public int id;
    public String name;
    public String describe;
    public int downloadCount;
    public long updateTime;
    public long fileSize;
    public int price;
    public long version;
    public int status;
    public int isDownloaded;

    public DownloadTask task;
    public int progress;
}
