/*
 * Fetches a Weibo user profile from users/show on a new background thread, sending the app key,
 * access token and uid as query params. It then reports the outcome to the given RequestListener
 * on the main thread.
 */
package com.ixvivel.libs.share.sina.model.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixvivel.libs.share.utils.HttpUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取新浪微博用户信息
 */
public class SinaUserInfoDialog {
	private static final String USER_SHOW_URL = "https://api.weibo.com/2/users/show.json";

	private String appKey;
	private Oauth2AccessToken accessToken;

	public SinaUserInfoDialog(Context context, String appKey, Oauth2AccessToken accessToken) {
		this.appKey = appKey;
		this.accessToken = accessToken;
	}

	public void show(long uid, final RequestListener listener) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("source", appKey);
		// The token is read here on the caller's thread, before the request starts.
		params.put("access_token", accessToken.getToken());
		params.put("uid", String.valueOf(uid));
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = HttpUtil.get(USER_SHOW_URL, params);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// HttpUtil.get returns "" for any failure or non-200 status, so emptiness
						// is the only failure signal. Any non-empty body from a 200 reply goes to
						// onComplete, including a JSON error object.
						if (TextUtils.isEmpty(result)) {
							listener.onWeiboException(new WeiboException("获取新浪微博用户信息失败"));
						} else {
							listener.onComplete(result);
						}
					}
				});
			}
		}).start();
	}
}
