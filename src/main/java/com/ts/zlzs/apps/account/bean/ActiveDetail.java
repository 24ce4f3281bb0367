/*
 * One activity's detail: uid, title, poster and head image addresses, content, status and two row
 * lists. The winner and detail lists are created once, are final and have no setters. They are
 * never null, and callers fill them through the returned references.
 */
package com.ts.zlzs.apps.account.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动详情: 发起人(uid, 头像), 标题, 海报, 说明, 状态 ("1" 正在进行), 获奖名单和详情各条
 */
public class ActiveDetail {
	private String uid;
	private String title;
	private String billUrl;
	private String headUrl;
	private String content;
	private String status;
	/**
	 * getWinnerItems and getDetailItems return these same lists, not copies, so a caller's
	 * additions change this object.
	 */
	private final List<ActiveItem> winnerItems = new ArrayList<ActiveItem>();
	private final List<ActiveItem> detailItems = new ArrayList<ActiveItem>();

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBillUrl() {
		return billUrl;
	}

	public void setBillUrl(String billUrl) {
		this.billUrl = billUrl;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<ActiveItem> getWinnerItems() {
		return winnerItems;
	}

	public List<ActiveItem> getDetailItems() {
		return detailItems;
	}
}
