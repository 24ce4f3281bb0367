/*
 * Checks whether the app with package WECHAT_PACKAGE is installed, and shares a text message to it
 * through a plain ACTION_SEND intent aimed at either its timeline screen or its chat screen.
 */
package com.ixvivel.libs.share.wechat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixvivel.libs.util.ToastUtil;

/**
 * 微信分享
 */
public class WechatShareHelper {

	/** 微信包名 **/
	public static final String WECHAT_PACKAGE = "com.tencent.mm";

	private Activity activity;

	public WechatShareHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 是否安装了微信
	 */
	public boolean isInstall() {
		try {
			// The package lookup is the install check; NameNotFoundException means the app is not
			// installed.
			activity.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 分享到微信
	 * @param shareType 朋友圈分享：1， 好友分享：0
	 * @param webpageUrl 分享的链接
	 * @param imageUrl 分享的图片
	 */
	public void wechatShare(int shareType, String webpageUrl, String title, String desc, String imageUrl) {
		if (!isInstall()) {
			ToastUtil.showToastShort(activity, "您未安装微信客户端，无法进行分享");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		// shareType 1 picks the timeline screen, and any other value picks the chat screen.
		intent.setComponent(new ComponentName(WECHAT_PACKAGE, shareType == 1 ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI"));
		intent.setType("text/plain");
		// Title and desc go on separate lines, followed by the trimmed url when present; an empty
		// or null url leaves only title and desc.
		intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(webpageUrl) ? title + "\n" + desc : title + "\n" + desc + "\n" + webpageUrl.trim());
		intent.putExtra("Kdescription", desc);
		activity.startActivity(intent);
	}
}
