/*
 * Turns each recognizer event into a message with a fixed what code and sends it to the given
 * handler. Only the final recognized text is passed on, while errors reuse the result code with
 * arg1 set to 1.
 */
package com.ts.zlzs.voice;

import android.os.Handler;
import android.os.Message;

import com.ts.zlzs.utils.speech.RecognizeCallback;

/**
 * 把语音识别的回调转成发给页面Handler的消息：
 * 3 开始录音，4 开始显示音量，1010 音量（arg1），5 说话结束、识别中，
 * 6 识别结束（arg1为0时obj为识别出的文字；否则arg2为错误码，obj为错误信息），
 * 11 识别被取消，12 识别无法开始（obj为原因）。
 */
public class RecognizerCallback implements RecognizeCallback {

	private Handler handler;

	public RecognizerCallback(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onBeginOfRecord() {
		// Recording start sends two messages, 3 then 4.
		send(3, 0, 0, null);
		send(4, 0, 0, null);
	}

	@Override
	public void onSpeechFinish() {
		send(5, 0, 0, null);
	}

	@Override
	public void onRecordVolumeChanged(int volume, byte[] data) {
		send(1010, volume, 0, null);
	}

	@Override
	public void onRecognizeResult(String text, boolean isLast) {
		// Partial results are dropped; only the last one is sent.
		if (isLast) {
			send(6, 0, 0, text);
		}
	}

	@Override
	public void onRecognizeTransResult(String srcText, String dstText, boolean isLast) {
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		// arg1 = 1 tells the page this result message carries an error.
		send(6, 1, errorCode, errorMessage);
	}

	/** 识别被取消 */
	void onCancel() {
		send(11, 0, 0, null);
	}

	/** 识别无法开始 */
	void onStartFailed(String reason) {
		send(12, 0, 0, reason);
	}

	private void send(int what, int arg1, int arg2, Object obj) {
		if (handler != null) {
			// Message.obtain sets the handler as target, and sendToTarget queues the message on
			// that handler's thread. With no handler, nothing is sent.
			Message.obtain(handler, what, arg1, arg2, obj).sendToTarget();
		}
	}
}
