/*
 * Holds one banner slot of the radio home page. Because type is a String, the three kinds are the
 * strings "1", "2" and "3", not ints, and they decide how link is read.
 */
package com.ts.zlzs.catalog;

/**
 * 电台首页的广告位：type 为 1 时 link 是话题 id，2 时是科室 id，3 时是网页地址
 */
public class LinkItem {
	private String type;
	private String link;
	private String title;
	private String img;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
