// Stand-in for OkServer's com.lzy.okserver.ProgressListener: the listener of a download, called on the main thread.
package com.network.client.download.task;

import com.network.client.download.model.Progress;

public interface ProgressListener<T> {
    void onStart(Progress progress);

    void onProgress(Progress progress);

    void onError(Progress progress);

    void onFinish(T t, Progress progress);

    void onRemove(Progress progress);
}
