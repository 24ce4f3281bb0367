/*
 * Hosts two tab fragments and a play button, and drives audio playback for them through a lazily
 * created VoicePlayer. Control flows both ways over the local broadcast action
 * intent_action_voice_play_changed: incoming action_* extras command the player, and the player
 * sends status_* extras back out. Playback state is shared through app fields (currentVoiceUrl,
 * voiceList, playStatus, docMusicCache), which onDestroy clears. A submit-success broadcast
 * switches to the second tab.
 */
package com.ts.zlzs.ui.doctormusic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.ToastUtil;
import com.ts.zlzs.BaseFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.catalog.Album.Track;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.doctormusic.fragment.DocMusicIndexFragment;
import com.ts.zlzs.ui.doctormusic.fragment.DocMusicMineFragment;
import com.ts.zlzs.utils.audio.AudioPlayListener;
import com.ts.zlzs.utils.audio.AudioPlayer;
import com.ts.zlzs.views.DialogHelper;
import com.umeng.analytics.MobclickAgent;

public class DocMusicActivity extends BaseFragmentActivity{
	private FragmentManager fragmentManager;
	/**
	 * Index-aligned with fragments and tabIcons; index 0 is the index tab and index 1 is the mine
	 * tab.
	 */
	private int[] tabIds = {R.id.docmusic_tab_index,R.id.docmusic_tab_mine};
	private Fragment[] fragments;
	private ImageView[] tabIcons;
	/**
	 * Stays false until setViews has committed its first transaction, so selectTab does nothing
	 * before then.
	 */
	private boolean ready;
	
	private VoicePlayer voicePlayer;
	private String currentAudioUrl;
	
