// Stand-in for OkServer's download manager (com.lzy.okserver.OkDownload) under the facade its caller uses:
// starts downloads and keeps each URL's progress.
package com.network.client.download;

import com.network.client.download.model.Progress;
import com.network.client.download.task.DownloadJob;
import com.network.client.download.task.ProgressListener;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();
    /**
     * Progress lives only in memory here, unlike OkServer, which saves it to its database and
     * keeps it across restarts.
     */
    private final Map<String, Progress> progressMap = new ConcurrentHashMap<>();

    public static DownloadManager getInstance() {
        return instance;
    }

    public Progress getProgress(String url) {
        return progressMap.get(url);
    }

    public static DownloadJob download(String url, String dir, String name, ProgressListener<File> listener) {
        Progress progress = new Progress();
        progress.url = url;
        progress.filePath = new File(dir, name).getAbsolutePath();
        instance.progressMap.put(url, progress);
        return new DownloadJob(progress).register(listener).start();
    }
}
