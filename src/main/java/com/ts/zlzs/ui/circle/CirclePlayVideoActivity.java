/*
 * Plays one video full screen from the URL passed in the "video_urls" intent extra. Playback
 * starts in setViews, and the activity forwards onResume and onDestroy to the player. A playback
 * error shows a toast and closes the screen, while the finish button stops the player before
 * closing.
 */
package com.ts.zlzs.ui.circle;

import android.os.Bundle;
import android.view.View;

import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.utils.jkyplayer.VideoPlayerView;

public class CirclePlayVideoActivity extends BaseActivity implements VideoPlayerView.VideoPlayCallback {
	private String videoUrl;
	private VideoPlayerView videoPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_circle_play_video_layout);
		setViews();
	}

	@Override
	protected void initVariable() {
		// Null if the extra is absent; it is handed to the player as is.
		videoUrl = getIntent().getStringExtra("video_urls");
	}

	@Override
	protected void setTitleViews() {
		titleLeftIcon.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {
		videoPlayer = (VideoPlayerView) findViewById(R.id.circle_video_play);
		videoPlayer.setVideoPlayCallback(this);
		videoPlayer.play(videoUrl);
		findViewById(R.id.video_finish).setOnClickListener(this);
	}

	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		switch (id) {
			case R.id.video_finish:
				if(videoPlayer!=null){
					// Stops playback before finishing instead of leaving it to the onDestroy
					// forwarding.
					videoPlayer.onStop();
				}
				finish();
				break;
		}
	}

	@Override
	public void onPlayClick() { }

	@Override
	public void onCompletion() { }

	@Override
	public void onError() {
		showShortToast("视频播放失败");
		finish();
	}

	@Override
	public void onPrepared() { }

	@Override
	protected void onResume() {
		super.onResume();
		if (videoPlayer!=null){
			videoPlayer.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoPlayer!=null){
			videoPlayer.onDestroy();
		}
	}
}
