/*
 * Runs the sign-in screen: it fills the fields from the saved account or from the launching
 * intent, checks the input, and posts the credentials as request 0. On success it stores the user
 * and, the first time for that uid, posts request 1 to load the download document list before
 * closing. The launch "type" extra, kept in loginType, decides whether the screen signs in on its
 * own and how it finishes. requestFlags[0] and requestFlags[1] keep each request from being sent
 * twice, and setInputsEnabled locks the fields while one is in flight.
 */
package com.ts.zlzs.apps.account.activity;

import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.http.HttpClient;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ts.zlzs.data.UserInfo2;
import com.ts.zlzs.download.DownloadManager;
import com.ts.zlzs.ui.account.FindPwdActivity;
import com.ts.zlzs.config.AppCache;
import com.ts.zlzs.config.AppConfig;
import com.ixvivel.libs.util.AnimationHelper;
import com.ixvivel.libs.util.PreferenceEditor;

import java.util.List;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

public class UserLoginActivity extends BaseZlzsLoadingActivity {

	/**
	 * Extra keys shared with callers and child screens; onActivityResult reads the same two keys
	 * from returned results.
	 */
	public static final String USERNAME_KEY = "username";
	public static final String PASSWORD_KEY = "password";
	public static final String UID_KEY = "uid";
	private EditText usernameEdit;
	private EditText passwordEdit;
	private Button loginButton;
	private TextView findPwdView;
	private TextView registerView;
	
