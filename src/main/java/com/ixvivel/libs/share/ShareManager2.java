/*
 * Starts system share intents from an activity. It can open a URL in a viewer app, send text to
 * the chat share screen of the app at WechatShareHelper.WECHAT_PACKAGE, or send several local
 * images with a caption to that app's timeline screen. The shared instance keeps no state, and
 * each method starts the activity directly.
 */
package com.ixvivel.libs.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.ixvivel.libs.share.wechat.WechatShareHelper;
import com.ixvivel.libs.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统分享：浏览器打开、微信文字分享、微信多图分享
 */
public class ShareManager2 {
	private static ShareManager2 instance = null;

	public static ShareManager2 getInstance() {
		if (instance == null) {
			synchronized (ShareManager2.class) {
				if (instance == null) {
					instance = new ShareManager2();
				}
			}
		}
		return instance;
	}

	/**
	 * 用浏览器打开链接
	 */
	public void BrowserShare(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * 微信好友文字分享
	 */
	public void wxFirendsShare(Activity activity, String text) {
		// When the package is absent, a toast is shown and no intent is sent.
		if (!new WechatShareHelper(activity).isInstall()) {
			ToastUtil.showToastShort(activity, "您未安装微信客户端，无法进行分享");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setComponent(new ComponentName(WechatShareHelper.WECHAT_PACKAGE, "com.tencent.mm.ui.tools.ShareImgUI"));
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(intent);
	}

	/**
	 * 微信朋友圈多图分享
	 * @param imagePaths 本地图片地址
	 */
	public void wxShare(Activity activity, List<String> imagePaths, String text) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String path : imagePaths) {
			uris.add(Uri.fromFile(new File(path)));
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setComponent(new ComponentName(WechatShareHelper.WECHAT_PACKAGE, "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
		intent.setType("image/*");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		// The caption travels in the Kdescription extra rather than in EXTRA_TEXT.
		intent.putExtra("Kdescription", text);
		activity.startActivity(intent);
	}
}
