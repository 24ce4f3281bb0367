/*
 * Callback that VoiceRecorder fires once recording reaches its time limit.
 */
package com.ixvivel.libs.voice;

public interface RecordTimeoutListener {
	void onRecordTimeout();
}
