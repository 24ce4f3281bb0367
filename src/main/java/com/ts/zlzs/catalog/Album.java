/*
 * Groups audio tracks under a radio album's id and name. Each track carries its stream address,
 * duration, cover and publish date as strings, plus a playing flag and a review status. These two
 * fields have no link to each other, so callers must update each one separately.
 */
package com.ts.zlzs.catalog;

import java.util.List;

/**
 * 电台专题，detail 为其下的音频
 */
public class Album {
	private String id;
	private String name;
	private List<Track> detail;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Track> getDetail() {
		return detail;
	}

	public void setDetail(List<Track> detail) {
		this.detail = detail;
	}

	/**
	 * 一条音频
	 */
	public static class Track {
		private String id;
		private String title;
		private String cover;
		private String voice_url;
		private String timelong;
		private String pubdate;
		private String infoUrl;
		/**
		 * Playback flag; it stays false until setPlaying(true) is called.
		 */
		private boolean playing;
		/**
		 * Status 0, the default for a missing value, falls into the not-passed group, along with
		 * any value other than 1 or 2.
		 */
		private int status;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getCover() {
			return cover;
		}

		public void setCover(String cover) {
			this.cover = cover;
		}

		public String getVoice_url() {
			return voice_url;
		}

		public void setVoice_url(String voice_url) {
			this.voice_url = voice_url;
		}

		public String getTimelong() {
			return timelong;
		}

		public void setTimelong(String timelong) {
			this.timelong = timelong;
		}

		public String getPubdate() {
			return pubdate;
		}

		public void setPubdate(String pubdate) {
			this.pubdate = pubdate;
		}

		public String getInfoUrl() {
			return infoUrl;
		}

		public void setInfoUrl(String infoUrl) {
			this.infoUrl = infoUrl;
		}

		public boolean isPlaying() {
			return playing;
		}

		public void setPlaying(boolean playing) {
			this.playing = playing;
		}

		/**
		 * 1 审核中，2 已发布，其他 未通过
		 */
		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}
}
