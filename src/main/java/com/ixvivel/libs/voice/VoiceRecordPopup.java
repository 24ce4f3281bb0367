/*
 * Drives a press-to-record voice popup: touch-down vibrates, shows a centred popup with a progress
 * bar, and 100 ms later starts the VoiceRecorder and polls its level every 100 ms to swap the
 * amplitude icon. Touch-up is expected to call startStopRecorderHandler, which reads the
 * recorder's stop code 300 ms later. That code decides whether the popup is dismissed, shows a
 * brief too-short notice, or is dismissed with the file path and duration handed to SendCallback.
 * All posted work runs on the thread that built this object, and releaseResource cancels it before
 * dropping references.
 */
package com.ixvivel.libs.voice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.ts.zlzs.R;
import com.ixvivel.libs.util.ToastUtil;

public class VoiceRecordPopup {

	/**
	 * These view fields are rebound each time showPopupWindow inflates a new layout, so they refer
	 * to the popup most recently shown.
	 */
	ImageView amplitudeImage = null;
	LinearLayout amplitudeLayout = null;
	LinearLayout tooShortLayout = null;
	LinearLayout cancelLayout = null;
	ProgressBar progressBar = null;
	PopupWindow popupWindow = null;
	View popupView = null;
	VoiceRecorder recorder = null;
	VoicePlayer player = null;
	Vibrator vibrator = null;
	Context context = null;
	/**
	 * userId and recordFileId are passed to startRecorder to build the output path, and
	 * recordFileId is replaced on each touch-down.
	 */
	String userId;
	String recordFileId;

	private SendCallback sendCallback;

	/**
	 * context must be an Activity, because setupRecorder and showPopupWindow cast it and any other
	 * Context type throws ClassCastException; constructing also creates the recorder, which starts
	 * listening to call state at once.
	 */
	public VoiceRecordPopup(Context context, String uid, SendCallback sendCallback, RecordTimeoutListener timeoutListener) {
		super();
		this.context = context;
		this.sendCallback = sendCallback;
		userId = uid;
		setupRecorder(timeoutListener);
	}

	private void setupRecorder(RecordTimeoutListener timeoutListener) {
		recorder = new VoiceRecorder(context, timeoutListener);
		player = new VoicePlayer();
		vibrator = (Vibrator) ((Activity) context).getApplication().getSystemService(Context.VIBRATOR_SERVICE);
	}

	public VoicePlayer getRecorderPlayer() {
		return player;
	}

	/**
	 * Sets the flag the recorder reads at stop time; a recording of at least one second is then
	 * deleted and reported as -7 instead of being sent.
	 */
	public void setCancleRecorder(boolean isCancle) {
		recorder.setCancleRecorder(isCancle);
	}

	/**
	 * The actual start is deferred 100 ms through startRunnable, while the popup first shows its
	 * progress state.
	 */
	public void doTouchActionDown(String rFileId) {
		recordFileId = rFileId;
		vibrator.vibrate(40L);
		showPopupWindow();
		startHandler.postDelayed(startRunnable, 100L);
	}

