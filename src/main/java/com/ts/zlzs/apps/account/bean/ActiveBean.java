/*
 * Plain holder for one activity in the activity list, with id, title, image address and status
 * string. It has only getters and setters, with no checks.
 */
package com.ts.zlzs.apps.account.bean;

/**
 * 活动中心列表中的一个活动: 编号, 标题, 图片, 状态 ("1" 正在进行, 其他为已结束)
 */
public class ActiveBean {
	private String id;
	private String title;
	private String imgUrl;
	private String status;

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

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
