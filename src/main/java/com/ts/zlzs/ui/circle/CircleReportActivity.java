/*
 * Lets the user report a group by picking one of five reasons and posting it with the group id.
 * The "next" title action stays hidden until a reason is checked, and tapping it sends reasonText.
 * After a successful answer the success screen opens half a second later and this screen closes.
 */
package com.ts.zlzs.ui.circle;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RadioGroup;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.ActivityNavigator;

public class CircleReportActivity extends BaseActivity {
	private String groupId;
	private RadioGroup reasonGroup;
	/**
	 * Set only by the radio listener, which also reveals the next action, so it holds a reason
	 * whenever that action can be tapped.
	 */
	private String reasonText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_circle_report_layout);
		setViews();
	}

	@Override
	protected void initVariable() {
		groupId = getIntent().getStringExtra("groupid");
	}

	@Override
	protected void setTitleViews() {
		titleText.setText("投诉");
		// Hidden here and revealed by the radio listener, so the submit action only appears once a
		// reason is chosen.
		titleRightText.setVisibility(View.GONE);
		titleLeftIcon.setVisibility(View.GONE);
		titleRightText.setText("下一步");
	}

	@Override
	protected void setViews() {
		reasonGroup = (RadioGroup) findViewById(R.id.circle_report_rg);
		reasonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each known button sets its reason label and shows the next action; any other id
				// leaves both unchanged.
				if (checkedId == R.id.circle_report_rb_pornography) {
					reasonText = "色情";
					titleRightText.setVisibility(View.VISIBLE);
				} else if (checkedId == R.id.circle_report_rb_fraud) {
					reasonText = "欺诈";
					titleRightText.setVisibility(View.VISIBLE);
				} else if (checkedId == R.id.circle_report_rb_insult_slander) {
					reasonText = "侮辱诋毁";
					titleRightText.setVisibility(View.VISIBLE);
				} else if (checkedId == R.id.circle_report_rb_advertising_harassment) {
					reasonText = "广告骚扰";
					titleRightText.setVisibility(View.VISIBLE);
				} else if (checkedId == R.id.circle_report_rb_political) {
					reasonText = "政治";
					titleRightText.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		switch (id) {
		case R.id.title_tv_right:
			submitReport(reasonText);
			break;
		}
	}

	private void submitReport(String info) {
		// Sets requestFlags[0] before posting, so repeat taps while the request is pending are
		// ignored.
		if (!requestFlags[0]) {
			requestFlags[0] = true;
			showLoading();
			HttpParams params = new HttpParams();
			params.put("uid", application.userInfo.uid, new boolean[0]);
			params.put("groupid", groupId, new boolean[0]);
			params.put("content", info, new boolean[0]);
			HttpClient.post("https://server.example/zlzs/v9/circle/group_complaint", params, 0, this);
		}
	}

	@Override
	protected void showDataView(int what, String result) {
		super.showDataView(what, result);
		switch (what) {
		case 0:
			// Waits 500 ms before opening the success screen and finishing this one.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ActivityNavigator.toCircleReportSuccess(CircleReportActivity.this);
					finish();
				}
			}, 500);
			break;
		}
	}
}
