/*
 * Links an upload's worker thread with a pause flag that the worker checks before each callback.
 */
package com.ts.zlzs.utils.oss;

/**
 * 进行中的一次上传，pause 后不再回调
 */
public class UploadTask {
    /**
     * Volatile because pause writes it on the caller's thread while the worker thread reads it.
     */
    private volatile boolean paused;
    private Thread worker;

    void start(Thread worker) {
        this.worker = worker;
        worker.start();
    }

    boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;
        if (worker != null) {
            // Interrupting may end the blocking upload early; the flag still blocks callbacks if
            // it does not.
            worker.interrupt();
        }
    }
}
