// Stand-in for OkServer's download task (com.lzy.okserver.download.DownloadTask): fetches one URL into a file
// with okhttp3 on its own thread (an *.example URL goes where com.ixvivel.http.HttpClient.apiUrl sends it),
// telling its listeners on the main thread.
package com.network.client.download.task;

import com.ixvivel.http.HttpClient;
import com.lzy.okgo.OkGo;
import com.network.client.download.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadJob implements Runnable {
    private final Progress progress;
    private final List<ProgressListener<File>> listeners = new CopyOnWriteArrayList<>();
    private volatile Call call;

    public DownloadJob(Progress progress) {
        this.progress = progress;
    }

    public DownloadJob register(ProgressListener<File> listener) {
        if (listener != null) listeners.add(listener);
        return this;
    }

    public void unRegister(ProgressListener<File> listener) {
        listeners.remove(listener);
    }

    /**
     * Each call opens a new thread and does not check the status first, whereas OkServer's task
     * runs on its thread pool.
     */
    public DownloadJob start() {
        progress.status = Progress.WAITING;
        new Thread(this, "download " + progress.url).start();
        return this;
    }

    public void pause() {
        progress.status = Progress.PAUSE;
        Call c = call;
        if (c != null) c.cancel();
    }

    @Override
    public void run() {
        File file = new File(progress.filePath);
        progress.status = Progress.LOADING;
        post(0, null);
        try {
            call = OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder().url(HttpClient.apiUrl(progress.url)).build());
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) throw new IllegalStateException("server error " + response.code());
                progress.totalSize = response.body().contentLength();
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
                byte[] buf = new byte[8192];
                long last = 0;
                // The file is always rewritten from byte zero and no Range header is sent, so a
                // paused job cannot resume, unlike OkServer, which continues from the bytes
                // already saved.
                try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        progress.currentSize += len;
                        progress.fraction = progress.totalSize > 0 ? progress.currentSize * 1f / progress.totalSize : 0;
                        long now = System.currentTimeMillis();
                        if (now - last >= 300 || progress.currentSize == progress.totalSize) {
                            last = now;
                            post(1, null);
                        }
                    }
                }
            }
            progress.status = Progress.FINISH;
            post(3, file);
        } catch (Exception e) {
            if (progress.status == Progress.PAUSE) return;
            progress.status = Progress.ERROR;
            progress.exception = e;
            post(2, null);
        }
    }

    private void post(final int event, final File file) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                for (ProgressListener<File> l : listeners) {
                    if (event == 0) l.onStart(progress);
                    else if (event == 1) l.onProgress(progress);
                    else if (event == 2) l.onError(progress);
                    else l.onFinish(file, progress);
                }
            }
        });
    }
}
