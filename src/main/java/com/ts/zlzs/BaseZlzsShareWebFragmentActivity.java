/*
 * Opens the share dialog with the page title from tvTitle, getShareText() and getShareUrl(); the
 * URL falls back to the web page address when shareUrl is null.
 */
package com.ts.zlzs;

import com.ts.zlzs.utils.ShareHelper;

/**
 * 可分享的网页页面: share() 以 getShareText() 和 getShareUrl() 打开分享面板.
 */
public abstract class BaseZlzsShareWebFragmentActivity extends BaseZlzsWebFragmentActivity {

	protected String shareText;
	protected String shareUrl;

	/** 分享的地址, 默认为网页地址 */
	public String getShareUrl() {
		return shareUrl != null ? shareUrl : getWebUrl();
	}

	/** 分享的文字, 默认为 shareText */
	public String getShareText() {
		return shareText;
	}

	/** 网页不可分享时隐藏分享按钮 */
	public void hideShareView() {
	}

	protected void share() {
		String url = getShareUrl();
		ShareHelper.getInstance().setShareUrl(url);
		ShareHelper.getInstance().setShareType("1:2:3:4:5:6");
		ShareHelper.getInstance().showShareDialog(this, String.valueOf(tvTitle.getText()), getShareText(), "", url);
	}
}
