/*
 * Records a spoken clip to a fixed WAV path, converts it to text with the speech recognizer, and
 * hands the file path and text to DocMusicListenActivity. Each tap on the start button goes
 * through RecordController, which is the status listener for both the recorder and the recognizer.
 * The activity reads its status (0 idle, 1 recording) and its cancelled flag to decide whether to
 * confirm an exit, whether to open the statement page, and whether to ignore late callbacks.
 * Stopping a recording starts a 40-second timeout in timeoutHandler, and any recognition callback
 * clears it. If the timeout fires first, the UI resets and recognition is cancelled.
 */
package com.ts.zlzs.ui.doctormusic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.utils.PermissionUtils;
import com.ts.zlzs.utils.speech.IatInitListener;
import com.ts.zlzs.utils.speech.RecognizeListener;
import com.ts.zlzs.utils.speech.SpeechRecognizer;
import com.ts.zlzs.utils.audio.AudioRecordBase;
import com.ts.zlzs.utils.audio.AudioRecorder;
import com.ts.zlzs.views.DialogHelper;

import java.io.File;
import java.util.Locale;

public class DocMusicRecordActivity extends BaseActivity {

	private TextView timeView, startView, cancelView;
	private RecordController recordController;

	/**
	 * Every recording uses the same path, Audio/myIat.wav under this directory, built by
	 * getRecordFilePath; the recognizer and the listen screen read it from there.
	 */
	private final String recordDir = Environment.getExternalStorageDirectory() + "/jky/zlzs/", recordFileName = "myIat.wav";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_docmusic_record_layout);
		setViews();
		// This creates recordController, which exitWithAnimation and handleTitleClick use without
		// a null check.
		initRecognizer();
	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void setTitleViews() {
		titleText.setText("录制音频");
		titleRightIcon.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {
		timeView = findViewById(R.id.act_docmusic_record_tv_time);
		startView = findViewById(R.id.act_docmusic_record_tv_start);
		cancelView = findViewById(R.id.act_docmusic_record_tv_cancel);

		findViewById(R.id.act_docmusic_record_tv_statement).setOnClickListener(this);
		startView.setOnClickListener(this);
		cancelView.setOnClickListener(this);

		timeView.setText(formatTime(0));

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void initRecognizer() {
		SpeechRecognizer.getInstance().init(this, new IatInitListener() {

			@Override
			public void onIatInitSuccess() {
				Logger.d("讯飞识别初始化成功");
			}

			@Override
			public void onIatInitError(int errCode, String errMsg) {
				Logger.e("讯飞识别初始化失败");
			}
		});
		recordController = new RecordController();
	}

	@Override
	protected void exitWithAnimation() {
		// While recording (status 1), exiting needs confirmation in a dialog. Its OK button
		// arrives in handleTitleClick as dialog_prompt_btn_ok and calls the superclass exit
		// directly, which skips this check.
		if (recordController.getStatus() == 1) {
			DialogHelper.showDialog(this, "正在录制杏林之声，确定退出吗？", "确定", "取消", this);
		} else {
			super.exitWithAnimation();
		}
	}

	@Override
	protected void handleTitleClick(int v) {
		if (v == R.id.title_iv_left) {// 返回键
			exitWithAnimation();
		} else if (v == R.id.act_docmusic_record_tv_statement) {// 录制须知
			if(recordController.getStatus() == 1) {
				showShortToast("正在录制中，请停止录制后查看");
			} else{
				ActivityNavigator.toAPPWeb(this, "https://m.docportal.example/radio/state.html", null);
			}
		} else if (v == R.id.act_docmusic_record_tv_start) {// 开始录制
			// Sends a pause request on the same local action that DocMusicThematicListActivity
			// listens on, so any player that reacts to action_pause stops before recording starts.
			Intent intent = new Intent("intent_action_voice_play_changed");
			intent.putExtra("action", "action_pause");
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
			// The toggle runs only in the permission callback. The same button starts or stops,
			// depending on the recordController status.
			PermissionUtils.hiPermissionRecordAudio(this, "录制功能", new PermissionUtils.PermissionCallback() {
				@Override
				public void callback() {
					recordController.toggleRecording();
				}
			});
		} else if (v == R.id.act_docmusic_record_tv_cancel) {// 取消录制
			// Cancel stops the recorder and the timer and cancels recognition. It also sets
			// cancelled, so recorder or recognizer callbacks that arrive afterwards change
			// nothing.
			recordController.cancel();
			resetRecordingUi();
		} else if (v == R.id.dialog_prompt_btn_ok) {
			super.exitWithAnimation();
		}
	}

	private String formatTime(int seconds) {
		// Minutes and seconds, each padded to two digits: 125 gives "02:05". Minutes are not
		// capped, so 6000 gives "100:00".
		return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Exceptions from cancel are only printed, so teardown still goes on to clear the
			// keep-screen-on flag.
			if(recordController != null) {
				recordController.cancel();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void resetRecordingUi() {
		timeView.setText(formatTime(0));
		startView.setText("点击录制");
		startView.setBackgroundResource(R.drawable.shape_round_blue_4f8bc6);
		cancelView.setVisibility(View.GONE);
	}

	private void showCompleteState() {
		startView.setText("完成录制");
		startView.setBackgroundResource(R.drawable.shape_round_orange_ff6600);
		cancelView.setVisibility(View.VISIBLE);
	}

	private void showRecordFailed() {
		resetRecordingUi();
		showShortToast("录音失败，请开启录音权限后重试");
	}

	/**
	 * Also dismisses the loading view opened by showConverting. It is reached from an error with
	 * an empty response and from the timeout handler.
	 */
	private void showConvertFailed() {
		resetRecordingUi();
		showShortToast("转换失败，您没有说话或网络加载较慢");
		dismissLoading();
	}

	private void showConverting() {
		showShortToast("正在转换为文字，请稍候...");
		showLoading();
	}

	private void showRecognizedText(String result) {

	}

	/**
	 * There is no separate converting state. After a stop, status is already idle while
	 * recognition is still running.
	 */
	private class RecordController extends AudioRecordBase implements RecognizeListener {

		final int idleState = 0;

		private int status = idleState;
		private int elapsedSeconds = 0;
		@SuppressLint("HandlerLeak")
		private Handler timerHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch(msg.what) {
					case 0:// 计时

						timeView.setText(formatTime(elapsedSeconds));
						elapsedSeconds++;
						this.sendEmptyMessageDelayed(0, 1000);
						break;
					default:
						break;
				}
			}
		};
		private AudioRecorder audioRecorder;
		private AudioRecorder.RecordConfig recordConfig;
		/**
		 * cancel and the timeout handler set cancelled, and startRecording clears it. The error,
		 * stop and recognition callbacks check it before doing anything.
		 */
		boolean cancelled, timerStopped;

		RecordController() {
			AudioRecorder.init(application);
			audioRecorder = AudioRecorder.getInstance();
			recordConfig = new AudioRecorder.RecordConfig(1, 16000, 16, 2);
			timerStopped = false;
		}

		void toggleRecording() {
			if(status == idleState) {
				startRecording();
				// status becomes 1 as soon as start() returns, without waiting for
				// onStartRecording.
				status = 1;
			} else if(status == 1) {
				// Because elapsedSeconds is one ahead of the display, it only exceeds 30 after
				// 00:30 has been shown. An earlier tap shows a toast and recording continues.
				if(elapsedSeconds <= 30) {
					showShortToast("录制时间未超过30秒，请继续录制");
					return;
				}
				stopRecording();
				showConverting();
				status = idleState;
				// Recognition itself starts later, in onStopRecording. This 40000 ms message
				// triggers timeoutHandler unless a recognition callback removes it first.
				timeoutHandler.sendEmptyMessageDelayed(0, 40000);
			}
		}

		public int getStatus() {
			return status;
		}

		private void startRecording() {
			cancelled = false;
			audioRecorder.setRecordFilePath(getRecordFilePath());
			audioRecorder.setRecordConfig(recordConfig).setMaxRecordTime(10 * 60 * 1000).setVolumeInterval(200);
			audioRecorder.setStatusListener(this);
			audioRecorder.start();
		}

		private void stopRecording() {
			audioRecorder.stop();
			resetTimer();
		}

		public void cancel() {
			cancelled = true;
			status = idleState;
			audioRecorder.stop();
			resetTimer();
			SpeechRecognizer.getInstance().cancelRecognize();
			try{
				deleteRecordFile();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		private void deleteRecordFile() {
			File myDir = new File(recordDir, "Audio");
			if(!myDir.exists()) {
				myDir.mkdirs();
			}
			File recordFile = new File(myDir, recordFileName);
			if(!recordFile.exists() && recordFile.isFile()) {
				recordFile.delete();
			}
		}

		private void resetTimer() {
			// Removing pending tick messages ends the timer loop. Resetting elapsedSeconds makes
			// the next recording count from 00:00.
			timerHandler.removeMessages(0);
			timerStopped = true;
			elapsedSeconds = 0;
		}

		@Override
		public void onStartRecording() {// 开始录制
			showCompleteState();
			// The one-second tick loop starts only once the recorder reports that it is running.
			timerHandler.sendEmptyMessage(0);
		}

		@Override
		public void onRecordData(short[] data, int length) {

		}

		@Override
		public void onVoiceVolume(int volume) {

		}

		@Override
		public void onRecordError(int code, String errorMsg) {// 录音失败
			// Errors that arrive after a cancel are ignored. Otherwise the take is abandoned:
			// status goes idle, the timer resets and the start UI returns.
			if(!cancelled) {
				status = idleState;
				resetTimer();
				showRecordFailed();
			}
		}

		@Override
		public void onFileSaveFailed(String error) {

		}

		@Override
		public void onFileSaveSuccess(String wavPath) {

		}

		@Override
		public void onStopRecording() {// 停止录制
			if(!cancelled) {
				// Recognizes the saved file in segments with punctuation enabled. Results come
				// back to this controller's onFileRecognized and onFileRecognizeError.
				SpeechRecognizer.getInstance().setPunctuationEnable(true).startFileSegmentRecognize(new File(getRecordFilePath()), 58, this);
			}
		}

		@Override
		public void onFileRecognized(String result, boolean isLast) {
			if(!cancelled) {
				// Every segment callback clears the timeout, but only the final one (isLast)
				// changes the UI. An empty final result is reported as no voice detected.
				timeoutHandler.removeMessages(0);
				if(isLast) {
					if(TextUtils.isEmpty(result)) {
						showShortToast("您的声音太小或未检测到语音输入");
						dismissLoading();
						resetRecordingUi();
					} else {
						showRecognizedText(result);
						final String recordText = result;
						// After 500 ms this opens the listen screen with the file path and text
						// under request code 0, so onActivityResult can close this screen on
						// RESULT_OK. The UI reset follows 500 ms later, behind the new screen.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								dismissLoading();
								Intent intent = new Intent(getApplicationContext(), DocMusicListenActivity.class);
								intent.putExtra("audio_file", getRecordFilePath());
								intent.putExtra("audio_text", recordText);
								startActivityForResult(intent, 0);
							}
						}, 500);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								resetRecordingUi();
							}
						}, 1000);
					}
				}
			}
		}

		@Override
		public void onFileRecognizeError(String response, int code, boolean isLast) {
			if(!cancelled) {
				timeoutHandler.removeMessages(0);
				if(isLast) {
					// An error with an empty response is shown as a conversion failure. Otherwise
					// the response is passed to showRecognizedText.
					if(TextUtils.isEmpty(response)) {
						showConvertFailed();
					} else {
						showRecognizedText(response);
					}
				}
			}
		}

		private String getRecordFilePath() {
			// Creates the Audio directory on demand, so the path handed to the recorder and
			// recognizer has an existing parent.
			File myDir = new File(recordDir, "Audio");
			if(!myDir.exists()) {
				myDir.mkdirs();
			}
			File recordFile = new File(myDir, recordFileName);
			return recordFile.getAbsolutePath();
		}
	}

	/** 识别超时后恢复界面并取消识别 */
	@SuppressLint("HandlerLeak")
	Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Does nothing once the activity is finishing. Otherwise it reports the conversion as
			// failed and sets cancelled, so a late result cannot open the listen screen, then
			// cancels recognition.
			if(isFinishing()) {
				return;
			}
			showConvertFailed();
			recordController.cancelled = true;
			SpeechRecognizer.getInstance().cancelRecognize();
		}
	};
	
	/** 从DocMusicListenActivity返回结果 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from the listen screen (request 0) closes this recording screen as well.
		if(requestCode == 0 && resultCode == Activity.RESULT_OK) {
			finish();
		}
	}
}
