/*
 * Edits the signed-in user's nickname. The input is prefilled from userInfo. Save trims the text,
 * checks that it is non-empty and at most 15 characters, and posts it under the key "nickname"
 * with request code 1. On success, the value is written into userInfo, RESULT_OK is set and the
 * screen closes, so the caller reads the new nickname from userInfo.
 */
package com.ts.zlzs.apps.account.activity;

import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.http.HttpClient;
import com.ts.zlzs.ZlzsApplication;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;

/**
 * 个人配置中的昵称设置界面
 */
public class PersonalityNickSetActivity extends BaseZlzsLoadingActivity
{
	private String nickname;
	/**
	 * Package-visible and created in setViews; handleClick reads it on save.
	 */
	EditText nickInput;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_personal_nick_set_layout);
		setViews();
	}
	
	// 初始化头栏
	@Override
	public void setTitleViews()
	{
		titleLeftIcon.setVisibility(View.VISIBLE);
		titleRightText.setVisibility(View.VISIBLE);
		titleRightText.setText("保存");
		titleText.setText("我的昵称");
	}
	
	// 初始化控件
	@Override
	public void setViews()
	{
		nickInput = (EditText) findViewById(R.id.activity_nick_set_layout_et);
		// An empty stored nickname leaves the field blank.
		if(!TextUtils.isEmpty(ZlzsApplication.instance.userInfo.nickname)){
			nickInput.setText(ZlzsApplication.instance.userInfo.nickname);
		}
		
		nickInput.addTextChangedListener(new NickTextWatcher(this));
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		handleClick(v.getId());
	}

	/**
	 * 处理点击事件
	 */
	protected void handleClick(int view_id)
	{
		switch (view_id)
		{
		case R.id.title_iv_left:// 返回
			KeyboardUtils.hideKeyBoard(this);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.title_tv_right:// 确定
			KeyboardUtils.hideKeyBoard(this);
			// Trimming means "  ab  " is saved as "ab". length counts UTF-16 units, so 15 Chinese
			// characters pass and 16 are rejected.
			nickname = nickInput.getText().toString().trim();
			if(TextUtils.isEmpty(nickname)){
				showShortToast("请填入您要设置的内容!");
			}else if(nickname.length()>15){
				showShortToast("最多设置15个字");
			}else{
				uploadNickname();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void showDataView(int requestCode, String _exception)
	{
		super.showDataView(requestCode, _exception);
		onSaveSuccess(requestCode, _exception);
	}


	@Override
	protected void showErrorMessage(int requestCode, String what)
	{
		// Hides the loading view before the base class reports the error.
		dismissLoading();
		super.showErrorMessage(requestCode, what);
	}
	
	/**
	 * Every success reply takes this path, whatever its request code.
	 */
	protected void onSaveSuccess(int requestCode, String data)
	{
		showShortToast("昵称设置成功!");
		// Stores the validated value captured at click time, not the current text in the field.
		ZlzsApplication.instance.userInfo.nickname = nickname;
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
	
	private void uploadNickname()
	{
		// requestFlags[1] blocks a second post while it is true, so repeated taps on save send one
		// request.
		if (!requestFlags[1])
		{
			showLoading();
			requestFlags[1] = true;
			HttpParams params = new HttpParams();
			params.put("uid", ZlzsApplication.instance.userInfo.uid);
			params.put("key","nickname");
			params.put("val",nickname);
			HttpClient.post("https://api.medapp.example/zlzs/v7/home/modify/", params, 1, this);
		}
	}
	
}