	private ImageView playButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_docmusic_layout);
		
		setViews();
		LocalBroadcastManager.getInstance(this).registerReceiver(submitSuccessReceiver, new IntentFilter("intent_action_voice_submit_success"));
		LocalBroadcastManager.getInstance(this).registerReceiver(playChangedReceiver, new IntentFilter("intent_action_voice_play_changed"));
		// Stays disabled until VoicePlayer.onPrepared reports a loaded track.
		playButton.setEnabled(false);
	}

	@Override
	protected void initVariable() {
		
	}

	@Override
	protected void setTitleViews() {
		titleLayout.setVisibility(View.VISIBLE);
		ivRight.setImageResource(R.drawable.ic_docmusic_record);
	}

	@Override
	protected void setViews() {
		fragmentManager = getSupportFragmentManager();
		fragments = new Fragment[tabIds.length];
		fragments[0] = new DocMusicIndexFragment();
		fragments[1] = new DocMusicMineFragment();
		
		tabIcons = new ImageView[tabIds.length];
		playButton = (ImageView) findViewById(R.id.docmusic_tab_iv_play);
		
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Only the second fragment is added up front, tagged "1", which matches the i+"" tag
		// selectTab would use; the first fragment is added on its first selection.
		ft.add(R.id.docmusic_flay_container, fragments[1], "1");
		
		// The loop below skips index 1, so its icon is looked up here.
		tabIcons[1] = (ImageView) findViewById(tabIds[1]);
		
		for (int i = 0; i < fragments.length; i++) {
			if(i != 1){
				tabIcons[i] = (ImageView) findViewById(tabIds[i]);
			}
			ft.hide(fragments[i]);
		}
		ft.commitAllowingStateLoss();
		ready = true;
		selectTab(tabIds[0]);
		
		findViewById(R.id.docmusic_tab_iv_play).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(null != voicePlayer){
					// Passes the last reported position and duration; with no player yet, both are
					// 0.
					ActivityNavigator.toDocMusicPlayerActivity(DocMusicActivity.this, v,voicePlayer.currentProgress,voicePlayer.duration);
				}else{
					ActivityNavigator.toDocMusicPlayerActivity(DocMusicActivity.this, v,0,0);
				}
			}
		});
	}
	
	private void updatePlayButton(){
		// Only "status_play" shows the ic_docmusic_index_play drawable; any other status, null
		// included, shows the pause drawable.
		if(TextUtils.equals("status_play", app.playStatus)){
			playButton.setImageResource(R.drawable.ic_docmusic_index_play);
		}else{
			playButton.setImageResource(R.drawable.ic_docmusic_index_pause);
		}
	}
	
	public void fragmclick(View v) {
		// Any id that is not in tabIds hides both fragments, deselects every icon and leaves the
		// title unchanged.
		selectTab(v.getId());
	}
	
	private void selectTab(int id) {
		if (ready) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			for (int i=0;i<tabIds.length;i++) {
				if (tabIds[i] == id) {
					if (!fragments[i].isAdded()) {
						try{
							// A failed add is ignored, and show() still runs for that fragment.
							ft.add(R.id.docmusic_flay_container, fragments[i],i+"");
						}catch(Exception e){}
					}
					ft.show(fragments[i]);
					tabIcons[i].setSelected(true);
				}else {
					ft.hide(fragments[i]);
					tabIcons[i].setSelected(false);
				}
			}
			ft.commitAllowingStateLoss();
			if(id == tabIds[0]){
				tvTitle.setText("爱医之声");
			}else if(id== tabIds[1]){
				tvTitle.setText("我");
			}
		}
	}
	
	@Override
	protected void goBack() {
		if(null != voicePlayer && voicePlayer.isPlaying()){
			// Passing this as the listener sends the OK button to onViewClick, which calls
			// super.goBack() directly and so skips this check.
			DialogHelper.showDialog(this, "退出页面后将不在播放爱医之声哦", "退出页面", "取消", this);
		}else{
			super.goBack();
		}
	}
	
	@Override
	protected void onViewClick(int id) {
		if(id == R.id.dialog_prompt_btn_ok){
			super.goBack();
		}else if(id == R.id.title_iv_right){
			ActivityNavigator.toDocMusicRecordActivity(this);
		}else if(id == R.id.title_iv_left){
			goBack();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each cleanup step has its own try, so a failure in one still lets the rest run.
		try{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(playChangedReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(submitSuccessReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			if(null != voicePlayer){
				voicePlayer.pause();
				voicePlayer.cancel();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Resets the shared playback state so the next visit starts with no track, list or status.
		app.currentVoiceUrl = null;
		app.voiceList.clear();
		app.playStatus = null;
		app.docMusicCache.clear();
	}
	
	private BroadcastReceiver submitSuccessReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			selectTab(tabIds[1]);
		}
	};
	
	private BroadcastReceiver playChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getStringExtra("action");
			// The player is created on the first broadcast of any kind. The status_* broadcasts
			// that VoicePlayer sends also arrive here but match no branch.
			if(null == voicePlayer){
				voicePlayer = new VoicePlayer(DocMusicActivity.this);
			}
			if("action_play".equals(action)){
				voicePlayer.playClick(app.currentVoiceUrl);
			}else if("action_pause".equals(action)){
				voicePlayer.pause();
			}else if("action_prepared".equals(action)){
				voicePlayer.prepare(app.currentVoiceUrl);
			} else if("action_previous".equals(action)){
				String previousUrl = null;
				// Finds the index of the current URL and takes the entry before it; for list
				// [a,b,c] with b playing, index 1 gives a. The first entry, or a URL not in the
				// list, leaves previousUrl null and shows a toast.
				if(null != app.voiceList){
					int index = 0;
					for(Track track:app.voiceList){
						if(track.getVoice_url().equals(app.currentVoiceUrl)){
							if(index>0){
								previousUrl = app.voiceList.get(index-1).getVoice_url();
							}
							break;
						}
						index++;
					}
					if(!TextUtils.isEmpty(previousUrl)){
						app.currentVoiceUrl = previousUrl;
						voicePlayer.playClick(previousUrl);
					}else{
						ToastUtil.showToastShort(getApplicationContext(), "没有上一首了");
					}
				}
			} else if("action_next".equals(action)){
				String nextUrl = null;
				if(null != app.voiceList){
					// If the current URL is not in the list, index ends equal to size and the
					// bounds check fails; with [a,b,c] and b playing, index 1 gives c, while c
					// playing gives 3 < 3, so a toast appears.
					int index = 0;
					for(Track track:app.voiceList){
						if(track.getVoice_url().equals(app.currentVoiceUrl)){
							break;
						}
						index++;
					}
					if(index + 1<app.voiceList.size()){
						nextUrl = app.voiceList.get(index+1).getVoice_url();
					}
					if(!TextUtils.isEmpty(nextUrl)){
						app.currentVoiceUrl = nextUrl;
						voicePlayer.playClick(nextUrl);
					}else{
						ToastUtil.showToastShort(getApplicationContext(), "没有下一首了");
					}
				}
			} else if("action_seekto".equals(action)){
				int progress = intent.getIntExtra("progress", -1);
				// The default of -1 marks a missing extra, so negative values are ignored.
				if(progress >=0){
					voicePlayer.seekTo(progress);
				}
			}
		}
	};
	
	private class VoicePlayer implements AudioPlayListener{
		Activity activity;
		AudioPlayer player;
		private long lastClickTime = 0;
		private boolean stopped = false;
		
		private int currentProgress;
		private int duration;
		
		public VoicePlayer(Activity activity){
			this.activity = activity;
			initPlayer();
		}
		
		void initPlayer(){
			player = AudioPlayer.getInstance(activity);
			player.init();
			player.setAudioPlayListener(this);
		}
		
		public void playClick(String url) {
			long currentTime = System.currentTimeMillis();
			// Any call within 500 ms of the last accepted one is dropped, including previous and
			// next from broadcasts.
			if (currentTime - lastClickTime > 500) {// 防连续点击
				lastClickTime = currentTime;
				
				if (!TextUtils.isEmpty(url)) {
					// currentAudioUrl tracks which URL the player last started. A new URL restarts
					// the player, while the same URL toggles between pause and play.
					if (!url.equals(currentAudioUrl)) {// 如果是新的音频，就重新播放
						currentAudioUrl = url;
						player.stop();
						player.init();
						player.play(url);
						app.playStatus = "status_play";
					} else {// 同一个音频，如果正在播放则暂停，暂停则播放
						if (player.isPlaying()) {
							player.pause();
							app.playStatus = "status_pause";
						} else {
							player.play(url);
							app.playStatus = "status_play";
						}
					}
					stopped = false;
					updatePlayButton();
				}
			}
		}
		
		public void prepare(String url){
			stopped = false;
			player.prepare(url);
		}
		
		public void pause() {
			player.pause();
			app.playStatus = "status_pause";
			updatePlayButton();
		}
		
		public void seekTo(int progress){
			// Converts the position into hundredths of the duration; progress 30000 with duration
			// 120000 gives 25.
			player.seekTo((int)(progress*100.f/duration));
		}
		
		public boolean isPlaying() {
			return player.isPlaying();
		}
		
		public void cancel(){
			// Setting stopped first makes onCompletion and onProgress ignore callbacks that arrive
			// after the release.
			stopped = true;
			player.release();
		}

		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			playButton.setEnabled(true);
			currentProgress = 0;
			// This duration feeds seekTo and the play-button navigation.
			duration = mediaPlayer.getDuration();
		}

		@Override
		public void onBuffering(int percent) {
		}

		@Override
		public void onSeekComplete(int currentPosition, int total) {
		}

		@Override
		public void onCompletion() {
			if(!stopped){
				Logger.i("docmusic main complete......");
				
				app.playStatus = "status_complete";
				updatePlayButton();
				
				Intent intent = new Intent("intent_action_voice_play_changed");
				intent.putExtra("action", "status_complete");
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
				
				// Re-fetches and re-inits the shared AudioPlayer so the next playClick has a fresh
				// player.
				initPlayer();
			}
		}

		@Override
		public void onError(int what, int extra) {
			// A what of -1 updates status without the failure toast.
			if(what != -1){
				ToastUtil.showToastShort(getApplicationContext(), "音频播放失败");
			}
			app.playStatus = "status_error";
			updatePlayButton();
			
			Intent intent = new Intent("intent_action_voice_play_changed");
			intent.putExtra("action", "status_error");
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
			
			player.init();
		}

		@Override
		public void onPlay() {
			MobclickAgent.onEvent(activity, "v953_docmusic_audio_play");
			
			app.playStatus = "status_play";
			
			Intent intent = new Intent("intent_action_voice_play_changed");
			intent.putExtra("action", "status_play");
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
		}

		@Override
		public void onPause() {
			app.playStatus = "status_pause";
			
			Intent intent = new Intent("intent_action_voice_play_changed");
			intent.putExtra("action", "status_pause");
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
		}

		@Override
		public void onStop() {
		}

		@Override
		public void onRelease() {
		}

		@Override
		public void onProgress(int currentPosition, int total) {
			if(!stopped){
				// Kept so a play-button click can open the player screen at the current position,
				// and broadcast with the total for listeners that show progress.
				currentProgress = currentPosition;
				
				Logger.d("VoicePlay:"+"\n"+
						"currentProgress = "+currentPosition+";duration = "+total+"\n"+
						"progress = "+(currentPosition/(total * 1.f))+"\n");
				Intent intent = new Intent("intent_action_voice_play_changed");
				intent.putExtra("action", "status_seekto");
				intent.putExtra("progress", currentPosition);
				intent.putExtra("duration", total);
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
			}
		}
		
	}

}
