/*
 * Edits the graduate school in the user's profile. The current value comes in as the school extra
 * and is shown with the cursor at the end. Save sends it as field "school" to the profile modify
 * endpoint, and empty input is refused with a toast. On success it broadcasts a personal-data
 * refresh and closes.
 */
package com.ts.zlzs.ui.personal.personalsetting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;

/**
 * 毕业院校：修改后保存到个人资料
 */
public class SchoolActivity extends BaseActivity {
	private String school = "";
	private EditText schoolEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_school_layout);
		setViews();
	}

	@Override
	protected void initVariable() {
		Intent intent = getIntent();
		school = intent.getStringExtra("school");
		// A missing extra becomes "" so that setViews can call length() for the cursor position.
		if (school == null) {
			school = "";
		}
	}

	@Override
	protected void setTitleViews() {
		titleRightText.setText("保存");
		titleRightText.setVisibility(View.VISIBLE);
		titleRightIcon.setVisibility(View.GONE);
		titleText.setText("毕业院校");
	}

	@Override
	protected void setViews() {
		schoolEdit = (EditText) findViewById(R.id.act_school_et_name);
		schoolEdit.setText(school);
		schoolEdit.setSelection(school.length());
	}

	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		switch (id) {
		case R.id.title_tv_right:
			// school is overwritten with the trimmed input before the check, so "  abc " becomes
			// "abc" and input of only spaces counts as empty.
			school = schoolEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(school)) {
				sendRequest();
			} else {
				showShortToast("毕业院校不能为空");
			}
			break;
		default:
			break;
		}
	}

	private void sendRequest() {
		// Does nothing while an earlier request is still flagged, so repeated taps send one
		// request.
		if (!requestFlags[0]) {
			showLoading();
			requestFlags[0] = true;
			HttpParams httpParams = new HttpParams();
			httpParams.put("field", "school");
			httpParams.put("value", school);
			HttpClient.post("https://app.medical.example/zlzs/v9/center/modify", httpParams, 0, this);
		}
	}

	@Override
	protected void showDataView(int requestType, String result) {
		super.showDataView(requestType, result);
		switch (requestType) {
		// Only request type 0 is sent from here; other types fall through and do nothing.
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
