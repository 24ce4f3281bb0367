/*
 * Base progress callback: subclasses register Runnables and call super.onProgress, which posts
 * them to the main-thread handler.
 */
package com.ts.zlzs.utils.oss;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传进度回调：子类在 onProgress 里 addCallback，super 调用时把登记的 Runnable 交给主线程执行
 */
public class UploadProgressCallback<T> {
    private final MainThreadHandler handler;
    private final List<Runnable> callbacks = new ArrayList<>();

    public UploadProgressCallback(MainThreadHandler handler) {
        this.handler = handler;
    }

    public UploadProgressCallback<T> addCallback(Runnable callback) {
        callbacks.add(callback);
        return this;
    }

    public void onProgress(T request, long current, long total) {
        for (Runnable callback : callbacks) {
            handler.post(callback);
        }
        // Each Runnable runs on the next onProgress only; it must be registered again for later
        // calls.
        callbacks.clear();
    }
}
