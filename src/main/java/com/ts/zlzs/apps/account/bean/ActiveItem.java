/*
 * One row in the activity detail list: header marks a group title row, and otherwise title and
 * content hold an entry. Defaults are false and null.
 */
package com.ts.zlzs.apps.account.bean;

/**
 * 活动详情列表的一行: 分组标题行(header, 如 "获奖名单", "活动详情")或一条内容(标题和内容)
 */
public class ActiveItem {
	private boolean header;
	private String title;
	private String content;

	public boolean isHeader() {
		return header;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
