/*
 * Password change screen. The three inputs are checked in a fixed order, and the first failing
 * rule shows its toast. Valid input is posted through sendRequest as request 0. Any data reply
 * counts as success: the new password is written into the stored user JSON and the screen closes.
 * Network errors and server messages are shown as toasts.
 */
package com.ts.zlzs.apps.account.more;

import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.http.HttpClient;
import com.ts.zlzs.ZlzsApplication;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.config.AppConfig;
import com.ixvivel.libs.util.AnimationHelper;
import com.ts.zlzs.utils.AccountValidator;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 
 * <p>
 * 说明:分步重置密码
 * <p>
 */
public class UserResetPasswordActivity extends BaseZlzsLoadingActivity {
	private Button okButton;
	private EditText oldPwdInput,newPwdInput,confirmPwdInput;
	private String oldPassword,newPassword,confirmPassword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_user_reset_password_layout);
		setViews();
	}
	@Override
	public void setTitleViews() {
		titleText.setText(getResources().getString(R.string.setting_reset_password));
		titleLeftIcon.setVisibility(View.VISIBLE);
		titleRightText.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void setViews() {
		oldPwdInput=(EditText) findViewById(R.id.activity_password_reset_step_layout_edt_oldpwd);
		newPwdInput=(EditText) findViewById(R.id.activity_password_reset_step_layout_edt_newpwd);
		confirmPwdInput=(EditText) findViewById(R.id.activity_password_reset_step_layout_edt_confirm_newpwd);
		okButton = (Button) findViewById(R.id.activity_password_reset_step_layout_btn_ok);
		// The base onClick then hands the id to handleClick, which also handles the title back
		// icon.
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		handleClick(v.getId());
	}

	protected void handleClick(int id) {
		switch (id) {
		case R.id.activity_password_reset_step_layout_btn_ok:
			// For example, old "a1", new "b2" and confirm "b3" pass the empty checks but stop at
			// the mismatch toast.
			oldPassword=oldPwdInput.getText().toString();
			newPassword=newPwdInput.getText().toString();
			confirmPassword=confirmPwdInput.getText().toString();
			if(TextUtils.isEmpty(oldPassword)){
				showShortToast(getResources().getString(R.string.setting_reset_old_pwd));
			}else if(TextUtils.isEmpty(newPassword)){
				showShortToast(getResources().getString(R.string.setting_reset_new_pwd));
			}else if(TextUtils.isEmpty(confirmPassword)){
				showShortToast(getResources().getString(R.string.setting_reset_ok_pwd));
			}else if(!newPassword.equals(confirmPassword)){
				showShortToast(getResources().getString(R.string.setting_reset_password_diff_ok_pwd));
			}else if(oldPassword.equals(newPassword)){
				showShortToast(getResources().getString(R.string.setting_reset_password_diff_old_pwd));
			}else if(AccountValidator.PasswordVerify(newPassword)&&AccountValidator.PasswordVerify(confirmPassword)){
				sendRequest(0);
			}else{
				showShortToast(getResources().getString(R.string.setting_reset_password_rule));
			}
			break;
		case R.id.title_iv_left:
			finish();
			AnimationHelper.pushRightInAndOut(this);
			KeyboardUtils.hideKeyBoard(this);
			break;
		}
	}

	@Override
	protected void showDataView(int method, String msg) {
		super.showDataView(method, msg);
		// No reply content is checked here; any data response is treated as a successful change.
		onResetSuccess(method,msg);
	}
	@Override
	protected void showErrorMessage(int method, String message) {
		// The server's message is shown as it arrives.
		showShortToast(message);
	}
	
	protected void onResetSuccess(int method, String msg) {
		 try {
			showShortToast(getResources().getString(R.string.setting_reset_password_success));
			saveNewPassword();
			finish();
			AnimationHelper.pushRightInAndOut(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 将本地保存的用户信息中最后一个字段替换为新密码
	private void saveNewPassword(){
		String json = AppConfig.getUserInfoJson(getApplicationContext());
		if(!TextUtils.isEmpty(json)){
			// Everything after the last colon is replaced with the new password in quotes and a
			// closing brace. For example, {"uid":"7","pwd":"old"} becomes {"uid":"7","pwd":"new"}.
			// This holds only when the password is the final value.
			String res1=json.substring(0, json.lastIndexOf(":"));
			StringBuffer result=new StringBuffer(res1).append(":").append("\"").append(newPassword).append("\"").append("}");
			AppConfig.saveUserInfoJson(getApplicationContext(), result.toString());
		}
	}
	
	@Override
	public void handleNetErr(Call call, Response error, Exception e, int what) {
		dismissLoading();
		// Only request 0 is reported; a null response means no connection, and a non-null one
		// means a bad connection.
		if (what == 0) {
			if (error == null) {
				showShortToastRes(R.string.net_no_connect);
			} else {
				showShortToastRes(R.string.net_connect_bad);
			}
		}
	}

	@Override
	public void sendRequest(int type, Object... params) {
		super.sendRequest(type, params);
		showLoading();
		// The uid is read from the shared user info, so a user must be logged in; the id 0 routes
		// the reply to showDataView.
		requestFlags[0] = true;
		HttpParams args=new HttpParams();
		args.put("uid", ZlzsApplication.instance.userInfo.uid);
		args.put("oldpwd", oldPassword);
		args.put("newpwd", newPassword);
		HttpClient.post("https://service.example/zlzs/v7/user/modpwd", args, 0, this);
	}
}
