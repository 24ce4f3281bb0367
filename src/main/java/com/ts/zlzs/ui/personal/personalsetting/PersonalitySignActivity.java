/*
 * Edits the profile signature, capped at 50 characters. initVariable takes the "sign" extra and
 * truncates it to maxLength. setViews shows it with a live count label, and a message posted 100
 * ms after onCreate opens the keyboard. Saving trims the text, cuts it to 50, rejects an empty
 * result and posts it as the signature field. showDataView then toasts, broadcasts a refresh of
 * personal data and closes.
 */
package com.ts.zlzs.ui.personal.personalsetting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.KeyboardUtils;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;

public class PersonalitySignActivity extends BaseActivity {
	private String sign = "";
	private EditText contentEdit;
	private TextView countView;
	/**
	 * Used for truncation and the counter clamp; the label strings hardcode "/50", so both must
	 * change together.
	 */
	private final int maxLength = 50;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				KeyboardUtils.showKeyBoard(getApplicationContext(), contentEdit);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.act_personalsign_layout);
		setViews();
		handler.sendEmptyMessageDelayed(0, 100);
	}

	@Override
	public void setTitleViews() {
		titleRightText.setText("保存");
		titleRightText.setVisibility(View.VISIBLE);
		titleRightIcon.setVisibility(View.GONE);
		titleText.setText("个性签名");
	}

	@Override
	public void setViews() {
		contentEdit = (EditText) findViewById(R.id.activity_personality_sign_layout_et_content);
		countView = (TextView) findViewById(R.id.activity_personality_sign_layout_tv_num);

		contentEdit.setText(sign);
		// Places the cursor at the end of the prefilled signature.
		contentEdit.setSelection(sign.length());
		int length = contentEdit.length();
		countView.setText(length + "/50");
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// No input filter is set here, so typing can pass 50 characters; the label then
				// stays at "50/50" and the excess is dropped on save.
				int length = contentEdit.getText().toString().length();
				countView.setText(length + "/50");
				if (length > maxLength) {
					countView.setText("50/50");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		switch (id) {
		case R.id.title_tv_right:
			sign = contentEdit.getText().toString().trim();
			// Truncation happens before the empty check, e.g. 60 characters keep the first 50;
			// text that is empty after trimming only toasts.
			if(sign.length() > maxLength){
				sign = sign.substring(0, maxLength);
			}
			if (!TextUtils.isEmpty(sign)) {
				sendRequest(0);
			} else {
				showShortToast("个性签名不能为空");
			}
			break;
		default:
			break;
		}
	}

	public void sendRequest(int type, Object... params) {
		// Flag 0 blocks a duplicate post while set; the type and params arguments are ignored.
		if (!requestFlags[0]) {
			showLoading();
			requestFlags[0] = true;
			HttpParams httpParams = new HttpParams();
			httpParams.put("field", "signature");
			httpParams.put("value", sign);
			HttpClient.post("https://app.medical.example/zlzs/v9/center/modify",
					httpParams, 0, this);
		}
	}

	@Override
	protected void initVariable() {
		Intent intent = getIntent();
		sign = intent.getStringExtra("sign");
		// A stored signature longer than 50, e.g. 70 characters, is cut to its first 50 before it
		// reaches the editor.
		if(sign!=null && sign.length() >maxLength){
			sign = sign.substring(0, maxLength);
		}
	}

	@Override
	protected void showDataView(int requestType, String result) {
		super.showDataView(requestType, result);
		switch (requestType) {
		case 0:
			showShortToast("修改成功");
			sendBroadcast(new Intent("intent_action_refresh_personal_data"));
			finish();
			break;

		default:
			break;
		}
	}
}
