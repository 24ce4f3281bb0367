/*
 * Wraps one MediaPlayer for playing local voice files. Every end of playback, normal or failed, is
 * reported to the VoiceClickHandler so its loading views reset. An error releases and recreates
 * the MediaPlayer so later calls still have an instance. After releasePlayer there is none, and
 * startPlayer returns false.
 */
package com.ixvivel.libs.voice;

import android.media.MediaPlayer;

import java.io.IOException;

public class VoicePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	MediaPlayer mediaPlayer = null;
	VoiceClickHandler clickHandler = null;

	public VoicePlayer() {
		super();
		inits();
	}

	public void setAdapterPlayViewHandle(VoiceClickHandler handler) {
		clickHandler = handler;
	}

	public void inits() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnCompletionListener(this);
	}

	/**
	 * Calls reset before each source so one instance can be reused; on any caught failure, or
	 * after release, it reports completion and returns false.
	 */
	public boolean startPlayer(String path) {
		boolean isPlaying = false;
		if (mediaPlayer != null) {
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
				mediaPlayer.start();
				isPlaying = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!isPlaying) {
			onCompletion(mediaPlayer);
		}
		return isPlaying;
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		// Completion is reported first, so the handler restores its views before the player is
		// replaced.
		onCompletion(mediaPlayer);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			inits();
		}
		return false;
	}

	public void releasePlayer() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}

			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public boolean isPlaying() {
		// A released player counts as not playing instead of throwing.
		return (mediaPlayer != null) ? mediaPlayer.isPlaying() : false;
	}

	public void stopMediaPlayer() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		if (clickHandler != null) {
			clickHandler.stopAnimation();
		}
	}

}
