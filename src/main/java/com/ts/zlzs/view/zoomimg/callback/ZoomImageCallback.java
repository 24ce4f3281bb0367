package com.ts.zlzs.view.zoomimg.callback;

/**
 * 看大图页面的回调: 点击图片 onImageTap(), 关闭页面 finishPage().
 */
public interface ZoomImageCallback {

	void onImageTap();

	void finishPage();
}
