/*
 * Signs the user in to Weibo and returns a SinaUserInfo to the caller in the userInfo extra.
 * onCreate installs the SDK. If a valid saved token and parseable saved user info both exist, it
 * returns them at once; otherwise it starts SSO authorization. When AuthListener gets a valid
 * token, it asks SinaUserInfoDialog for the profile. userInfoListener then saves the token and
 * JSON through SinaPrefs and finishes with RESULT_OK. Failures and cancels reported by the
 * callbacks finish with RESULT_CANCELED.
 */
package com.ixvivel.libs.share.sina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.ixvivel.libs.share.ShareConfig;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.share.sina.model.SinaError;
import com.ixvivel.libs.share.sina.model.SinaUserInfo;
import com.ixvivel.libs.share.sina.model.api.SinaUserInfoDialog;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * 新浪微博授权
 */
public class WBAuthActivity extends Activity {

	private AuthInfo authInfo;
	private SsoHandler ssoHandler;
	/**
	 * Loaded from SinaPrefs in onCreate and replaced by the token from AuthListener;
	 * requestUserInfo and userInfoListener both read it.
	 */
	private Oauth2AccessToken accessToken;
	private SinaUserInfoDialog userInfoDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		authInfo = new AuthInfo(this, ShareConfig.getInstance(getApplication()).getSinaAppid(), ShareConfig.getInstance(
				getApplication()).getSinaRedirectURL(), ShareConfig.getInstance(getApplication()).getSinaScope());
		WbSdk.install(this, authInfo);
		ssoHandler = new SsoHandler(this);
		// readAccessToken returns a token object for any non-null context, so isSessionValid
		// decides whether a saved login is usable.
		accessToken = SinaPrefs.readAccessToken(this);
		if (accessToken != null && accessToken.isSessionValid()) {
			/**
			 * 已经授权过了
			 */
			Logger.d("sina", "已经授权过了" + accessToken.getUid());
			// A saved token alone is not enough; the saved profile JSON must also parse, or
			// authorization runs again.
			SinaUserInfo userInfo = SinaUserInfo.parse(SinaPrefs.readUserInfo(this));
			if (userInfo != null) {
				Logger.i("sina", "获取用户信息成功，用户昵称：" + userInfo.screen_name);
				Intent data = new Intent();
				data.putExtra("userInfo", userInfo);
				finishWithResult(RESULT_OK, data);
			} else {
				/**
				 * 还是登录授权
				 */
				ssoHandler.authorize(new AuthListener());
			}
		} else {
			/**
			 * 还是登录授权
			 */
			ssoHandler.authorize(new AuthListener());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the SSO result to the handler so it can call AuthListener.
		if (ssoHandler != null) {
			/**
			* SSO 授权回调
			*/
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private void finishWithResult(int resultCode, Intent data) {
		this.setResult(resultCode, data);
		WBAuthActivity.this.finish();
	}

	private void requestUserInfo() {
		userInfoDialog = new SinaUserInfoDialog(this, ShareConfig.getInstance(getApplication()).getSinaAppid(), accessToken);
		// Long.parseLong throws NumberFormatException if the stored uid is not numeric.
		long uid = Long.parseLong(accessToken.getUid());
		userInfoDialog.show(uid, userInfoListener);
	}

	private class AuthListener implements WbAuthListener {
		@Override
		public void onSuccess(final Oauth2AccessToken token) {
			// Switches to the UI thread before replacing accessToken and starting the profile
			// request.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					accessToken = token;
					// A valid token starts the profile request, and the activity finishes later
					// from userInfoListener.
					if (accessToken.isSessionValid()) {
						// 保存 Token 到 SharedPreferences
						requestUserInfo();
						// The token is saved here, and again after the profile arrives.
						SinaPrefs.writeAccessToken(WBAuthActivity.this, accessToken);
						ToastUtil.showToastShort(WBAuthActivity.this, "新浪授权成功");
					} else {
						// An invalid session may still carry a code in the token's bundle, which
						// is appended to the toast.
						String code = token.getBundle().getString("code");
						String message = "新浪微博授权失败";
						if (!TextUtils.isEmpty(code)) {
							message = message + "\nObtained the code: " + code;
						}
						ToastUtil.showToastShort(getApplicationContext(), message);
						finishWithResult(RESULT_CANCELED, null);
					}
				}
			});
		}

		@Override
		public void onFailure(WbConnectErrorMessage error) {
			ToastUtil.showToastShort(WBAuthActivity.this, "授权出错 : " + error.getErrorMessage());
			finishWithResult(RESULT_CANCELED, null);
		}

		@Override
		public void cancel() {
			ToastUtil.showToastShort(WBAuthActivity.this, "已取消新浪微博授权");
			finishWithResult(RESULT_CANCELED, null);
		}
	}

	/**
	 * 获取用户信息的回调
	 */
	private RequestListener userInfoListener = new RequestListener() {
		@Override
		public void onWeiboException(WeiboException exception) {
			Logger.e("sina", exception.getMessage());
			SinaError error = SinaError.parse(exception.getMessage());
			ToastUtil.showToastShort(getApplicationContext(), error.toString());
			finishWithResult(RESULT_CANCELED, null);
		}

		@Override
		public void onComplete(String json) {
			// An empty reply neither returns a result nor finishes the activity.
			if (!TextUtils.isEmpty(json)) {
				Logger.i("sina", json);
				SinaUserInfo userInfo = SinaUserInfo.parse(json);
				if (userInfo != null) {
					Logger.i("sina", "获取用户信息成功，用户昵称：" + userInfo.screen_name);
					SinaPrefs.writeAccessToken(WBAuthActivity.this, accessToken);
					// Saving the JSON lets the next launch skip authorization while the token
					// stays valid.
					SinaPrefs.writeUserInfo(WBAuthActivity.this, json);

					ToastUtil.showToastShort(getApplicationContext(), "新浪微博授权成功");

					Intent data = new Intent();
					data.putExtra("userInfo", userInfo);
					finishWithResult(RESULT_OK, data);
				} else {
					// A reply that does not parse into SinaUserInfo is shown as-is in the toast.
					ToastUtil.showToastShort(getApplicationContext(), json);
					finishWithResult(RESULT_CANCELED, null);
				}
			}
		}
	};
}
