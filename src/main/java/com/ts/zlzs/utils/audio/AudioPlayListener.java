/*
 * Callbacks that AudioPlayer makes for state changes, buffering, progress and seeking.
 */
package com.ts.zlzs.utils.audio;

import android.media.MediaPlayer;

/**
 * AudioPlayer 的播放状态回调（主线程）
 */
public interface AudioPlayListener {

    /** 音频准备好了，可取时长 */
    void onPrepared(MediaPlayer mediaPlayer);

    /** 网络音频的缓冲百分比 */
    void onBuffering(int percent);

    /**
     * Playback reached the end; progress updates stop.
     */
    void onCompletion();

    /** 播放出错；what 为 -1 是没有可播放的音频 */
    void onError(int what, int extra);

    void onPlay();

    void onPause();

    void onStop();

    /**
     * The player was released; the next play or prepare builds a new MediaPlayer.
     */
    void onRelease();

    /** 播放进度，毫秒 */
    void onProgress(int currentPosition, int duration);

    /** 跳转完成，毫秒 */
    void onSeekComplete(int currentPosition, int duration);
}
