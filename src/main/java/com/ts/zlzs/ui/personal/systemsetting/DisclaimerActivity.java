/*
 * Shows a fixed disclaimer layout under its title. It takes no input, sends no request and does
 * not call setViews, which is empty anyway.
 */
package com.ts.zlzs.ui.personal.systemsetting;

import android.os.Bundle;

import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;

/**
 * 免责声明
 */
public class DisclaimerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_disclaimer_layout);
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void setTitleViews() {
		titleText.setText("免责声明");
	}

	@Override
	protected void setViews() {
	}
}
