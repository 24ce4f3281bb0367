/*
 * Describes one message-center entry whose type string decides which payload fields apply: content
 * for text; title, image and link for image-text; thumb and original for images; duration and uri
 * for voice. The message record's id and its send and receive times are stored alongside the
 * payload.
 */
package com.ts.zlzs.bean.contact;

import java.io.Serializable;

/**
 * 医圈消息中心的消息（系统消息 TextMessage 的 extra），附融云消息的 id 和收发时间
 */
public class MediaMessage implements Serializable {

	private String type;//消息类型：text 文本、imageText 图文、image 图片、voice 语音
	private String content;//文本内容
	private String title;//图文标题
	private String image;//图文封面
	private String link;//图文链接
	private String thumb;//图片缩略图
	private String original;//图片原图
	/**
	 * Kept as text, so it must be parsed to a number before any arithmetic; for example, "3500" is
	 * three and a half seconds.
	 */
	private String duration;//语音时长（毫秒）
	private String uri;//语音地址
	/**
	 * The timestamps are plain longs, and this class does no conversion on them.
	 */
	private long sentTime;
	private long receivedTime;
	private int messageId;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public long getSentTime() {
		return sentTime;
	}

	public void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}

	public void setReceivedTime(long receivedTime) {
		this.receivedTime = receivedTime;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
}
