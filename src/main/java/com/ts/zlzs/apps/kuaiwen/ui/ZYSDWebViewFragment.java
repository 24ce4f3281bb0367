/*
 * Web page fragment that, when its WebView is configured, loads the URL supplied by the hosting
 * activity.
 */
package com.ts.zlzs.apps.kuaiwen.ui;

import android.webkit.WebView;

import com.ts.zlzs.BaseZlzsWebFragment;
import com.ts.zlzs.BaseZlzsWebFragmentActivity;

/**
 * ZYSDWebViewFragmentActivity 中显示网页的 Fragment: 加载页面的 getWebUrl().
 */
public class ZYSDWebViewFragment extends BaseZlzsWebFragment {

	@Override
	protected void configureWebView(WebView webView) {
		// The cast requires the host to be a BaseZlzsWebFragmentActivity; any other host throws
		// ClassCastException here.
		webView.loadUrl(((BaseZlzsWebFragmentActivity) activity).getWebUrl());
	}
}
