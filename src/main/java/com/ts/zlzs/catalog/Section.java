/*
 * Holds a radio topic's header image, its intro text and one page of its audio tracks, set and
 * read through plain accessors.
 */
package com.ts.zlzs.catalog;

import java.util.List;

/**
 * 电台话题：头图、简介与话题下的音频（分页）
 */
public class Section {
	private String img;
	private String intro;
	/**
	 * Each element is the nested Album.Track type; the field stays null until setList is called.
	 */
	private List<Album.Track> list;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public List<Album.Track> getList() {
		return list;
	}

	public void setList(List<Album.Track> list) {
		this.list = list;
	}
}
