/*
 * Callback with no arguments, invoked when a download completes.
 */
package com.ixvivel.libs.update;

/**
 * 描述：下载完成监听器
 */
public interface DownFinishedListener {
    void onDownFinished();
}
