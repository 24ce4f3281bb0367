/*
 * Shares a text, image and webpage message to Weibo, built from values in the launching intent.
 * onCreate installs the SDK with the ShareConfig app settings, reads the extras, registers the
 * share handler, and immediately calls sendShare. The Weibo client reports back through
 * onNewIntent, which hands the intent to the handler. The handler then calls one of the three
 * WbShareCallback methods, which sets the result, notifies ShareCallback and finishes.
 */
package com.ixvivel.libs.share.sina;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.ixvivel.libs.share.ShareConfig;
import com.ixvivel.libs.share.callback.ShareCallback;
import com.ixvivel.libs.util.ToastUtil;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

/**
 * 新浪微博分享
 */
public class WBShareActivity extends Activity implements WbShareCallback {

	/* 微博分享 */
	private WbShareHandler shareHandler;

	private String shareTitle; // 标题
	private String shareContent; // 内容
	private String shareImageUrl; // 缩列图
	private String shareUrl; // 链接
	private boolean hasText; // 是否有文本
	private boolean hasImage; // 是否有图片
	/**
	 * When true, replaces any text built from hasText with the raw content.
	 */
	private boolean formatText; // 是否需要格式化含有url的文本

	private String appName;
	private String redirectUrl;

	private int shareMode = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		WbSdk.install(
				this,
				new AuthInfo(this, ShareConfig.getInstance(this).getSinaAppid(), ShareConfig
						.getInstance(this).getSinaRedirectURL(), ShareConfig.getInstance(this).getSinaScope()));
		// Appears only inside the text built by buildShareText.
		redirectUrl = ShareConfig.getInstance(this).getSinaRedirectURL();
		appName = ShareConfig.getInstance(this).getAppName();

		Intent myIntent = this.getIntent();
		shareTitle = myIntent.getStringExtra("titleShare");
		shareContent = myIntent.getStringExtra("contentShare");
		// Used as a local file path, since it is passed to BitmapFactory.decodeFile.
		shareImageUrl = myIntent.getStringExtra("imageShare");
		shareUrl = myIntent.getStringExtra("urlShare");
		hasText = myIntent.getBooleanExtra("hasText", false);
		hasImage = myIntent.getBooleanExtra("hasImage", false);
		formatText = myIntent.getBooleanExtra("formatText", false);
		// The handler is created and registered before sendShare uses it.
		shareHandler = new WbShareHandler(this);
		shareHandler.registerApp();
		sendShare();
	}

	/**
	* @see {@link Activity#onNewIntent}
	*/
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据
		shareHandler.doResultIntent(intent, this);
	}

	@Override
	public void onWbShareSuccess() {
		ToastUtil.showToastShort(this, "分享成功");
		setResult(RESULT_OK);
		ShareCallback.getInstance().CallBackSucceed();
		finish();
	}

	@Override
	public void onWbShareCancel() {
		ToastUtil.showToastShort(this, "取消分享");
		setResult(RESULT_CANCELED);
		ShareCallback.getInstance().CallBackErr();
		finish();
	}

	@Override
	public void onWbShareFail() {
		ToastUtil.showToastShort(this, "分享失败");
		setResult(RESULT_CANCELED);
		ShareCallback.getInstance().CallBackErr();
		finish();
	}

	private void sendShare() {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		// formatText is applied after hasText, so it wins when both are set.
		if (hasText) {
			weiboMessage.textObject = buildTextObject();
		}

		if (formatText) {
			TextObject text = new TextObject();
			text.text = shareContent;
			weiboMessage.textObject = text;
		}

		// Only added when hasImage is set, while the webpage thumbnail below is set whenever a
		// path is given.
		if (hasImage) {
			weiboMessage.imageObject = buildImageObject();
		}

		// A webpage object is attached whatever the flags are.
		weiboMessage.mediaObject = buildWebpageObject();
		shareHandler.shareMessage(weiboMessage, false);
	}

	/**
	* 创建文本消息对象。
	*
	* @return 文本消息对象。
	*/
	private TextObject buildTextObject() {
		TextObject textObject = new TextObject();
		textObject.text = buildShareText();
		return textObject;
	}

	/**
	* 创建图片消息对象。
	*
	* @return 图片消息对象。
	*/
	private ImageObject buildImageObject() {
		ImageObject imageObject = new ImageObject();
		// decodeFile returns null when the file cannot be decoded, and that null is what gets set
		// on the image object.
		imageObject.setImageObject(BitmapFactory.decodeFile(shareImageUrl));
		return imageObject;
	}

	/**
	* 创建多媒体（网页）消息对象。
	*
	* @return 多媒体（网页）消息对象。
	*/
	private WebpageObject buildWebpageObject() {
		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID identifies the webpage object of each share.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = shareTitle;
		mediaObject.description = shareContent;
		if (!TextUtils.isEmpty(shareImageUrl)) {
			mediaObject.setThumbImage(BitmapFactory.decodeFile(shareImageUrl));
		}
		mediaObject.actionUrl = shareUrl;
		mediaObject.defaultText = appName;// "分享自"

		return mediaObject;
	}

	/**
	* 构建微博分享的文字信息。
	*/
	private String buildShareText() {
		String shareContentHas = "我正在使用" + appName + "分享微博";
		if (hasText || hasImage) {
			// Arguments are placed by index as content【title】（分享自appName redirectUrl）; for example
			// content Hi, title T, app A and URL U give Hi【T】（分享自A U）.
			shareContentHas = String.format("%3$s【%1$s】（分享自%4$s %2$s）", shareTitle, redirectUrl, shareContent, appName);
			// Over 140 characters, the content is cut to its first half plus ...... and the text
			// is rebuilt once; 200 characters of content keep 100. Because the shareContent field
			// itself changes, the webpage description built later in sendShare also gets the
			// shortened content.
			if (shareContentHas.length() > 140) { // 对content截取
				shareContent = shareContent.substring(0, shareContent.length() / 2) + "......";
				shareContentHas = String.format("%3$s【%1$s】（分享自%4$s %2$s）", shareTitle, redirectUrl, shareContent, appName);
			}
		}
		return shareContentHas;
	}
}
