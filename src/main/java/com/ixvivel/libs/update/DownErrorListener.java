/*
 * Callback with no arguments, invoked when a download fails.
 */
package com.ixvivel.libs.update;

/**
 * 描述：下载失败监听器
 */
public interface DownErrorListener {
    void onDownError();
}
