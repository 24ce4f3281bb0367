/*
 * Only sets the title text; it sets no content layout of its own, reads no extras and sends no
 * request.
 */
package com.ts.zlzs.ui.cliniccenter;

import com.ts.zlzs.BaseActivity;

/**
 * 功能: 服务设置界面（诊所中心的“服务设置”入口打开，不带参数）
 */
public class ServiceSettingActivity extends BaseActivity {

    @Override
    protected void initVariable() {
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("服务设置");
    }

    @Override
    protected void setViews() {
    }
}
