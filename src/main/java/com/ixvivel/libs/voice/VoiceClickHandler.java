/*
 * Handles taps on voice message items. A tap first stops any current playback. If the tapped
 * view's tagged file is missing, it checks storage and hands the URL to a VoiceDownloadQueue;
 * otherwise it plays the file through the shared VoicePlayer. When its queue empties, the download
 * queue calls onClickAction again with the stored view, so a freshly downloaded clip then plays.
 * While a clip plays, the tag's image is hidden and its progress bar is shown; stopAnimation
 * restores both and tells the VoicePlayingListener that nothing is playing.
 */
package com.ixvivel.libs.voice;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.ToastUtil;

import java.io.File;

public class VoiceClickHandler {
	/**
	 * The view whose tag was last handled; tapping it again while it plays only stops playback.
	 */
	View currentView = null;
	VoicePlayer player = null;
	Context context = null;
	VoiceDownloadQueue downloadQueue = null;

	private ImageView amplitudeImage;
	private ProgressBar loadingBar;

	int playingViewId = 0;
	int stateCode = 0;
	int defaultBackgroundResId = 0;

	private VoicePlayingListener voicePlayingListener;

	public VoiceClickHandler(Context context, VoicePlayer player, VoicePlayingListener lis) {
		super();

		this.player = player;
		this.context = context;
		this.voicePlayingListener = lis;

		downloadQueue = new VoiceDownloadQueue(this);
	}

	public void onClickAction(View view) {

		// Any tap stops current playback, and tapping the same view again acts as a stop toggle
		// and ends here.
		if (player.isPlaying()) {
			stopAnimation();
			player.stopMediaPlayer();

			if (view == currentView) {
				return;
			}
		}
		currentView = view;

		// The tag must be a VoiceItemTag: any other type fails the cast, and a null tag fails on
		// the next line.
		VoiceItemTag tag = (VoiceItemTag) view.getTag();
		String filePath = tag.filePath;

		Logger.i("filePath = " + filePath);

		if (!new File(filePath).exists()) {

			// Code 1 means storage is mounted with at least 10 MB free; -3 and -4 each show a
			// short toast, and nothing is queued.
			int stateCode = VoiceFileUtils.checkAvailableSpaceOnDisk();
			if (stateCode == 1) {
				// The view is stored so the queue can replay this click once downloading finishes.
				downloadQueue.setOnClickView(view);
				downloadQueue.addToDownloadQueue(tag.url, filePath, tag.callback);
			} else {
				switch (stateCode) {
				case -3:
					ToastUtil.showToastShort(context, "内存卡不可用");
					break;
				case -4:
					ToastUtil.showToastShort(context, "内存卡剩余空间不足");
					break;
				default:
					break;
				}
			}
		} else {

			voicePlayingListener.onVoicePlayingChanged(tag.playingKey);

			// 第一次播放失败时再尝试一次
			if (!player.startPlayer(filePath)) {

				// Only a successful second attempt shows the loading views; a failed attempt
				// already reports completion through VoicePlayer.
				if (player.startPlayer(filePath)) {
					amplitudeImage = tag.playingImage;
					loadingBar = tag.loadingBar;
					amplitudeImage.setVisibility(View.GONE);
					loadingBar.setVisibility(View.VISIBLE);
				}
			} else {
				// Remembers this tag's views so stopAnimation later restores exactly these two.
				amplitudeImage = tag.playingImage;
				loadingBar = tag.loadingBar;
				amplitudeImage.setVisibility(View.GONE);
				loadingBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Also called by VoicePlayer on completion or failure; null tells the listener no item is
	 * playing, and views are touched only after a playback has set them.
	 */
	public void stopAnimation() {
		voicePlayingListener.onVoicePlayingChanged(null);
		if (amplitudeImage != null && loadingBar != null) {
			amplitudeImage.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		}
	}

	public void stopPlaying() {
		stopAnimation();
		if (player.isPlaying()) {
			player.stopMediaPlayer();
		}
	}

	/**
	 * Looks up playingViewId inside the current view and applies defaultBackgroundResId; both
	 * package-private fields start at 0.
	 */
	public void resetPlayViewBackGround() {
		if (currentView != null) {
			View view = currentView.findViewById(playingViewId);
			view.setBackgroundResource(defaultBackgroundResId);
		}
	}

	/**
	 * Sizes the text in ems: blank 0 to 2 gives 2, 3 to 10 gives the same number, anything else,
	 * including negatives, gives 11; for example, 7 gives 7 and 15 gives 11.
	 */
	public void setBlankWidth(TextView tv, int blank) {

		switch (blank) {
		case 0:
		case 1:
		case 2:
			tv.setEms(2);
			break;
		case 3:
			tv.setEms(3);
			break;
		case 4:
			tv.setEms(4);
			break;
		case 5:
			tv.setEms(5);
			break;

		case 6:
			tv.setEms(6);
			break;

		case 7:
			tv.setEms(7);
			break;
		case 8:
			tv.setEms(8);
			break;
		case 9:
			tv.setEms(9);
			break;
		case 10:
			tv.setEms(10);
			break;

		default:
			tv.setEms(11);
			break;
		}

	}

}
