/*
 * Shows one circle member's profile, fetched from the circle home endpoint with the current user's
 * uid and the member's uid, and offers either messaging or a friend request. initVariable reads
 * the member uid, loadHomeData posts request 0, and showDataView routes that reply through
 * parseHomeData into bindMemberInfo, which fills the views and picks the button and title actions.
 * friendInfo holds the parsed member that the click handlers read. Two broadcast receivers can
 * close the page or reload it, and either failure callback closes it.
 */
package com.ts.zlzs.ui.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Response;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.views.RoundImageView;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.bean.contact.DoctorInfo;
import com.ts.zlzs.constants.AppConstants;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.personal.PersonalDataSettingActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/**
 * 成员主页
 * 
 */
public class CircleGroupMemberHomeActivity extends BaseActivity {

	/**
	 * 好友ID
	 */
	private String friendUid;

	/**
	 * 头像
	 */
	private RoundImageView avatarImage;

	/**
	 * 姓名
	 */
	private TextView nameText;

	/**
	 * 论坛id
	 */
	private TextView bbsIdText;

	/**
	 * 用户名
	 */
	private TextView nicknameText;

	/**
	 * 个性签名
	 */
	private TextView signText;

	/**
	 * 所在地
	 */
	private TextView locationText;

	/**
	 * 科室
	 */
	private TextView departmentText;

	/**
	 * 所在医院
	 */
	private TextView hospitalText;

	/**
	 * 发消息
	 */
	private TextView nextButton;

	/**
	 * 内容
	 */
	private LinearLayout contentLayout;

	/**
	 * 用戶信息
	 */
	private DoctorInfo friendInfo;
	
	/**
	 * The same filter object gains a second action before the second registration, so
	 * refreshReceiver reacts to both the finish action and the friend remark action, while
	 * finishReceiver reacts only to the finish action.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_circle_group_member_home_layout);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixvivel.zlzs.intent_finish_group_member_home");
		registerReceiver(finishReceiver, filter);
		
		filter.addAction(AppConstants.friendRemarkIntent);
		registerReceiver(refreshReceiver, filter);

		setViews();
		loadHomeData();
	}

	/**
	 * Without a member uid there is nothing to request, so the page shows a toast and closes.
	 */
	@Override
	protected void initVariable() {
		friendUid = getIntent().getStringExtra("uId");
		if (TextUtils.isEmpty(friendUid)) {
			showShortToast("数据错误，请稍后重试");
			finish();
		}
	}