	/**
	 * Maps the stop code to the UI: -1 shows the too-short layout and dismisses after 600 ms, -2
	 * to -4 toast then dismiss, -5 to -7 dismiss silently, and 1 dismisses and sends; codes
	 * outside these leave the popup showing.
	 */
	private void handleRecordStopResult() {

		switch (recorder.stopRecorderResult()) {
		case -7: {
			popupWindow.dismiss();
			break;
		}
		case -6:
		case -5:
			popupWindow.dismiss();
			break;
		case -4:
			ToastUtil.showToastShort(context, "内存卡空间不足");
			popupWindow.dismiss();
			break;
		case -3:
			ToastUtil.showToastShort(context, "请检测内存卡");
			popupWindow.dismiss();
			break;
		case -2:
			ToastUtil.showToastShort(context, "录音失败，请重试");
			popupWindow.dismiss();
			break;
		case -1: {
			setPopWindowTooShortLayoutVisible();
			dismissHandler.postDelayed(dismissRunnable, 600L);
			break;
		}
		case 1:
			popupWindow.dismiss();
			sendRecordToNet();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs handleRecordStopResult 300 ms later through stopRunnable; releaseResource removes it if
	 * it is still pending.
	 */
	public void startStopRecorderHandler() {
		stopHandler.postDelayed(stopRunnable, 300L);
	}

	private void sendRecordToNet() {
		sendCallback.onSendToNet(recorder.getCurrentRecorderFilePath(), recorder.getCurrentRecorderFileLengthTime());
	}

	/**
	 * Hands userId, the given id and the id saved at touch-down to
	 * VoiceFileUtils.renameRecorderFileById.
	 */
	public void handleUploadRecorderResult(String recorderId) {
		VoiceFileUtils.renameRecorderFileById(userId, recorderId, recordFileId);
	}

	/**
	 * Any popup still showing is dismissed first, then a fresh layout is shown centred as a square
	 * whose sides are half the screen width; a 1080-pixel-wide display gives a 540 by 540 popup.
	 */
	@SuppressLint("InflateParams")
	private void showPopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		popupView = LayoutInflater.from(context).inflate(R.layout.view_voice_popwindow_recorder_layout, null);

		amplitudeImage = (ImageView) popupView.findViewById(R.id.view_voice_popwindow_voice_amplitude);
		amplitudeLayout = (LinearLayout) popupView.findViewById(R.id.view_voice_popwindow_voice_amplitude_layout);
		progressBar = (ProgressBar) popupView.findViewById(R.id.view_voice_popwindow_progressbar);
		tooShortLayout = (LinearLayout) popupView.findViewById(R.id.view_voice_popwindow_voice_too_sort_layout);
		cancelLayout = (LinearLayout) popupView.findViewById(R.id.view_voice_popwindow_voice_cancle_layout);
		setPopWindowProgressBarVisible();

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int popupWidth = dm.widthPixels / 2, popupHeight = dm.widthPixels / 2;
		popupWindow = new PopupWindow(popupView, popupWidth, popupHeight);
		popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Each of these four setters shows exactly one of the four child views and hides the other
	 * three.
	 */
	private void setPopWindowProgressBarVisible() {
		progressBar.setVisibility(View.VISIBLE);
		amplitudeLayout.setVisibility(View.GONE);
		tooShortLayout.setVisibility(View.GONE);
		cancelLayout.setVisibility(View.GONE);
	}

	/**
	 * Returns the View visibility constant, which is VISIBLE from touch-down until startRunnable
	 * runs, so callers can tell whether recording has begun.
	 */
	public int getPopWindowProgressBarVisible() {
		return progressBar.getVisibility();
	}

	public void setPopWindowAmplituleLayoutVisible() {
		progressBar.setVisibility(View.GONE);
		amplitudeLayout.setVisibility(View.VISIBLE);
		tooShortLayout.setVisibility(View.GONE);
		cancelLayout.setVisibility(View.GONE);
	}

	private void setPopWindowTooShortLayoutVisible() {
		progressBar.setVisibility(View.GONE);
		amplitudeLayout.setVisibility(View.GONE);
		tooShortLayout.setVisibility(View.VISIBLE);
		cancelLayout.setVisibility(View.GONE);
	}

	public void setPopWindowCancleLayoutVisible() {
		progressBar.setVisibility(View.GONE);
		amplitudeLayout.setVisibility(View.GONE);
		tooShortLayout.setVisibility(View.GONE);
		cancelLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Maps the 0 to 11 level from getRecorderAmplitude onto seven icons, two levels per icon
	 * except 0 and 11; level 6, for example, selects ic_voice_amp4, and other values leave the
	 * icon unchanged.
	 */
	private void updateAmplitudeIcon(int amplitup) {
		switch (amplitup) {
		case 0:
			amplitudeImage.setBackgroundResource(R.drawable.ic_voice_amp1);
			break;
		case 1:
		case 2:
			amplitudeImage.setBackgroundResource(R.drawable.ic_voice_amp2);
			break;
		case 3:
		case 4:
			amplitudeImage.setBackgroundResource(R.drawable.ic_voice_amp3);
			break;
		case 5:
		case 6:
			amplitudeImage.setBackgroundResource(R.drawable.ic_voice_amp4);
			break;
		case 7:
		case 8:
			amplitudeImage.setBackgroundResource(R.drawable.ic_voice_amp5);
			break;
		case 9:
		case 10:
			amplitudeImage.setBackgroundResource(R.drawable.ic_voice_amp6);
			break;
		case 11:
	amplitudeImage.setBackgroundResource(R.drawable.ic_voice_amp7);
			break;
		default:
			break;
		}
	}

	Handler dismissHandler = new Handler();
	Runnable dismissRunnable = new Runnable() {

		@Override
		public void run() {
			popupWindow.dismiss();
		}
	};

	Handler amplitudeHandler = new Handler();
	/**
	 * Re-posts itself every 100 ms only while the recorder reports recording, so polling ends on
	 * its own once recording stops.
	 */
	Runnable amplitudeRunnable = new Runnable() {

		@Override
		public void run() {
			if (recorder.getMeidaRecorderState()) {
				updateAmplitudeIcon(recorder.getRecorderAmplitude());
				amplitudeHandler.postDelayed(amplitudeRunnable, 100L);
			}
		}
	};

	Handler startHandler = new Handler();
	Runnable startRunnable = new Runnable() {

		// If startRecorder does not begin recording, the first amplitude poll finds it idle and
		// does not re-post.
		@Override
		public void run() {
			recorder.startRecorder(userId, recordFileId);
			amplitudeHandler.postDelayed(amplitudeRunnable, 100L);
			setPopWindowAmplituleLayoutVisible();
		}
	};

	Handler stopHandler = new Handler();

	Runnable stopRunnable = new Runnable() {

		@Override
		public void run() {
			handleRecordStopResult();
		}
	};

	/**
	 * Pending runnables are removed first because each dereferences recorder or popupWindow, which
	 * are nulled below and would throw if a post ran afterwards.
	 */
	public void releaseResource() {
		dismissHandler.removeCallbacks(dismissRunnable);
		amplitudeHandler.removeCallbacks(amplitudeRunnable);
		startHandler.removeCallbacks(startRunnable);
		stopHandler.removeCallbacks(stopRunnable);

		if (recorder != null) {
			recorder.releaseRecorder();
			recorder.stopListenPhoneState();
		}

		if (player != null) {
			player.releasePlayer();
		}

		amplitudeImage = null;
		amplitudeLayout = null;
		tooShortLayout = null;
		progressBar = null;
		popupWindow = null;
		popupView = null;
		recorder = null;
		player = null;
		vibrator = null;
		context = null;
	}

	/**
	 * Receives the finished file's path and its duration in milliseconds, only for recordings that
	 * stopped with code 1.
	 */
	public interface SendCallback {

		void onSendToNet(String recordFilePath, long recordDuration);
	}
}
