/*
 * Base upload result callback: subclasses register Runnables, then call super.onSuccess or
 * super.onFailure, which posts the matching Runnables to the main-thread handler. The request,
 * result and exception arguments are not used by this class.
 */
package com.ts.zlzs.utils.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传结束的回调：子类在 onSuccess/onFailure 里 addCallback，super 调用时把登记的 Runnable 交给主线程执行
 */
public class UploadCallback<Request, Result> {
    private final MainThreadHandler handler;
    /**
     * Pending Runnables per outcome; both lists empty after each dispatch.
     */
    private final List<Runnable> successCallbacks = new ArrayList<>();
    private final List<Runnable> failureCallbacks = new ArrayList<>();

    public UploadCallback(MainThreadHandler handler) {
        this.handler = handler;
    }

    /**
     * 成功、失败时各执行一个（可为 null）
     */
    public UploadCallback<Request, Result> addCallback(Runnable onSuccess, Runnable onFailure) {
        // Null entries are skipped, so one outcome can be registered alone.
        if (onSuccess != null) {
            successCallbacks.add(onSuccess);
        }
        if (onFailure != null) {
            failureCallbacks.add(onFailure);
        }
        return this;
    }

    /**
     * 无论成功失败都执行
     */
    public UploadCallback<Request, Result> addCallback(Runnable callback) {
        // The same Runnable goes into both lists, so it runs once whichever outcome happens.
        return addCallback(callback, callback);
    }

    public void onSuccess(Request request, Result result) {
        dispatch(successCallbacks);
    }

    public void onFailure(Request request, ClientException clientException, ServiceException serviceException) {
        dispatch(failureCallbacks);
    }

    /**
     * Both lists are cleared after posting, so Runnables for the other outcome are dropped too and
     * nothing posts twice.
     */
    private void dispatch(List<Runnable> callbacks) {
        for (Runnable callback : callbacks) {
            handler.post(callback);
        }
        successCallbacks.clear();
        failureCallbacks.clear();
    }
}
