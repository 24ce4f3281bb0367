/*
 * Records microphone audio to an AMR narrow-band file and reports each outcome as an integer state
 * code that VoiceRecordPopup turns into UI. startRecorder checks storage, prepares and starts
 * MediaRecorder and begins a per-second timer. stopRecorderResult then stops it, measures the
 * duration and picks the final code. A call-state listener registered in the constructor cancels
 * recording when the phone leaves the idle state, and stopListenPhoneState must be called to
 * unregister it.
 */
package com.ixvivel.libs.voice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.ixvivel.libs.util.ToastUtil;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder implements MediaRecorder.OnErrorListener {

	private String recorderFilePath = null;
	long recordStartTime = 0l;
	long recordStopTime = 0l;
	public long recordDuration = 0l;
	/**
	 * Last outcome: 1 ready or success, -1 shorter than one second, -2 MediaRecorder failure, -5
	 * interrupted by a call, -6 start while already recording, -7 cancelled; any other value comes
	 * from VoiceFileUtils.checkAvailableSpaceOnDisk.
	 */
	int recorderState = 1;
	MediaRecorder mediaRecorder = null;
	Context context = null;
	boolean isRecording = false;
	boolean isCancelled = false;
	/**
	 * Set false just before mediaRecorder.start and back to true by releaseRecorder; the timer
	 * stops ticking once it is true.
	 */
	private boolean isIdle = true;

	private RecordTimeoutListener timeoutListener;

	// 监听电话状态，如果正在录音的时候来电话了，就取消录音
	private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// -5 is set on every non-idle call state, even when nothing was recording; the next
			// startRecorder overwrites it.
			if (state != TelephonyManager.CALL_STATE_IDLE) {
				cancelRecording();
				recorderState = -5; // 没完成录音
			}
		}
	};

	public VoiceRecorder(Context context, RecordTimeoutListener timeoutListener) {
		super();
		this.context = context;
		listenPhoneState(context);
		this.timeoutListener = timeoutListener;
	}

	private void listenPhoneState(Context context) {
		TelephonyManager telephonymanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		telephonymanager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	public void stopListenPhoneState() {
		TelephonyManager telephonymanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		telephonymanager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * The outcome lands in recorderState rather than a return value; on every failure path
	 * isRecording stays false, so stopRecorderResult just reports that stored code.
	 */
	public void startRecorder(String uid, String recorderId) {

		if (isRecording) {
			recorderState = -6; // 当前未完成录音
			return;
		} // 存储状态改变或者无存储卡则不录音
		else {
			// Any code other than 1 is kept as the state and ends the attempt before a
			// MediaRecorder is created.
			int stateCode = VoiceFileUtils.checkAvailableSpaceOnDisk();
			recorderState = stateCode;
			if (stateCode == 1) {
			} else {
				return;
			}
		}

		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		recorderFilePath = VoiceFileUtils.getRecorderFilePath(uid, recorderId);
		mediaRecorder.setOutputFile(recorderFilePath);

		try {
			mediaRecorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			recorderState = -2;
			releaseRecorder();

			return;
		} catch (IOException e) {
			e.printStackTrace();
			recorderState = -2;
			releaseRecorder();

			return;
		}

		try {
			isIdle = false;
			mediaRecorder.start();
			isRecording = true;
			recordStartTime = System.currentTimeMillis();
			// Message what 0 starts the elapsed-seconds count handled by timerHandler.
			timerHandler.sendEmptyMessage(0);
		} catch (RuntimeException e) {
			recorderState = -2;
			releaseRecorder();
			deleteRecordFile();
		}
	}

	/**
	 * The duration check runs before the cancel flag, so a cancelled 800 ms recording reports -1;
	 * one stopped 2500 ms after start reports 1 unless cancelled, in which case it is -7.
	 */
	public int stopRecorderResult() {
		if (!isRecording) {
			return recorderState;
		}

		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
				isRecording = false;
				recordStopTime = System.currentTimeMillis();
				recordDuration = (recordStopTime - recordStartTime);

				if (recordDuration < 1000) {
					deleteRecordFile();
					recorderState = -1;
				} else if (isCancelled) {
					deleteRecordFile();
					recorderState = -7; // 录音完成取消本次录音
				} else {

					recorderState = 1;

				}
				releaseRecorder();

			} catch (RuntimeException e) {
				isRecording = false;
				releaseRecorder();
				recorderState = -2;
				deleteRecordFile();
			}
		}
		return recorderState;
	}

	/**
	 * Stops and deletes the file; both branches end with isRecording false and the recorder
	 * released.
	 */
	private void cancelRecording() {
		if (!isRecording || mediaRecorder == null) {
			return;
		} else {
			try {
				mediaRecorder.stop();
				deleteRecordFile();
			} catch (RuntimeException e) {
				isRecording = false;
				releaseRecorder();
				deleteRecordFile();
				return;
			}
			isRecording = false;
			releaseRecorder();
		}
	}

	/**
	 * Relies on recorderFilePath having been set by startRecorder.
	 */
	private void deleteRecordFile() {
		File file = new File(recorderFilePath);
		if (file.exists()) {
			file.delete();
		}
	}

	public void setCancleRecorder(boolean isCancelled) {
		this.isCancelled = isCancelled;
	}

	// 每秒计时一次，最后10秒提示剩余时间，到60秒时通知超时
	@SuppressLint("HandlerLeak")
	private Handler timerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// msg.what is elapsed seconds: 0 to 49 re-post silently, 50 to 58 toast the remaining
			// 9 to 1 and re-post, and 59 calls onRecordTimeout and posts nothing more.
			if (!isIdle) {
				int time = msg.what;

				if (59 - time < 10) {
					if (59 - time == 0) {
						timeoutListener.onRecordTimeout();
					} else if (59 - time > 0) {
						ToastUtil.showToastShort(context, "录音时间还剩" + (59 - time) + "秒");
						timerHandler.sendEmptyMessageDelayed(time + 1, 1000l);
					}
				} else {
					timerHandler.sendEmptyMessageDelayed(time + 1, 1000l);
				}
			}
		}
	};

	public String getCurrentRecorderFilePath() {
		return recorderFilePath;
	}

	public long getCurrentRecorderFileLengthTime() {
		return recordDuration;
	}

	/**
	 * getMaxAmplitude gives the peak since its previous call, 0 to 32767, scaled to 0 to 11
	 * rounding up; 16384 gives 5.5, so 6. The result is 0 when not recording.
	 */
	public int getRecorderAmplitude() {
		int amp = 0;
		if (mediaRecorder != null) {
			int scaledAmp = 11 * mediaRecorder.getMaxAmplitude();
			if (isRecording) {
				amp = (int) Math.ceil(scaledAmp / 32768.0); // 软件实现音量条
			}
		}
		return amp;
	}

	public boolean getMeidaRecorderState() {
		return isRecording;
	}

	@Override
	public void onError(MediaRecorder mediaRecorder, int error, int extra) {
		releaseRecorder();
		showToast("Unknow something wrong!");
	}

	/**
	 * Can be called repeatedly; once mediaRecorder is null it only resets isIdle, which also halts
	 * the timer.
	 */
	public void releaseRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		isIdle = true;
	}

	private void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
