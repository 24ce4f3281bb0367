/*
 * Receives per-segment results of file recognition; isLast marks the final segment, whether it
 * succeeded or failed.
 */
package com.ts.zlzs.utils.speech;

/**
 * 音频文件（分段）识别的结果
 */
public interface RecognizeListener {
    void onFileRecognized(String result, boolean isLast);

    void onFileRecognizeError(String result, int errorCode, boolean isLast);
}
