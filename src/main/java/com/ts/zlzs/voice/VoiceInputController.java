/*
 * Wraps the shared SpeechRecognizer for hold-to-talk input. A listening flag makes stop and cancel
 * act only while a recording started here is running. Init errors reported by the recognizer are
 * stored and make start fail through the callback. After release the callback is null, so start
 * does nothing.
 */
package com.ts.zlzs.voice;

import android.content.Context;

import com.ts.zlzs.utils.speech.IatInitListener;
import com.ts.zlzs.utils.speech.SpeechRecognizer;

/**
 * 按住说话的语音输入：start开始录音识别，stop结束录音等结果，cancel放弃，release页面销毁时释放。
 * 结果经RecognizerCallback发给页面。
 */
public class VoiceInputController {

	private RecognizerCallback callback;
	/**
	 * Null until the recognizer reports an init error, and cleared by a later success; start
	 * checks only what has been reported so far.
	 */
	private String initError;
	private boolean listening;

	public VoiceInputController(Context context, RecognizerCallback callback) {
		this.callback = callback;
		SpeechRecognizer.getInstance().init(context, new IatInitListener() {
			@Override
			public void onIatInitSuccess() {
				initError = null;
			}

			@Override
			public void onIatInitError(int errorCode, String errorMessage) {
				initError = errorMessage;
			}
		});
	}

	public void start() {
		if (callback == null) {
			return;
		}
		if (initError != null) {
			callback.onStartFailed(initError);
			return;
		}
		listening = true;
		SpeechRecognizer.getInstance().startRecord(callback);
	}

	public void stop() {
		if (listening) {
			listening = false;
			SpeechRecognizer.getInstance().stopRecord();
		}
	}

	public void cancel() {
		if (listening) {
			listening = false;
			SpeechRecognizer.getInstance().cancelRecognize();
			// Only cancel notifies the page; stop leaves the result to arrive through the callback
			// given to startRecord.
			callback.onCancel();
		}
	}

	public void release() {
		if (listening) {
			cancel();
		} else {
			// Even when not listening, this cancels any recognition still held by the shared
			// recognizer.
			SpeechRecognizer.getInstance().cancelRecognize();
		}
		callback = null;
	}
}
