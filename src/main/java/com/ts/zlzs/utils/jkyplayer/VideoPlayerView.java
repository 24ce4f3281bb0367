/*
 * A FrameLayout that hosts one full-size VideoView, toggles play and pause when tapped, and passes
 * prepared, completion and error events to an optional callback. The host has to forward its
 * lifecycle: onStop saves the position of a playing video, onResume seeks back to it and plays,
 * and onDestroy stops playback.
 */
package com.ts.zlzs.utils.jkyplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * 圈子中的视频播放器：播放一个地址，点击暂停/继续，准备好、播完、出错时回调
 */
public class VideoPlayerView extends FrameLayout implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private VideoView videoView;
	private VideoPlayCallback callback;
	/**
	 * -1 means there is no saved position to resume.
	 */
	private int pausedPosition = -1;

	public VideoPlayerView(Context context) {
		this(context, null);
	}

	public VideoPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		videoView = new VideoView(context);
		// The video view fills this layout and is centred.
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping toggles on the current state; the callback runs after the toggle, so it
				// sees the new state.
				if (videoView.isPlaying()) {
					videoView.pause();
				} else {
					videoView.start();
				}
				if (callback != null) {
					callback.onPlayClick();
				}
			}
		});
	}

	public void setVideoPlayCallback(VideoPlayCallback callback) {
		this.callback = callback;
	}

	public void play(String url) {
		// start can be called right away; VideoView begins once the source is prepared.
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
	}

	public void onResume() {
		// Only a position saved by onStop is resumed; resetting to -1 keeps a second onResume from
		// seeking again.
		if (pausedPosition >= 0) {
			videoView.seekTo(pausedPosition);
			videoView.start();
			pausedPosition = -1;
		}
	}

	public void onStop() {
		// A video the user had paused is not recorded, so it stays paused after onResume.
		if (videoView.isPlaying()) {
			pausedPosition = videoView.getCurrentPosition();
			videoView.pause();
		}
	}

	public void onDestroy() {
		// After this the view needs a new play(url) to show video again.
		videoView.stopPlayback();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (callback != null) {
			callback.onPrepared();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (callback != null) {
			callback.onCompletion();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (callback != null) {
			callback.onError();
		}
		// Returning true marks the error as handled, so no completion callback follows.
		return true;
	}

	public interface VideoPlayCallback {
		void onPlayClick();

		void onCompletion();

		void onError();

		void onPrepared();
	}
}
