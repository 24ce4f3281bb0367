/*
 * Opens the coin purchase page in a WebView, with the user's uid added to the URL. It reports back
 * to the caller with RESULT_OK and an "is_success" extra carrying paySuccess. A user with no
 * userInfo gets a toast, and the activity finishes before any views are set up. PayWebViewClient
 * keeps every link inside the WebView and dismisses the loading indicator when a page finishes.
 */
package com.ts.zlzs.apps.yingyong.activity;

import com.ixvivel.http.HttpClient;
import com.ts.zlzs.ZlzsApplication;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.ixvivel.libs.util.AnimationHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 购买豆币
 */
public class ObtainlybeanPayActivity extends BaseZlzsLoadingActivity {
    // 网络请求web浏览器
    WebView webView;

    private String payUrl;

    boolean paySuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_yk_webview_layout);
        // setViews reads userInfo.uid, so this check has to come first.
        if (ZlzsApplication.instance.userInfo == null) {
            showShortToast("请先登录");
            finish();
            return;
        }
        setViews();
        webView.loadUrl(payUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onEvent(getApplicationContext(),"v5_pay_for_examcode");
    }

    // 初始化标题
    @Override
    public void setTitleViews() {
        titleLeftIcon.setVisibility(View.VISIBLE);
        titleRightText.setVisibility(View.INVISIBLE);
        titleText.setText(R.string.yingyong_get__buy_aiyidou);
    }

    @Override
    public void setViews() {
        HttpParams params = new HttpParams();
        params.put("uid", ZlzsApplication.instance.userInfo.uid);
        payUrl = HttpClient.buildUrl("https://api.medapp.example/zlzs/v7/other/coin_pay", params);
        webView = (WebView) findViewById(R.id.activity_webview_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PayWebViewClient(this));
    }

    @Override
    protected void exitWithAnimation() {
        // While the web page is shown and has history, back steps one page back instead of
        // leaving.
        if (dataLayout.getVisibility() == View.VISIBLE && webView.canGoBack())
            webView.goBack();
        else {
            Intent intent = new Intent();
            intent.putExtra("is_success", paySuccess);
            setResult(RESULT_OK, intent);
            finish();
        }
        AnimationHelper.pushRightInAndOut(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        onButtonClick(v.getId());
    }

    /**
     * 按钮点击事件
     */
    protected void onButtonClick(int viewid) {
        switch (viewid) {
            // The title back icon always leaves, skipping the web history, and returns the same
            // result as exitWithAnimation.
            case R.id.title_iv_left:
                Intent intent = new Intent();
                intent.putExtra("is_success", paySuccess);
                setResult(RESULT_OK, intent);
                finish();
                AnimationHelper.pushRightInAndOut(this);
                break;
            default:
                break;
        }
    }


    /** 支付页面内的链接在本页打开, 页面加载完关闭加载框 */
    private static class PayWebViewClient extends WebViewClient {
        private final ObtainlybeanPayActivity activity;

        PayWebViewClient(ObtainlybeanPayActivity activity) {
            this.activity = activity;
            // Loading is shown as soon as the client is created, which is before the first
            // loadUrl.
            activity.showLoading();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside this WebView instead
            // of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            activity.dismissLoading();
        }
    }
}
