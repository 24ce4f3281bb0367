/*
 * Callbacks for one recognition session: recording start and speech end, volume with raw audio,
 * text or translation results flagged by isLast, and errors.
 */
package com.ts.zlzs.utils.speech;

/**
 * 一次识别（录音、音频流或文件）的过程与结果
 */
public interface RecognizeCallback {
    void onBeginOfRecord();

    void onSpeechFinish();

    void onRecordVolumeChanged(int volume, byte[] data);

    void onRecognizeResult(String text, boolean isLast);

    void onRecognizeTransResult(String srcText, String dstText, boolean isLast);

    void onError(int errorCode, String errorMessage);
}
