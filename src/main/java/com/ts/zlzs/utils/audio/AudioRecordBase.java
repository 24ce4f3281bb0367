package com.ts.zlzs.utils.audio;

/**
 * 录音状态的回调（AudioRecorder.setStatusListener），都在主线程回调。<br>
 * 停止录音时先保存 wav 文件（onFileSaveSuccess / onFileSaveFailed），再 onStopRecording。
 */
public abstract class AudioRecordBase {

    /** 开始录音 */
    public abstract void onStartRecording();

    /** 读到一段 PCM 数据 */
    public abstract void onRecordData(short[] data, int length);

    /** 当前音量（0-100），每隔 volumeInterval 毫秒一次 */
    public abstract void onVoiceVolume(int volume);

    /** 录音失败（多半是没有录音权限） */
    public abstract void onRecordError(int code, String errorMsg);

    public abstract void onFileSaveFailed(String error);

    public abstract void onFileSaveSuccess(String wavPath);

    /** 录音停止 */
    public abstract void onStopRecording();
}
