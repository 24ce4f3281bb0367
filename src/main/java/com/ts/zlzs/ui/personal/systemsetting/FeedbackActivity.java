/*
 * Sends the user's feedback text with their uid to the feedback endpoint when the submit button is
 * tapped. Once the server replies, it thanks the user and closes.
 */
package com.ts.zlzs.ui.personal.systemsetting;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.ixvivel.http.HttpClient;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {
	private EditText contentInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_feedback_layout);
		setViews();
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void setTitleViews() {
		titleText.setText("意见反馈");
	}

	@Override
	protected void setViews() {
		contentInput = (EditText) findViewById(R.id.act_feedback_et_content);
		findViewById(R.id.act_feedback_btn_submit).setOnClickListener(this);
	}

	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		if (id == R.id.act_feedback_btn_submit) {
			String content = contentInput.getText().toString().trim();
			// Trimmed text that is empty, such as only spaces, shows a prompt and sends nothing; a
			// tap while a request is still flagged is ignored.
			if (TextUtils.isEmpty(content)) {
				showShortToast("请输入反馈内容");
			} else if (!requestFlags[0]) {
				requestFlags[0] = true;
				showLoading();
				HttpParams params = new HttpParams();
				params.put("uid", application.userInfo.uid);
				params.put("content", content);
				HttpClient.post("https://iapp.medapp.example/zlzs/v9/other/feedback", params, 0, this);
			}
		}
	}

	@Override
	protected void showDataView(int id, String data) {
		// Any successful reply ends the screen; the reply body is never read.
		super.showDataView(id, data);
		showShortToast("感谢您的反馈");
		finish();
	}
}