	private Intent intent;
	private String username;
	private String password;
	private final int REQUEST_CODE = 1000;
	/**
	 * Launch mode from the "type" extra, 2 when the extra is absent: 3 signs in on its own, 4
	 * fills only the username, and 1, 3 and 4 mark the app as logged in after success.
	 */
	private int loginType = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		setViews();
	}
	
	protected boolean shouldShowTitleBar() {
		return false;
	}
	
	@Override
	public void initVariable() {
		super.initVariable();
		
	}
	
	@Override
	public void setTitleViews() {
		titleLayout.setVisibility(View.GONE);
		// setViews switches on loginType, so this read has to happen before setViews runs.
		intent = getIntent();
		if(intent != null){
			loginType = intent.getIntExtra("type", 2);
		}
	}
	
	@Override
	public void setViews() {
		usernameEdit =(EditText)findViewById(R.id.activity_user_login_layout_et_username);
		passwordEdit = (EditText)findViewById(R.id.activity_user_login_layout_et_password);
		// 填入已保存的用户名和密码
		UserInfo2 bean = AppConfig.getSavedUser(getApplicationContext());
		if(bean != null){
			if(!TextUtils.isEmpty(bean.login_username)){
				usernameEdit.setText(bean.login_username);
				usernameEdit.setSelection(bean.login_username.length());
			}
			if(!TextUtils.isEmpty(bean.login_password)){
				passwordEdit.setText(bean.login_password);
				passwordEdit.setSelection(bean.login_password.length());
			}
		}
		
		loginButton = (Button)findViewById(R.id.activity_user_login_layout_btn_login);
		findPwdView = (TextView)findViewById(R.id.activity_user_login_layout_tv_find_pwd);
		registerView = (TextView)findViewById(R.id.activity_user_login_layout_tv_register);
		findPwdView.setOnClickListener(this);
		findPwdView.setText("忘记密码?");
		loginButton.setOnClickListener(this);
		registerView.setOnClickListener(this);
		
		// Types 1 and 2 keep the saved account filled in above; types 3 and 4 overwrite it with
		// intent values.
		switch (this.loginType) {
		case 1:
		case 2:
			break;
		case 3://用户名和密码都由 intent 传入时自动登录
			String username = intent.getStringExtra(USERNAME_KEY);
			String password = intent.getStringExtra(PASSWORD_KEY);
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
				usernameEdit.setText(username);
				passwordEdit.setText(password);
				// A login already in flight is not started again.
				if(!requestFlags[0]){
					attemptLogin();
				}
			}
			break;
		case 4://只填入用户名，清空密码
			// Reuses the local variable declared in case 3, not the field, because both cases
			// share the switch scope.
			username = intent.getStringExtra(USERNAME_KEY);
			usernameEdit.setText(username);
			passwordEdit.setText("");
			break;
		}
	}

	@Override
	protected void showDataView(int reqCode, String json) {
		handleLoginResult(reqCode,json);
	}
	/**
	 * Request 0 is the login reply and request 1 the document list. For example, a first sign-in
	 * for uid 7 finds "sp_key_inited_downloaddata_7" unset, posts request 1, and closes only when
	 * that reply arrives here as case 1.
	 */
	protected void handleLoginResult(int reqCode, String json) {
		switch (reqCode) {
		case 0:
			saveLoginUser(json);
			AppCache.loginChanged = true;
			String spKey = "sp_key_inited_downloaddata_" + AppConfig.getUid(getApplicationContext());
			if (!PreferenceEditor.make(getApplicationContext()).getBooleanData(spKey, false)) {
				requestLiteDetail();		
			}else{
				super.showDataView(reqCode, json);
				afterLogin();
			}
			break;
			
		case 1:
			setInputsEnabled(true);
			super.showDataView(reqCode, json);		
			try {
				// A reply that fails to parse is only logged, and the screen still closes through
				// afterLogin below.
				List<Object> oldDocs = JSONArray.parseArray(json);			
				// An empty or null list leaves any earlier cached value under this key untouched.
				if(oldDocs!=null && oldDocs.size()>0) {
					AppCache.dataCache.put("down_load_documents", oldDocs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			afterLogin();
			break;
				
		default:
			break;
		}
	}

	// 根据 loginType 决定登录完成后的处理
	private void afterLogin() {
		// With any loginType outside 1 to 4 the screen stays open after a successful login.
		switch (loginType) {
		case 1:
		case 3:
		case 4:
			PreferenceEditor.make(getApplicationContext()).setBooleanData("user_is_login", true);
			ZlzsApplication.instance.isLoggedIn = true;
			/**
			 * 初始化本地下载管理数据
			 */
			DownloadManager.getNewInstance();
			
			finish();
			AnimationHelper.pushLeftInAndOut(this);
			break;

		case 2:
			finish();
			AnimationHelper.pushRightInAndOut(this);
			break;
			
		default:
			break;
		}
	}

	/**
	 * 请求失败时调用
	 */
	@Override
	public void handleNetErr(Call call, Response error, Exception e, int reqCode) {
		// Inputs are unlocked again so the user can retry.
		dismissLoading();
		super.handleNetErr(call, error, e, reqCode);
		setInputsEnabled(true);
	}
	/**
	 * 请求返回错误信息时调用
	 */
	@Override
	protected void showErrorMessage(int reqCode, String message) {
		dismissLoading();
		ToastUtil.showToastShort(this, message);
		setInputsEnabled(true);
	}
	
	/**
	 * 网络请求开始
	 */
	@Override
	public void sendRequest(int reqCode,Object... params) {
		super.sendRequest(reqCode,params);
		// params must hold the username and then the password; both are turned into strings with
		// toString().
		doLogin(params[0].toString(), params[1].toString());
	}
	
	private void doLogin(String username, String password) {
		// The loading indicator is shown even when the request is skipped because one is already
		// in flight.
		showLoading();
		if(!requestFlags[0]) {
			// The login button is not disabled here; repeated taps are blocked by the
			// requestFlags[0] checks instead.
			setInputsEnabled(false);
			requestFlags[0] = true;
			HttpParams params = new HttpParams();
			params.put("username", username);
			params.put("password", password);
			HttpClient.post("https://api.medsite.example/zlzs/v7/user/login_new/", params, 0, this);
		}
	}
	
	private void requestLiteDetail() {
		// Sent at most once per activity because the flag is only ever set here.
		if(!requestFlags[1]) {
			setInputsEnabled(false);
			requestFlags[1] = true;
			HttpParams params = new HttpParams();
			params.put("uid", AppConfig.getUid(getApplicationContext()));
			HttpClient.post("https://api.medsite.example/zlzs/v7/applica/getlitedetial", params, 1, this);
		}
	}

	/**
	 *	 点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		handleClick(v.getId());
	}

	/**
	 * Register and find-password open only when no login is in flight; both return through
	 * onActivityResult under REQUEST_CODE.
	 */
	protected void handleClick(int vid) {
		switch (vid) {
		
		case R.id.activity_user_login_layout_btn_login:
			KeyboardUtils.hideKeyBoard(this);
			if(!requestFlags[0]){
				attemptLogin();
			}
			break;
			
		case R.id.activity_user_login_layout_tv_register:
			if (!requestFlags[0]) {
				Intent registerIntent = new Intent(this, UserRegisterActivity.class);
				startActivityForResult(registerIntent, REQUEST_CODE);
				AnimationHelper.pushLeftInAndOut(this);
			}
			break;
			
		case R.id.activity_user_login_layout_tv_find_pwd:
			if(!requestFlags[0]){
				Intent intent = new Intent(this, FindPwdActivity.class);
				// Passes the trimmed username so the find-password screen can prefill it.
				intent.putExtra("username", usernameEdit.getText().toString().trim()+"");
				startActivityForResult(intent, REQUEST_CODE);
				AnimationHelper.pushLeftInAndOut(this);
			}
			break;
		}
		
	}
	
	/**
	 * Blank checks use trimmed text, but the untrimmed text is sent, so " bob " goes to the server
	 * with its spaces. A username of only spaces shows the tip_username message and sends nothing.
	 */
	public void attemptLogin() {
		String msg = "";
		username = usernameEdit.getText().toString();
		password = passwordEdit.getText().toString();
		if (TextUtils.isEmpty(username.trim())) {
			msg = getResources().getString(R.string.tip_username);
		} else if (TextUtils.isEmpty(password.trim())) {
			msg = getResources().getString(R.string.tip_password);
		} else {
			sendRequest(0,username,password);
			return;
		}
		if (!TextUtils.isEmpty(msg)) {
			ToastUtil.showToastShort(this, msg);
		}
	}
	
	private void initLayout() {
		// Uses the layout variant named with the 480 suffix.
		setContentLayout(R.layout.activity_user_login_layout_480);
		
	}
	/**
	 *  1.set the ZlzsApplication.instance.userInfo
	 *  2.set ZlzsApplication.instance.isLoggedIn true
	 *  3.save the login state and the json with the login name and password
	 * @param json
	 */
	private void saveLoginUser(String json) {
			try {
				UserInfo2 userInfo = JSON.parseObject(json, UserInfo2.class);
				ZlzsApplication.instance.userInfo = userInfo;
				ZlzsApplication.instance.isLoggedIn = true;
				PreferenceEditor.make(getApplicationContext()).setBooleanData("user_is_login", true);
				// -------------- add new message to ZlzsApplication.instance.userInfo
				ZlzsApplication.instance.userInfo.login_username = username;
				ZlzsApplication.instance.userInfo.login_password = password;
				// 把用户名和密码插入到 json 最后的 } 之前
				StringBuffer newMessage = new StringBuffer().append(",").append("\"").append("login_username").append("\"").append(":")
						   .append(JSONObject.quote(username)).append(",").append("\"").append("login_password")
						   .append("\"").append(":").append(JSONObject.quote(password));
				StringBuffer mJson = new StringBuffer(json);
				// Assumes the reply's last character is the closing brace: for {"uid":5} of length
				// 9, inserting at index 8 gives
				// {"uid":5,"login_username":"a","login_password":"b"}. An empty reply makes the
				// index -1 and throws, which the catch below logs, so nothing is saved.
				mJson.insert(json.length() - 1, newMessage.toString());
				
				AppConfig.saveUserInfoJson(getApplicationContext(), mJson.toString());
					
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	/**
	 * Locks or unlocks the fields and links while a request runs; the login button is left
	 * enabled.
	 */
	private void setInputsEnabled(boolean flag) {
		registerView.setEnabled(flag);
		findPwdView.setEnabled(flag);
		usernameEdit.setEnabled(flag);
		passwordEdit.setEnabled(flag);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code RESULT_OK with data signs in straight away with the returned
		// credentials, skipping the blank checks in attemptLogin, whichever child screen sent it.
		if(resultCode == RESULT_OK && data != null){
			String receiveName = data.getStringExtra(USERNAME_KEY);
			String receivePwd = data.getStringExtra(PASSWORD_KEY);
			usernameEdit.setText(receiveName);
			passwordEdit.setText(receivePwd);
			username = receiveName;
			password = receivePwd;
			sendRequest(0, receiveName, receivePwd);
		}
	}
}
