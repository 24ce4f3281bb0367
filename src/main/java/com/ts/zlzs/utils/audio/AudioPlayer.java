/*
 * Wraps one MediaPlayer behind a singleton and forwards its events to a single AudioPlayListener.
 * load resets the player and prepares asynchronously; onPrepared sets prepared and starts playback
 * when play asked for it. While playing, progressTask posts itself every second on the main
 * looper, and pause, stop, completion, error and release remove it. prepared is the shared flag
 * that gates isPlaying, stop, seekTo and resuming in play.
 */
package com.ts.zlzs.utils.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * 音频播放器（单例，MediaPlayer）：本地文件或网络地址；播放中每秒回调一次进度。<br>
 * 未准备好时 play 会先准备，准备好后开始播放。
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener {

    /**
     * Delay in milliseconds between progress callbacks.
     */
    private static final int PROGRESS_INTERVAL = 1000;

    private static AudioPlayer instance;

    /**
     * Bound to the main looper, so onProgress always runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private AudioPlayListener listener;
    private String url;
    /**
     * True between onPrepared and the next load, stop, error or release; while false the player
     * must not be started or queried.
     */
    private boolean prepared;
    /**
     * Set by load: true when play asked for the source, false for prepare alone.
     */
    private boolean playWhenPrepared;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The task only reposts itself while playing, so the loop ends by itself once playback
            // stops even if a removal is missed.
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                if (listener != null) {
                    listener.onProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private AudioPlayer() {
    }

    public static synchronized AudioPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /**
     * 换一个新的 MediaPlayer（之前的释放掉）
     */
    public void init() {
        // The old player's progress loop is cancelled before release so it does not touch a dead
        // player.
        if (mediaPlayer != null) {
            handler.removeCallbacks(progressTask);
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        prepared = false;
        playWhenPrepared = false;
    }

    public void setAudioPlayListener(AudioPlayListener listener) {
        this.listener = listener;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /**
     * 准备音频，不播放
     */
    public void prepare(String url) {
        load(url, false);
    }

    /**
     * 播放上次准备的音频
     */
    public void play() {
        play(url);
    }

    /**
     * 播放音频；是已准备好的同一音频时从暂停处继续
     */
    public void play(String url) {
        // There is nothing to play, for example when play() is called before any prepare; this is
        // reported as what -1.
        if (url == null) {
            if (listener != null) {
                listener.onError(-1, 0);
            }
            return;
        }
        // Only a prepared player with the same URL resumes from its position; anything else
        // reloads from the start.
        if (prepared && url.equals(this.url)) {
            start();
        } else {
            load(url, true);
        }
    }

    private void load(String url, boolean playWhenPrepared) {
        // Builds a player lazily, including after release.
        if (mediaPlayer == null) {
            init();
        }
        this.url = url;
        this.playWhenPrepared = playWhenPrepared;
        // Cleared before reset so isPlaying, stop and seekTo ignore the player until the new
        // source is prepared.
        prepared = false;
        try {
            // reset returns a used player to its idle state, the only state in which setDataSource
            // is allowed.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void start() {
        mediaPlayer.start();
        if (listener != null) {
            listener.onPlay();
        }
        // Removing before posting keeps repeated starts from running two progress loops at once.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressTask);
            if (listener != null) {
                listener.onPause();
            }
        }
    }

    public void stop() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.stop();
            // A stopped MediaPlayer needs preparing again, so clearing the flag makes the next
            // play reload.
            prepared = false;
            handler.removeCallbacks(progressTask);
            if (listener != null) {
                listener.onStop();
            }
        }
    }

    /**
     * @param percent 跳到总时长的百分之几
     */
    public void seekTo(int percent) {
        if (mediaPlayer != null && prepared) {
            // Converts a percentage into milliseconds: with a duration of 200000 ms and percent 25
            // the target is 50000.
            mediaPlayer.seekTo(mediaPlayer.getDuration() * percent / 100);
        }
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulled so the next load builds a fresh player.
            mediaPlayer = null;
        }
        prepared = false;
        if (listener != null) {
            listener.onRelease();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (listener != null) {
            listener.onPrepared(mp);
        }
        // Playback starts only when play requested it; prepare alone only reports readiness.
        if (playWhenPrepared) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTask);
        if (listener != null) {
            listener.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        handler.removeCallbacks(progressTask);
        if (listener != null) {
            listener.onError(what, extra);
        }
        // Returning true tells MediaPlayer the error is handled, so onCompletion is not called
        // after it.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBuffering(percent);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (listener != null) {
            listener.onSeekComplete(mp.getCurrentPosition(), mp.getDuration());
        }
    }
}
