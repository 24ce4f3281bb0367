/*
 * Receives the key of the item now playing, or null when none.
 */
package com.ixvivel.libs.voice;

public interface VoicePlayingListener {
	void onVoicePlayingChanged(String id);
}
