/*
 * Builds the file paths for one HTTP download and drives a DownloadThread through start, pause,
 * stop and continue. The target file goes in one directory and a progress file goes in another,
 * and the parent directories of both are created up front. The first start probes the URL for the
 * content length and creates the thread. Until that succeeds, pause and stop only notify the
 * listener. The controller itself is handed to the thread as the monitor it waits on while paused.
 */
package com.ixvivel.libs.update;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 描述：下载控制器
 */
public class DownloadController {
    private DownloadListener2 listener;
    private boolean started = false;
    private String url;
    private File targetFile;
    private File progressFile;
    private DownloadThread downloadThread;

    public DownloadController(DownloadListener2 listener, String url, String progressDir, String targetDir, String saveName) {
        this.listener = listener;
        this.url = url;

        targetFile = new File(targetDir, saveName);
        // The progress file is tied to the target only by name, so "app.apk" gets "app.apk.ser" in
        // progressDir.
        progressFile = new File(progressDir, saveName + ".ser");

        // Directories are created here so the thread can open both files later. The null check
        // covers a path with no parent.
        if (targetFile.getParentFile() != null && !targetFile.getParentFile().exists()) {
            targetFile.getParentFile().mkdirs();
        }
        if (progressFile.getParentFile() != null && !progressFile.getParentFile().exists()) {
            progressFile.getParentFile().mkdirs();
        }
    }

    // 文件的总大小
    private int totalLength;

    /**
     * The connection is opened only to read Content-Length for the thread's Range requests. Any
     * exception returns false, and start then reports onError.
     */
    private boolean createThread() {
        try {
            URL downloadUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(30000);
            totalLength = conn.getContentLength();
            downloadThread = new DownloadThread(url, listener, totalLength, targetFile, progressFile, this);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void start() {
        // started becomes true only when createThread succeeds, so a failed probe is tried again
        // on the next start.
        if (started == false) {
            started = createThread();
        }
        if (started == true) {
            // Repeat calls reach DownloadThread.start, which wakes a paused thread instead of
            // starting it twice.
            downloadThread.start();
        } else {
            if (listener != null)
                listener.onError();
        }
    }

    public void pause() {
        if (started == false) {
            // With no thread yet there is nothing to pause, so only the listener is told.
            listener.onPuase();
        } else {
            try {
                downloadThread.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        if (started == false) {
            listener.onStop();
        } else {
            downloadThread.giveup();
        }
    }

    /**
     * Before a successful start, continuing acts as a first start. After that, it wakes the thread
     * waiting on this controller.
     */
    public void toBeContinue() {
        if (started == false) {
            start();
        } else {
            downloadThread.wakeup();
        }
    }
}
