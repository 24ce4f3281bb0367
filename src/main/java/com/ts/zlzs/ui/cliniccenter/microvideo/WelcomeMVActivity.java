/*
 * Welcome screen for micro video with two actions: open the micro-video protocol screen, or
 * contact customer service through a QQ chat link when the QQ client is installed.
 */
package com.ts.zlzs.ui.cliniccenter.microvideo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ixvivel.libs.util.QQUtil;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.ActivityNavigator;

public class WelcomeMVActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_mv_welecom_layout);
        setViews();
    }

    @Override
    protected void initVariable() {

    }

    @Override
    protected void setTitleViews() {
        titleText.setText("微视频");
        titleLeftIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setViews() {
        // Both buttons use the activity itself as click listener, and handleTitleClick below tells
        // them apart by view id.
        findViewById(R.id.act_mv_welcom_tv_open_mv).setOnClickListener(this);
        findViewById(R.id.act_mv_welecom_tv_customer_service).setOnClickListener(this);
    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        if (id == R.id.act_mv_welcom_tv_open_mv) {
            ActivityNavigator.toMVProtocolActivity(this);
        } else if (id == R.id.act_mv_welecom_tv_customer_service) {
            // Without the QQ client the chat link has nothing to open it, so a toast is shown
            // instead of starting the intent.
            if (!QQUtil.isQQClientAvailable(this)) {
                showShortToast("您还未安装QQ客户端，无法咨询客服");
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("mqqwpa://im/chat?chat_type=wpa&uin=1000000000"));
                startActivity(intent);
            }
        }
    }
}
