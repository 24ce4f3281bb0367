/*
 * Shows the signed-in user's real-name verification details. onCreate hides the content and posts
 * the user's uid to the auth-info endpoint. The base class's response callback reaches
 * showDataView, which reveals the scroll view and fills it through showAuthInfo. The parsed reply
 * also sets serviceUid: the message button writes to that account, and the header image compares
 * it with the current user. A named image cache loads the avatar and is paused and resumed with
 * the activity. Network errors appear as a hint, and the error button sends the same request
 * again.
 */
package com.ts.zlzs.apps.account.more;

import com.ixvivel.http.HttpClient;
import com.ts.zlzs.ZlzsApplication;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvivel.struct2.bitmap.ImageCache;
import com.ixvivel.struct2.bitmap.ImageCacheManager;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.ui.MainActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.personal.message.PrivateMsgDetailActivity;
import com.ts.zlzs.apps.account.activity.UserLoginActivity;
import com.ixvivel.libs.util.AnimationHelper;
import com.ts.zlzs.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameSuccessActivity extends BaseZlzsLoadingActivity{

	private TextView infoView,noticeView;
	private ImageView avatarView;
	/**
	 * Uid from the reply's service object. It is empty until a reply is parsed, and also when that
	 * object is absent. Both click handlers pass it on.
	 */
	private String serviceUid;
	private ImageCache imageLoader;
	private String notice;
	private ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_real_name_success_layout);
		setViews();
		sendRequest(0);
		// Looked up by the name img_small from the cache manager. onResume and onPause call into
		// it, so it must be set before they run.
		imageLoader = ImageCacheManager.getInstance(this).getCache("img_small");
		
	}
	
	@Override
	public void setTitleViews() {
		titleLeftIcon.setVisibility(View.VISIBLE);
		titleRightText.setVisibility(View.INVISIBLE);
		titleText.setText(getResources().getString(R.string.setting_authen_true_name));
	}

	@Override
	public void setViews() {
		
		scrollView = (ScrollView)findViewById(R.id.activity_real_name_success_layout);
		// Stays hidden until showDataView receives a reply, so no empty labels show while loading.
		scrollView.setVisibility(View.GONE);
		infoView = (TextView)findViewById(R.id.activity_real_name_success_layout_tv_user_infor);
		avatarView = (ImageView)findViewById(R.id.activity_real_name_success_layout_iv);
		noticeView = (TextView)findViewById(R.id.activity_real_name_success_layout_tv_notice);
		
		findViewById(R.id.activity_real_name_success_layout_btn).setOnClickListener(this);
		findViewById(R.id.activity_real_name_success_iv_manage_head).setOnClickListener(this);
		
	}
	
	/**
	 * Compares the given uid with the signed-in user's uid. Only when they differ does it open
	 * MainActivity and switch to the TabYingYong tab.
	 */
	private void navigateHomeIfNotSelf(boolean paramBoolean,String paramString){
		
		if(!ZlzsApplication.instance.userInfo.uid.equals(paramString)){
			startActivity(new Intent(RealNameSuccessActivity.this,MainActivity.class));
			AppUtils.switchTab(getApplicationContext(), "TabYingYong");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		imageLoader.resume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		imageLoader.pause();
	}
	
	@Override
	public void onClick(View paramView) {
		super.onClick(paramView);
		handleViewClick(paramView.getId());
	}
	
	@SuppressLint("NewApi")
    protected void handleViewClick(int resId) {
		
		Intent intent;
		switch(resId){
		
		case R.id.title_iv_left:
			finish();
			AnimationHelper.pushRightInAndOut(this);
			break;
			
		case R.id.net_error_btn:
			sendRequest(0);
			break;
			
		case R.id.activity_real_name_success_layout_btn:
			
			// Logged-in users go to the private message screen with serviceUid as fid, and others
			// go to login. The slide transition below is applied in both cases.
			if(ZlzsApplication.instance.isLoggedIn){
				intent = new Intent(RealNameSuccessActivity.this,PrivateMsgDetailActivity.class);
				intent.putExtra("fid", serviceUid);
				startActivity(intent);
			}else{
				intent = new Intent(this,UserLoginActivity.class);
				startActivity(intent);
			}
			
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
			
		case R.id.activity_real_name_success_iv_manage_head:
			// Acts only when logged in. It then leaves for the home screen unless serviceUid is
			// the user's own uid.
			if(ZlzsApplication.instance.isLoggedIn){
				navigateHomeIfNotSelf(true, serviceUid);
			}
			break;
		}
	}
	
	@Override
	protected void showErrorMessage(int requestCode, String paramObject) {
		super.showErrorMessage(requestCode, paramObject);
		showHint(paramObject);
	}
	
	@Override
	public void showDataView(int paramInt, String paramString) {
		super.showDataView(paramInt, paramString);
		scrollView.setVisibility(View.VISIBLE);
		showAuthInfo(paramInt,paramString);
	}
	
	protected void showAuthInfo(int requestCode, String paramString) {
		
		dataLayout.setVisibility(View.VISIBLE);
		
		// optString yields an empty string for a missing key, so an absent field still prints its
		// label with nothing after it. Only a body that is not valid JSON throws, and then no text
		// view is updated.
		try {
			JSONObject json = new JSONObject(paramString);
			StringBuilder infoBuilder = new StringBuilder("");
			
			String realName = json.optString("realname");
			infoBuilder.append("真实姓名：").append(realName).append("\n");
			
			String email = json.optString("email");
			infoBuilder.append("电子邮箱：").append(email).append("\n");
			
			String province = json.optString("area");
			infoBuilder.append("所在城市：").append(province).append("\n");
			
			String clinic = json.optString("clinic");
			infoBuilder.append("职        称：").append(clinic).append("\n");
			
			String dept = json.optString("dept");
			infoBuilder.append("科        室：").append(dept).append("\n");
			
			String hospital = json.optString("hospital");
			infoBuilder.append("所在医院：").append(hospital).append("\n");
			
			String code = json.optString("code");
			infoBuilder.append("医师职业证号：").append(code).append("\n");
			
			String mobile = json.optString("mobile");
			infoBuilder.append("手机号码：").append(mobile);

			String headPic = json.optString("avatar");
			imageLoader.display(avatarView,headPic,R.drawable.ic_logo_72);
			
			JSONObject serviceJson = json.optJSONObject("service");
			// An absent service object is replaced by an empty one, so serviceUid and the notice
			// become empty strings instead of failing.
			if (serviceJson == null) serviceJson = new JSONObject();
			
			serviceUid = serviceJson.optString("uid");
			String noticeStr = serviceJson.optString("notice");
			notice = noticeStr;
			noticeView.setText(noticeStr);
			
			infoView.setText(infoBuilder.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void sendRequest(int taskId, Object... paramVarArgs) {
		super.sendRequest(taskId, paramVarArgs);
		showLoading();
		HttpParams requestParams = new HttpParams();
		requestParams.put("uid", ZlzsApplication.instance.userInfo.uid);
		HttpClient.post("https://api.clinic.example/zlzs/v7/home/authinfo/", requestParams, 0, this);
	}
}
