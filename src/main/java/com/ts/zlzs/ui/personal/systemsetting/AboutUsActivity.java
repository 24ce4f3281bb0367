/*
 * Shows the app name, a space and the current version name in one text view. It takes no extras
 * and has no actions.
 */
package com.ts.zlzs.ui.personal.systemsetting;

import android.os.Bundle;
import android.widget.TextView;

import com.ixvivel.libs.util.AppUtils;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;

/**
 * 关于我们：应用名与当前版本
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_about_us_layout);
		setViews();
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void setTitleViews() {
		titleText.setText("关于我们");
	}

	@Override
	protected void setViews() {
		TextView versionText = (TextView) findViewById(R.id.act_about_us_tv_version);
		versionText.setText(getString(R.string.app_name) + " " + AppUtils.getCurrentVersionName(this));
	}
}
