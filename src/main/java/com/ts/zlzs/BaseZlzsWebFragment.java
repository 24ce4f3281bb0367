/*
 * Uses a WebView as the fragment's whole view, with JavaScript and DOM storage on, and sends link
 * clicks to handleUrlOverride. Lifecycle order: onAttach records the activity, onCreateView builds
 * and sets up the WebView, then onActivityCreated calls setupWebView. Its configureWebView hook is
 * where subclasses load content, and calling setupWebView again reloads.
 */
package com.ts.zlzs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 显示网页的 Fragment: onAttachActivity() 在依附页面时调用; setupWebView() 先 initWebSettings(webView)
 * 再 configureWebView(webView) (子类在此加载地址); 页面内的链接先交给 handleUrlOverride(webView, url).
 */
public abstract class BaseZlzsWebFragment extends ZlzsFragment {

	protected Activity activity;
	protected WebView webView;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		onAttachActivity();
	}

	public void onAttachActivity() {
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The default false lets the WebView load the link itself; a subclass returns true
				// when it has handled the URL.
				return handleUrlOverride(view, url);
			}
		});
		// Settings are in place before the view is returned, so they already apply when
		// configureWebView loads anything.
		initWebSettings(webView);
		return webView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupWebView();
	}

	/** 加载(或重新加载)网页 */
	public void setupWebView() {
		configureWebView(webView);
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void initWebSettings(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
	}

	protected void configureWebView(WebView webView) {
	}

	protected boolean handleUrlOverride(WebView webView, String url) {
		return false;
	}

	public boolean canGoBack() {
		// Both back methods use webView, which exists only after onCreateView has run.
		return webView.canGoBack();
	}

	public void goBack() {
		webView.goBack();
	}
}
