/*
 * Runs a QQ login and returns the user's profile to the caller as an activity result. onCreate
 * starts the SDK login with LoginListener. On success, the listener stores the token and openid on
 * the Tencent instance, then queries the graph me endpoint on a worker thread with unionid
 * requested. The reply is posted to the main-thread handler, which reads the unionid from it and
 * calls fetchUserInfo. fetchUserInfo's callback puts face, nickname, gender, openid and unionid
 * into the result intent. Failure and cancel callbacks finish the activity, and only the user-info
 * success path sets RESULT_OK.
 */
package com.ixvivel.libs.share.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;

import com.ixvivel.libs.share.ShareConfig;
import com.ixvivel.libs.share.utils.HttpUtil;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.ToastUtil;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAuthActivity extends Activity {
	protected static final String LOG_TAG = null;

	/** QQ权限验证 */
	private Tencent tencent;
	private LoginListener loginListener;

	/**
	 * Set by LoginListener.onComplete from the login response, and also pushed into the Tencent
	 * instance.
	 */
	private String openId;
	/**
	 * Filled by the handler from the me endpoint reply. It stays null if parsing throws before the
	 * assignment, and is then passed back as null.
	 */
	private String unionId;

	long startTime; // 计时开始时间
	/**
	 * Message code shared by the worker thread that posts the me reply and the handler that
	 * recognises it.
	 */
	private final int reserved = 0; // 请求unionid
	private final String meUrl = "https://graph.qq.com/oauth2.0/me";

	/**
	 * Bound to the thread that constructs the activity, so the worker thread's reply is handled on
	 * the same thread as finish and the SDK calls.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// A null or empty reply means the me request gave nothing usable, so login ends here
			// with a toast and no result.
			if (msg.obj == null || ((String) msg.obj).equals("")) {
				showToast("加载失败，请检查网络");
				finish();
				return;
			}

			// QQ返回的unionid 数据
			if (msg.what == reserved) {
				String suc = (String) msg.obj;
				try {
					// Only the span from the first '{' to the last '}' is parsed, so surrounding
					// text is dropped; for example x({"a":1}); yields {"a":1}.
					String json = suc.substring(suc.indexOf("{"), suc.lastIndexOf("}") + 1);
					Logger.d(json);
					JSONObject jobj = new JSONObject(json);

					String clientId = jobj.optString("client_id");
					String openid = jobj.optString("openid");
					// optString gives an empty string when the key is absent.
					unionId = jobj.optString("unionid");
				} catch (Exception e) {
					Logger.d("获取QQunionid失败");
					e.printStackTrace();
				}
				// Runs even when parsing failed, so the profile is still fetched and unionid goes
				// back with whatever value it held.
				fetchUserInfo(); // 获取QQ用户信息
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		startTime = System.currentTimeMillis();

		// tencent
		if (tencent == null) {
			tencent = Tencent.createInstance(
					ShareConfig.getInstance(this.getApplication()).getTencentAppId(), getApplicationContext());
		}
		loginListener = new LoginListener();

		// 登录
		tencent.login(this, ShareConfig.getInstance(this.getApplication()).getTencentSCOPE(), loginListener);
	}

	private void fetchUserInfo() { // 获取QQ用户信息
		// Relies on the token and openid that LoginListener set on the Tencent instance, so this
		// must only run after those setters.
		final QQToken qqToken = tencent.getQQToken();
		UserInfo userInfo = new UserInfo(getApplicationContext(), qqToken);
		userInfo.getUserInfo(new IUiListener() {
			@Override
			public void onCancel() {
				Logger.d(LOG_TAG, "取消获取QQ用户信息");
				finish();
			}

			@Override
			public void onComplete(Object obj) {
				try {
					JSONObject object = new JSONObject(obj.toString());

					Logger.d(LOG_TAG, "QQ详细信息:" + obj.toString());
					String faceURL = object.optString("figureurl_qq_2"); // 头像
					String nickName = object.optString("nickname"); // 昵称
					String gender = object.optString("gender"); // 性别 男 或者 女
					String openid = qqToken.getOpenId(); // openid
					// 男 becomes 1; anything else, including an empty field, becomes 2.
					gender = gender.equals("男") ? "1" : "2";
					// 将结果返回出去

					Intent intent = new Intent();
					intent.putExtra("face", faceURL);
					intent.putExtra("nickname", nickName);
					intent.putExtra("gender", gender);
					intent.putExtra("openid", openid);
					intent.putExtra("unionid", unionId);

					// The only place in the login flow that returns RESULT_OK to the caller.
					setResult(RESULT_OK, intent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
					finish();
				}
			}

			@Override
			public void onError(UiError error) {
				ToastUtil.showToastLong(getApplicationContext(), "获取用户信息出错，登录失败，请稍后重试");
				finish();
			}
		});
	}

	/**
	 * Receives the SDK login outcome, both directly and through the forwarding in
	 * onActivityResult.
	 */
	private class LoginListener implements IUiListener {
		@Override
		public void onError(UiError error) {
			ToastUtil.showToastShort(getApplicationContext(), error.errorMessage);
			finish();
		}

		@Override
		public void onComplete(Object obj) {
			try {
				// The cast expects the SDK to deliver a JSONObject; getString throws JSONException
				// for a missing key, which is handled by the catch below.
				JSONObject qqObject = (JSONObject) obj;
				openId = qqObject.getString("openid");
				String token = qqObject.getString("access_token");
				String expires = qqObject.getString("expires_in");
				// If any of the three values is empty, nothing further happens and the activity is
				// not finished here.
				if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
					tencent.setAccessToken(token, expires); // 保存token
					tencent.setOpenId(openId);

					final Map<String, String> params = new HashMap<String, String>();
					params.put("access_token", token);
					// Asks the me endpoint to include unionid in its reply.
					params.put("unionid", "1"); // 请求返回unionid

					// The HTTP call runs off the main thread, and its result comes back through
					// the handler with what set to reserved.
					new Thread(new Runnable() {

						@Override
						public void run() {
							String result = HttpUtil.get(meUrl, params);
							Message msg = new Message();
							msg.obj = result;
							msg.what = reserved;
							handler.sendMessage(msg);
						}
					}).start();

				}

			} catch (JSONException e) {
				ToastUtil.showToastLong(QQAuthActivity.this, "登录失败，请重试");
				e.printStackTrace();
				finish();
			}
		}

		@Override
		public void onCancel() {
			ToastUtil.showToastLong(getApplicationContext(), "已取消授权登录");
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes the returned login data to the SDK so it can call loginListener.
		Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
	}

	protected void showToast(String cont) {
		ToastUtil.showToastShort(getApplicationContext(), cont);
	}

}
