/*
 * Reads share fields from the launching intent and opens either a QQ chat share or a Qzone share
 * through the Tencent SDK. ShareListener receives the outcome, shows a toast, reports success or
 * error through the ShareCallback singleton, and finishes the activity. onActivityResult hands the
 * SDK's returned data back to the same listener, so both share paths report through one place.
 */
package com.ixvivel.libs.share.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.ixvivel.libs.share.ShareConfig;
import com.ixvivel.libs.share.callback.ShareCallback;
import com.ixvivel.libs.util.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * QQ分享
 *
 */
public class QQShareActivity extends Activity {

	/** QQ分享 */
	 private Tencent tencent;
	 /**
	  * Created in onCreate before either share call, and reused by onActivityResult.
	  */
	 private IUiListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (tencent == null) { // tencent
			tencent = Tencent.createInstance(ShareConfig.getInstance(this.getApplication()).getTencentAppId(), getApplicationContext());
		}

		// 0 selects a QQ share and 1 a Qzone share; any other value starts no share and leaves the
		// activity open.
		int mShareFlag = getIntent().getIntExtra("shareFlag", 0);
		String mURL = getIntent().getStringExtra("url");
		String mTitle = getIntent().getStringExtra("title");
		String mContent = getIntent().getStringExtra("description");
		String mImageURL = getIntent().getStringExtra("imageUrl");
		listener = new ShareListener();

		if (!mURL.contains("http://") && !mURL.contains("https://")) {
			mURL = "http://" + mURL; // 加http
		}

		if (mShareFlag == 0) { // QQ分享
			QQShare(mTitle, mContent, mURL, mImageURL);
		} else if (mShareFlag == 1) { // QQ空间分享
			shareToQzone(mTitle, mContent, mURL, mImageURL);
		}
	}

	/**
	 * Each outcome finishes the activity, and only onComplete reports success to ShareCallback.
	 */
	private class ShareListener implements IUiListener {

		@Override
		public void onCancel() {
			ToastUtil.showToastLong(QQShareActivity.this, "已取消QQ分享");
			ShareCallback.getInstance().CallBackErr();
			finish();
		}

		@Override
		public void onComplete(Object obj) {
			ToastUtil.showToastLong(QQShareActivity.this, "已成功分享");
			ShareCallback.getInstance().CallBackSucceed();
			finish();
		}

		@Override
		public void onError(UiError error) {
			ToastUtil.showToastLong(QQShareActivity.this, "QQ分享失败");
			ShareCallback.getInstance().CallBackErr();
			finish();
		}

	}

	// 调用QQ分享
	public void QQShare(String mTitle, String mContent, String mURL, String mImageURL) {
		// Keys come from the SDK's QQShare constants; the app name is taken from ShareConfig
		// rather than from the intent.
		Bundle bundle = new Bundle();

		bundle.putInt(com.tencent.connect.share.QQShare.SHARE_TO_QQ_KEY_TYPE,
				com.tencent.connect.share.QQShare.SHARE_TO_QQ_TYPE_DEFAULT); // 单纯讯息
		bundle.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TITLE, mTitle);// 标题
		bundle.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_SUMMARY, mContent);// 简述
		bundle.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TARGET_URL, mURL); // 实际url
		bundle.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_APP_NAME, ShareConfig.getInstance(this.getApplication()).getAppName()); // app名

		bundle.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_IMAGE_URL, mImageURL); // 缩略图url

		tencent.shareToQQ(this, bundle, listener);
	}

	/** 调用QQ分享给空间 */
	private void shareToQzone(String mTitle, String mContent, String mURL, String mImageURL) {
		// Uses the same QQShare keys as QQShare, but the image goes in as a one-item list instead
		// of a single string, and no app name is set.
		final Bundle params = new Bundle();
		params.putInt(com.tencent.connect.share.QQShare.SHARE_TO_QQ_KEY_TYPE,
				com.tencent.connect.share.QQShare.SHARE_TO_QQ_TYPE_DEFAULT); // 单纯讯息
		params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TITLE, mTitle);// 标题
		params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_SUMMARY, mContent);// 简述
		params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TARGET_URL, mURL); // 实际url

		// Holds exactly one entry, even when mImageURL is null.
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(mImageURL);

		params.putStringArrayList(com.tencent.connect.share.QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);

		tencent.shareToQzone(this, params, listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Lets the SDK route the QQ client's result back to listener.
		Tencent.onActivityResultData(requestCode, resultCode, data, listener);
	}
}
