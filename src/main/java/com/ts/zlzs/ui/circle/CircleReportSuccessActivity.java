/*
 * Confirms that a report was sent; the right title action, labelled as done, closes the screen.
 */
package com.ts.zlzs.ui.circle;

import android.os.Bundle;
import android.view.View;

import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;

public class CircleReportSuccessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_circle_report_success_layout);
		setViews();
	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void setTitleViews() {
		titleText.setText("投诉成功");
		titleRightText.setText("完成");
		// Only the title and the done action are shown; the left icon is hidden.
		titleLeftIcon.setVisibility(View.GONE);
		titleRightText.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setViews() {
	}
	
	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		switch (id) {
			case R.id.title_tv_right:
				finish();
				break;
		}
	}

}
