/*
 * Edits a free-text profile introduction whose length limit depends on the "type" extra: 200
 * characters when it equals "clinc", otherwise 50. initVariable supplies the starting text and
 * type. setViews fills the editor, caps input with a length filter and keeps a counter label in
 * step. A handler message opens the keyboard shortly after creation. Pressing the right title text
 * validates the trimmed text and calls sendRequest, which posts to one of two endpoints guarded by
 * a per-request flag. showDataView reacts to the reply by toasting and closing, and broadcasts a
 * refresh only on the 50-character path.
 */
package com.ts.zlzs.ui.personal.personalsetting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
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

public class BriefActivity extends BaseActivity {
	/**
	 * Text being edited; replaced by the intent extra at start and later by the trimmed, truncated
	 * value that sendRequest posts.
	 */
	private String brief = "";
	private EditText contentEdit;
	private TextView countView;
	/**
	 * Compared with "clinc" in setViews and handleTitleClick to pick the length limit and the
	 * endpoint.
	 */
	private String type = "";

	/**
	 * Only message 0 is handled; onCreate posts it 100 ms after setting the layout, so the
	 * keyboard is requested once contentEdit exists.
	 */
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

		setContentLayout(R.layout.act_brief_layout);
		setViews();
		handler.sendEmptyMessageDelayed(0, 100);
	}

	@Override
	public void setTitleViews() {
		titleRightText.setText("保存");
		titleRightText.setVisibility(View.VISIBLE);
		titleRightIcon.setVisibility(View.GONE);
		titleText.setText("个人简介");
	}

	@Override
	public void setViews() {
		contentEdit = (EditText) findViewById(R.id.activity_personality_brief_layout_et_content);
		countView = (TextView) findViewById(R.id.activity_personality_brief_layout_tv_num);

		// Both branches differ only in the limit. The LengthFilter also cuts text given to
		// setText, so a 230-character brief leaves 200 characters in the field, and setSelection
		// clamps the cursor to 200 to stay inside it.
		if (type.equals("clinc")) {
			contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
			contentEdit.setText(brief);
			contentEdit.setSelection(brief.length() > 200 ? 200 : brief.length());
			countView.setText(contentEdit.length() + "/200");
			contentEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {
					// Reads the whole field rather than the callback arguments, so the label shows
					// the total length, clamped to the limit if it is ever exceeded.
					int length = contentEdit.getText().toString().length();
					countView.setText(length + "/200");
					if (length > 200) {
						countView.setText("200/200");
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		} else {
			contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
			contentEdit.setText(brief);
			contentEdit.setSelection(brief.length() > 50 ? 50 : brief.length());
			countView.setText(contentEdit.length() + "/50");
			contentEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {
					int length = contentEdit.getText().toString().length();
					countView.setText(length + "/50");
					if (length > 50) {
						countView.setText("50/50");
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}

	}

	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		switch (id) {
		case R.id.title_tv_right:
			// Saving needs at least 10 characters after trimming; shorter or empty text only
			// toasts. Longer text is cut to the limit, e.g. 205 characters on the clinc path keeps
			// the first 200.
			brief = contentEdit.getText().toString().trim();
			if(!TextUtils.isEmpty(brief) && brief.length()>=10){
				if (type.equals("clinc")) {
					if(brief.length()>200){
						brief = brief.substring(0, 200);
					}
					// Code 1 targets the IM save endpoint and code 0 the profile modify endpoint;
					// showDataView replies differ by the same code.
					sendRequest(1);
				} else {
					if(brief.length()>50){
						brief = brief.substring(0, 50);
					}
					sendRequest(0);
				}
			}else {
				showShortToast("简介不能少于10个字");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The code passed to post comes back as requestType in showDataView, and the flag at that
	 * index blocks a second post of the same kind while set. The extra params are ignored.
	 */
	public void sendRequest(int type, Object... params) {
		switch (type) {
		case 0:
			if (!requestFlags[0]) {
				showLoading();
				requestFlags[0] = true;
				HttpParams httpParams = new HttpParams();
				httpParams.put("field", "introduction");
				httpParams.put("value", brief);
				HttpClient.post("https://app.medical.example/zlzs/v9/center/modify",
						httpParams, 0, this);
			}
			break;
		case 1:
			if (!requestFlags[1]) {
				showLoading();
				requestFlags[1] = true;
				HttpParams httpParams = new HttpParams();
				// The IM endpoint identifies the user by the session id held in the shared user
				// info.
				httpParams.put("sid", application.userInfo.kuaiwen_sid);
				httpParams.put("intro", brief);
				HttpClient.post("https://im.medical.example/im/soft/save_info", httpParams, 1,
						this);
			}
		default:
			break;
		}
	}

	@Override
	protected void initVariable() {
		Intent intent = getIntent();
		// setViews calls equals and length on both fields, so they hold whatever these extras
		// carry.
		brief = intent.getStringExtra("brief");
		type = intent.getStringExtra("type");
	}

	@Override
	protected void showDataView(int requestType, String result) {
		super.showDataView(requestType, result);
		switch (requestType) {
		case 0:
			showShortToast("修改成功");
			// Only the modify path broadcasts the refresh action so screens showing personal data
			// can reload; the clinc path reports submission for review.
			sendBroadcast(new Intent("intent_action_refresh_personal_data"));
			finish();
			break;
		case 1:
			showShortToast("您的资料已提交，我们会在1个工作日内完成审核");
			finish();
			break;
		default:
			break;
		}
	}
}
