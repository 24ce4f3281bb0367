/*
 * Value holder for one queued download: source URL and local file path, plus an extra id field
 * that VoiceDownloadQueue leaves unset.
 */
package com.ixvivel.libs.voice;

public class VoiceDownloadTask {

	private String url;
	private String uidFromid;
	private String recorderFilePath;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUid_fromid() {
		return uidFromid;
	}

	public void setUid_fromid(String uidFromid) {
		this.uidFromid = uidFromid;
	}

	public String getRecorderFilePath() {
		return recorderFilePath;
	}

	public void setRecorderFilePath(String recorderFilePath) {
		this.recorderFilePath = recorderFilePath;
	}
}
