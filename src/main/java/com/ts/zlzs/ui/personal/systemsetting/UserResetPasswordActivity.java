package com.ts.zlzs.ui.personal.systemsetting;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.ixvivel.http.HttpClient;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.utils.CryptoUtil;

/**
 * 修改密码
 */
public class UserResetPasswordActivity extends BaseActivity {
	private EditText oldPwdInput, newPwdInput, confirmPwdInput;
	private String oldPassword, newPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_user_reset_password_layout);
		setViews();
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void setTitleViews() {
		titleText.setText(R.string.setting_reset_password);
	}

	@Override
	protected void setViews() {
		oldPwdInput = (EditText) findViewById(R.id.activity_password_reset_step_layout_edt_oldpwd);
		newPwdInput = (EditText) findViewById(R.id.activity_password_reset_step_layout_edt_newpwd);
		confirmPwdInput = (EditText) findViewById(R.id.activity_password_reset_step_layout_edt_confirm_newpwd);
		findViewById(R.id.activity_password_reset_step_layout_btn_ok).setOnClickListener(this);
	}

	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		if (id == R.id.activity_password_reset_step_layout_btn_ok) {
			oldPassword = oldPwdInput.getText().toString();
			newPassword = newPwdInput.getText().toString();
			String confirmPassword = confirmPwdInput.getText().toString();
			if (TextUtils.isEmpty(oldPassword)) {
				showShortToastRes(R.string.setting_reset_old_pwd);
			} else if (TextUtils.isEmpty(newPassword)) {
				showShortToastRes(R.string.setting_reset_new_pwd);
			} else if (TextUtils.isEmpty(confirmPassword)) {
				showShortToastRes(R.string.setting_reset_ok_pwd);
			} else if (!newPassword.equals(confirmPassword)) {
				showShortToastRes(R.string.setting_reset_password_diff_ok_pwd);
			} else if (oldPassword.equals(newPassword)) {
				showShortToastRes(R.string.setting_reset_password_diff_old_pwd);
			} else if (newPassword.matches("[0-9A-Za-z]{6,16}")) {
				resetPassword();
			} else {
				showShortToastRes(R.string.setting_reset_password_rule);
			}
		}
	}

	private void resetPassword() {
		if (!requestFlags[0]) {
			requestFlags[0] = true;
			showLoading();
			HttpParams params = new HttpParams();
			params.put("uid", application.userInfo.uid);
			params.put("oldpwd", oldPassword);
			params.put("newpwd", newPassword);
			HttpClient.post("https://service.example/zlzs/v7/user/modpwd", params, 0, this);
		}
	}

	@Override
	protected void showDataView(int id, String data) {
		super.showDataView(id, data);
		showShortToastRes(R.string.setting_reset_password_success);
		saveNewPassword();
		finish();
	}

	// 将本地保存的用户信息中最后一个字段（login_password）替换为新密码
	private void saveNewPassword() {
		String saved = dataHelper.getStringData("user_infor_key", "");
		if (!TextUtils.isEmpty(saved)) {
			String json = CryptoUtil.getSecret(saved, "SECRET_KEY_PLACEHOLDER");
			String result = json.substring(0, json.lastIndexOf(":")) + ":\"" + newPassword + "\"}";
			dataHelper.setStringData("user_infor_key", CryptoUtil.setSecret(result, "SECRET_KEY_PLACEHOLDER"));
			application.userInfo.login_password = newPassword;
		}
	}
}
