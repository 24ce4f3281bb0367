/*
 * A callback pair that reports whether dictation engine initialization succeeded, or failed with a
 * code and message.
 */
package com.ts.zlzs.utils.speech;

/**
 * 讯飞听写初始化的结果
 */
public interface IatInitListener {
    void onIatInitSuccess();

    void onIatInitError(int errorCode, String errorMessage);
}
