// Stand-in for OkGo 2.x com.lzy.okgo.callback.FileCallback (not served): writes the response body into
// destFileDir/destFileName (name from the URL when none is given), reporting downloadProgress on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertSuccess(Response response) throws Exception {
        // The name comes only from the URL's last path segment, still percent-encoded. OkGo first
        // looks for a file name in the Content-Disposition header, which this stub never reads.
        if (destFileName == null || destFileName.length() == 0) {
            String path = response.request().url().encodedPath();
            destFileName = path.substring(path.lastIndexOf('/') + 1);
        }
        File dir = new File(destFileDir);
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, destFileName);
        final long total = response.body().contentLength();
        long current = 0;
        long lastTime = 0;
        long start = System.currentTimeMillis();
        byte[] buf = new byte[8192];
        try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                current += len;
                long now = System.currentTimeMillis();
                if (now - lastTime >= 200 || current == total) {
                    lastTime = now;
                    final long done = current;
                    final long speed = done * 1000 / Math.max(1, now - start);
                    OkGo.getInstance().getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            downloadProgress(done, total, total > 0 ? done * 1.0f / total : 0, speed);
                        }
                    });
                }
            }
            out.flush();
        }
        return file;
    }
}