	/**
	 * The right icon is set but stays hidden until bindMemberInfo confirms the member is a friend.
	 */
	@Override
	protected void setTitleViews() {
		// 隐藏右侧按钮
		titleRightIcon.setImageResource(R.drawable.ic_tittle_circle_more);
		titleRightIcon.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {
		contentLayout = (LinearLayout) findViewById(R.id.act_circle_group_member_home);
		contentLayout.setVisibility(View.GONE);
		avatarImage = (RoundImageView) findViewById(R.id.act_circle_group_member_home_iv_avatar);
		nameText = (TextView) findViewById(R.id.act_circle_group_member_home_tv_name);
		bbsIdText = (TextView) findViewById(R.id.act_circle_group_member_home_tv_bbs_id);
		nicknameText = (TextView) findViewById(R.id.act_circle_group_member_home_tv_nickname);
		signText = (TextView) findViewById(R.id.act_circle_group_member_home_tv_sign);
		locationText = (TextView) findViewById(R.id.act_circle_group_member_home_tv_location);
		departmentText = (TextView) findViewById(R.id.act_circle_group_member_home_tv_department);
		hospitalText = (TextView) findViewById(R.id.act_circle_group_member_home_tv_hospital);
		nextButton = (TextView) findViewById(R.id.act_circle_group_member_home_tv_next);

		nextButton.setOnClickListener(this);
	}

	/**
	 * Clicks on the send button are handled here along with the title buttons. friendInfo is read
	 * here, so these branches rely on the profile having been parsed.
	 */
	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		if (id == R.id.title_iv_right) {
			ActivityNavigator.toFriendSettingCircle(this, friendInfo);
		} else if (id == R.id.act_circle_group_member_home_tv_next) { // 发消息
			// For a friend, an open conversation page is asked to close before a private chat is
			// opened. The chat target is "iiyi" plus the uid, and the title is the remark name, or
			// the username when that is empty. The group details page is then closed along with
			// this one.
			if (friendInfo.getIsfriend() == 1) {// 是好友了， 可以发消息和设置
				sendBroadcast(new Intent("com.ixvivel.zlzs.intent_finish_conversation"));
				if (!TextUtils.isEmpty(friendInfo.getName())) {// 设置了昵称了
					RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE, "iiyi" + friendInfo.getUid(), friendInfo.getName());
				} else {
					RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE, "iiyi" + friendInfo.getUid(), friendInfo.getUsername());
				}
				sendBroadcast(new Intent("com.ixvivel.zlzs.intent_finish_group_details"));
				finish();
			} else { // 非好友，添加为好友
				ActivityNavigator.toCircleFriendVerification(this, friendInfo.getUid(),application.userInfo.username);
			}
		} else if (id == R.id.title_tv_right) {
			// The right text is only shown when the profile is the user's own, so this opens their
			// own settings.
			startActivity(new Intent(this, PersonalDataSettingActivity.class));
		}
	}

	/**
	 * requestFlags[0] is set before posting, so a call made while it is true, for example a
	 * refresh broadcast, sends nothing. Request code 0 is what showDataView matches.
	 */
	private void loadHomeData() {
		if (!requestFlags[0]) {
			
			requestFlags[0] = true;
			showLoading();
			HttpParams params = new HttpParams();
			params.put("uid", application.userInfo.uid);
			params.put("fid", friendUid);
			HttpClient.post("https://app.example/zlzs/v9/circle/home", params, 0, this);
		}
	}

	private void parseHomeData(String result) {
		// The reply body is mapped straight onto DoctorInfo; a null result leaves the views hidden
		// because bindMemberInfo does nothing for null.
		friendInfo = JSONObject.parseObject(result, DoctorInfo.class);
		bindMemberInfo(friendInfo);
	}

	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			loadHomeData();
		}
	};
	
	@Override
	protected void showDataView(int what, String result) {
		super.showDataView(what, result);
		switch (what) {
		case 0:
			parseHomeData(result);
			break;

		default:
			break;
		}
	}

	@Override
	protected void showNetworkToast(Response error, int what) {
		// A network failure or a server error message closes the page, because the content layout
		// stays hidden without data.
		super.showNetworkToast(error, what);
		finish();
	}

	@Override
	protected void showErrorMessage(int what, String message) {
		super.showErrorMessage(what, message);
		finish();
	}
	                                        
	/**
	 * Makes the content visible and fills each field. The title and name use the remark name and
	 * fall back to the username. The signature, department, area and hospital show "无" when empty.
	 */
	private void bindMemberInfo(DoctorInfo memberInfo) {
		if (memberInfo != null) {
			contentLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(memberInfo.getAvatar(), avatarImage, application.imageDisplayOptions);
			nicknameText.setText("用户名：" + memberInfo.getUsername());
			if(TextUtils.isEmpty(memberInfo.getName())){
				titleText.setText("" + memberInfo.getUsername());
			}else{
				titleText.setText("" +memberInfo. getName());
			}
			bbsIdText.setText("论坛id：" + memberInfo.getUid());
			if(TextUtils.isEmpty(memberInfo.getName())){
				nameText.setText(memberInfo.getUsername());
			}else{nameText.setText(memberInfo.getName());}
			if(TextUtils.isEmpty(memberInfo.getSignature())){
				signText.setText("无");
			}else{
				signText.setText("" + memberInfo.getSignature());
			}
			
			if(TextUtils.isEmpty(memberInfo.getDept())){
				departmentText.setText("无");
			}else{
				departmentText.setText("" + memberInfo.getDept());
			}
			
			if(TextUtils.isEmpty(memberInfo.getArea())){
				locationText.setText("无");
			}else{
				locationText.setText("" + memberInfo.getArea());
			}
			if(TextUtils.isEmpty(memberInfo.getHospital())){
				hospitalText.setText("无");
			}else{
				hospitalText.setText("" + memberInfo.getHospital());
			}

			// For the user's own profile, the send button and friend-settings icon are hidden and
			// the right text offers profile editing. Otherwise the button reads as send message or
			// add to contacts, depending on isfriend being 1.
			if (application.userInfo.uid.equals(memberInfo.getUid())) {// 如果是本人
				nextButton.setVisibility(View.GONE);
				titleRightIcon.setVisibility(View.GONE);
				titleRightText.setText("修改资料");
				titleRightText.setVisibility(View.VISIBLE);
			} else {
				nextButton.setVisibility(View.VISIBLE);
				if (memberInfo.getIsfriend() == 1) {// 是好友
					nextButton.setText("发消息");
					titleRightIcon.setVisibility(View.VISIBLE);
				} else {// 非好友
					nextButton.setText("添加到通讯录");
					titleRightIcon.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (finishReceiver != null) {
			unregisterReceiver(finishReceiver);
		}
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}
	}
}
