/*
 * Sets only the app name as its title; it reads no extras and sets no content layout of its own.
 */
package com.ts.zlzs.ui.personal.systemsetting;

import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;

/**
 * 引导页：第一次进入app时由登录页打开，返回即回到登录页
 */
public class GuideActivity extends BaseActivity {

	@Override
	protected void initVariable() {
	}

	@Override
	protected void setTitleViews() {
		titleText.setText(R.string.app_name);
	}

	@Override
	protected void setViews() {
	}
}
