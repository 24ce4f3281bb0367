// Stand-in for OkServer's download progress (com.lzy.okgo.model.Progress, here com.network.client.download.model):
// the state of one download.
package com.network.client.download.model;

public class Progress {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String url;
    public String filePath;
    public int status = NONE;
    public long currentSize;
    public long totalSize = -1;
    public float fraction;
    public Throwable exception;
}
