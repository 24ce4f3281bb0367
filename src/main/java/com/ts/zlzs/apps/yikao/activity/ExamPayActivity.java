/*
 * Opens the exam payment page in a WebView with JavaScript enabled. onCreate builds the pay URL
 * from the intent's uid, sort and prices extras and loads it, and links keep opening inside the
 * same view. The back action steps through the web history while the content layout is visible,
 * and otherwise reports RESULT_OK and closes.
 */
package com.ts.zlzs.apps.yikao.activity;

import com.ixvivel.http.HttpClient;
import com.ts.zlzs.ZlzsApplication;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 易考支付页
 *
 */
public class ExamPayActivity extends BaseZlzsLoadingActivity {
	WebView webView;
	private String payUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_yk_webview_layout);
		setViews();
		if (ZlzsApplication.instance.userInfo == null){
			showShortToast("请先登录");
			finish();
		}
		Intent intent = getIntent();
		HttpParams rp = new HttpParams();
		rp.put("uid", intent.getStringExtra("uid"));
		// sort is read as an int with default 0 and sent as text; a missing prices extra is sent
		// as the text "null" through the string concatenation.
		rp.put("sort", "" + intent.getIntExtra("sort", 0));
		rp.put("prices", "" + intent.getStringExtra("prices"));
		payUrl = HttpClient.buildUrl("https://app.example/zlzs/v7/exam/topay", rp);
		webView.loadUrl(payUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logs an analytics event each time the page comes to the foreground.
		MobclickAgent.onEvent(getApplicationContext(), "v5_pay_for_examcode");
	}

	@Override
	public void initVariable() {
		super.initVariable();
	}

	@Override
	public void setTitleViews() {
		titleLeftIcon.setVisibility(View.VISIBLE);
		titleRightText.setVisibility(View.INVISIBLE);
		titleText.setText(R.string.exam_pay);
	}

	@Override
	public void setViews() {
		webView = (WebView) findViewById(R.id.activity_webview_webview);
		WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new PayWebViewClient(this));
	}

	@Override
	protected void exitWithAnimation() {
		if (dataLayout.getVisibility() == View.VISIBLE && webView.canGoBack()) {
			webView.goBack();
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		handleClick(v.getId());
	}

	protected void handleClick(int id) {
		switch (id) {
		// The title's back icon uses the base class's exit directly, skipping the web-history step
		// and the RESULT_OK set in exitWithAnimation.
		case R.id.title_iv_left:
			super.exitWithAnimation();
			break;
		}
	}

	/** 支付页的链接在本页打开; 页面加载完收起加载框 */
	static class PayWebViewClient extends android.webkit.WebViewClient {
		private final ExamPayActivity activity;

		PayWebViewClient(ExamPayActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading each requested URL in this WebView and returning true keeps navigation on
			// this page instead of passing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			activity.dismissLoading();
		}
	}
}
