/*
 * Per-view tag read by VoiceClickHandler: the clip URL and local path, the loading views, the
 * download callback and the playing key.
 */
package com.ixvivel.libs.voice;

import android.widget.ImageView;
import android.widget.ProgressBar;

public class VoiceItemTag {

	public VoiceDownloadQueue.DownloadCallback callback;
	public String url;
	public String filePath;

	public ImageView playingImage;
	public ProgressBar loadingBar;
	public String playingKey;

}
