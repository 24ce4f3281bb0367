/*
 * Personal-centre screen that shows the logged-in user's avatar, name, forum id and coin count
 * from app.userInfo, plus extra rows built from the cached "mine_menu" JSON. Sign-in uses one
 * endpoint twice: op "show" (tag 1) reads today's state when the screen is built, and op "signin"
 * (tag 0) runs when the button is tapped. Each resume refetches the coin total (tag 2), and
 * onSuccessData routes all three tags. Slots 0 to 2 of loadingFlags match these tags and stop a
 * request from being sent twice while one is marked in progress. Visibility is tracked through
 * onHiddenChanged and pause/resume, and error reporting is passed to the base class only while the
 * screen is visible.
 */
package com.ts.zlzs.ui.tabfragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.lzy.okgo.model.HttpParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.model.coin.CoinRecordList;
import com.ts.zlzs.bean.forum.IconTitleLink;
import com.ts.zlzs.points.PointsRecord;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.personal.AiyiCoinActivity;
import com.ts.zlzs.ui.personal.MyCollectionActivity;
import com.ts.zlzs.ui.personal.MyMsgActivity;
import com.ts.zlzs.ui.personal.MyReplyActivity;
import com.ts.zlzs.ui.personal.MyThemesActivity;
import com.ts.zlzs.ui.personal.PersonalDataSettingActivity;
import com.ts.zlzs.ui.personal.SystemSettingActivity;

import java.util.List;

/**
 * 个人中心
 */
public class PersonalFragment extends BaseFragment {

	private ImageView avatarView;
	private TextView nameView;
	private TextView forumIdView;
	private TextView coinView;
	private LinearLayout itemContainer;
	private TextView rewardView;
	private TextView signDaysView;
	private TextView signButton;
	/**
	 * Set by a successful sign-in or by a non-empty "show" response; once true, tapping the button
	 * shows a toast instead of sending a request.
	 */
	private boolean signedToday = false;
	/**
	 * Static reference to the hosting activity, assigned in initVariable.
	 */
	public static FragmentActivity hostActivity = null;

	private PointsRecord signInResult;
	/**
	 * Updated by onHiddenChanged and on resume; it decides whether errors are surfaced.
	 */
	private boolean isVisibleToUser;
	/**
	 * Records whether the screen was visible when paused, so that onResume can restore visibility.
	 */
	private boolean wasVisibleOnPause;

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container,savedInstanceState);
		// The layout is inflated without a parent, which is why the InflateParams lint warning is
		// suppressed.
		rootView = inflater.inflate(R.layout.frag_personal_layout, null);
		// Views must be looked up before showUserInfo and initMenuItems write into them.
		setViews();
		showUserInfo();
        initMenuItems();
		return rootView;
	}

	@Override
	protected void initVariable(){
		hostActivity = getActivity();
	}

	@Override
	protected void initViews() {
		titleLayout.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {
		signDaysView = (TextView) rootView.findViewById(R.id.activity_yingyong_apps_tv_sign_days);
		nameView = (TextView) rootView.findViewById(R.id.frag_personal_tv_name);
		forumIdView = (TextView) rootView.findViewById(R.id.frag_personal_tv_luntanid);
		coinView = (TextView) rootView.findViewById(R.id.frag_personal_tv_aiyicoin);
		signButton = (TextView) rootView.findViewById(R.id.frag_personal_tv_sign);
		itemContainer = (LinearLayout) rootView.findViewById(R.id.frag_personal_addview);
		rewardView = (TextView) rootView.findViewById(R.id.frag_personal_tv_reward);
		avatarView = (ImageView) rootView.findViewById(R.id.frag_personal_iv_photo);
		// 点击事件
		rootView.findViewById(R.id.frag_personal_rl_personal_info).setOnClickListener(this);
		rootView.findViewById(R.id.frag_personal_rl_title).setOnClickListener(this);
		rootView.findViewById(R.id.frag_personal_rl_mytheme).setOnClickListener(this);
		rootView.findViewById(R.id.frag_personal_rl_myreply).setOnClickListener(this);
		rootView.findViewById(R.id.frag_personal_rl_setting).setOnClickListener(this);
		rootView.findViewById(R.id.frag_personal_rl_mycollection).setOnClickListener(this);
		rootView.findViewById(R.id.frag_personal_rl_aiyicoin).setOnClickListener(this);
		rootView.findViewById(R.id.frag_personal_rl_message).setOnClickListener(this);
		rootView.findViewById(R.id.frag_personal_rl_myexam).setOnClickListener(this);
		signButton.setOnClickListener(this);

	}

	/**
	 * 生成中心列表并进行事件处理
	 */
	private void initMenuItems() {
		String menuStr = helper.getStringData("mine_menu", "");
		if (!TextUtils.isEmpty(menuStr)) {
			try {
				// Each row is added at index i, so the JSON rows go in order ahead of any children
				// the layout already holds.
				final List<IconTitleLink> menuItems = JSONArray.parseArray(menuStr, IconTitleLink.class);
				for (int i = 0; i < menuItems.size(); i++) {
					View view = View.inflate(activity, R.layout.view_item_personal_layout, null);
					ImageView icon = (ImageView) view.findViewById(R.id.view_item_personal_ic_left);
					ImageLoader.getInstance().displayImage(menuItems.get(i).getIcon(), icon, app.imageDisplayOptions);
					TextView text = (TextView) view.findViewById(R.id.view_item_personal_tv_name);
					text.setText(menuItems.get(i).getTitle());
					// A final copy of i lets each click listener open its own item's link.
					final int index = i;
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityNavigator.toAPPWeb(activity, menuItems.get(index).getLink(),  menuItems.get(index).getTitle());
						}
					});
					itemContainer.addView(view, i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void showUserInfo() {
		//取得用户头像
		ImageLoader.getInstance().displayImage(app.userInfo.avatar, avatarView, app.imageDisplayOptions);
		//取得用户名字
		nameView.setText(app.userInfo.username);
		// 获取用户id
		forumIdView.setText("论坛id:" + app.userInfo.uid);
		// 获取用户的金币
		coinView.setText(app.userInfo.coin + "个");

		// Sends the op "show" request (tag 1) so the sign button can reflect today's state.
		loadSignInState();

	}
	
	@Override
	protected void onViewClick(int viewId) {
		super.onViewClick(viewId);
		switch(viewId) {
			case R.id.frag_personal_tv_sign:
				// Taps are ignored while the state request is in progress, because signedToday is
				// not yet known.
				if (!loadingFlags[1]) {
					if (signedToday) {
						showToast("您今天已签到，明天再来吧");
					} else {
						signIn();
					}
				}
				break;
			case R.id.frag_personal_rl_personal_info:
				startActivityForResult(new Intent(getActivity(), PersonalDataSettingActivity.class), 0);// 个人信息
				break;
			case R.id.frag_personal_rl_aiyicoin:// 金币
				Intent intent = new Intent(getActivity(), AiyiCoinActivity.class);
				// Passes the displayed text, for example "120个", and not a bare number.
				intent.putExtra("num", coinView.getText().toString());
				startActivity(intent);
				break;
			case R.id.frag_personal_rl_mytheme:// 我的主题
				openThemesPage(R.string.luntan_theme_create, R.drawable.ic_personalcenter_mytheme, R.string.luntan_theme_no_create, R.string.luntan_theme_no_create_2,"build");
				break;
			case R.id.frag_personal_rl_myreply:// 我的回复
				startActivity(new Intent(getActivity(), MyReplyActivity.class));
				break;
			case R.id.frag_personal_rl_setting:// 设置
				startActivity(new Intent(getActivity(), SystemSettingActivity.class));
				break;
			case R.id.frag_personal_rl_mycollection:
				startActivity(new Intent(activity, MyCollectionActivity.class));
				break;
			case R.id.frag_personal_rl_myexam:
				ActivityNavigator.toMyExamActivity(activity);
				break;
			case R.id.frag_personal_rl_message:
				startActivity(new Intent(getActivity(), MyMsgActivity.class));
				break;
			default:
				break;
		}
		
	}
	
	private void openThemesPage(int titleResId, int iconResId, int messageResId, int detailResId, String type) {
		startActivity(new Intent(getActivity(), MyThemesActivity.class));
	}

	private void signIn() {
		// Flag 0 blocks a second sign-in request, and a loading dialog covers the screen while
		// this one runs.
		if (!loadingFlags[0]) {
			loadingFlags[0] = true;
			showLoadingDialog();
			HttpParams params = new HttpParams();
			params.put("uid", app.userInfo.uid);
			params.put("op", "signin");
			HttpClient.post("https://api.forum.example/zlzs/v9/center/signin", params, 0, this);
		}
	}

	void loadSignInState() {
		if (!loadingFlags[1]) {
			loadingFlags[1] = true;
			HttpParams params = new HttpParams();
			params.put("uid", app.userInfo.uid);
			params.put("op", "show");
			HttpClient.post("https://api.forum.example/zlzs/v9/center/signin", params, 1, this);
		}
	}

	@Override
	protected void onSuccessData(int reqCode, String resultinfo) {
		super.onSuccessData(reqCode, resultinfo);
		switch (reqCode) {
			case 0:// 签到
				// Sign-in succeeded: the returned coins are added to the stored total, so for
				// example "120" plus "5" becomes 125, which is shown and written back as "125".
				signInResult = JSON.parseObject(resultinfo, PointsRecord.class);
				signButton.setBackgroundResource(R.drawable.bg_label_normal);
				signButton.setText("已签到");
				showSignDays(Integer.parseInt(signInResult.getDays()));
				rewardView.setText("获得" + signInResult.getCoins() + "个金币," + signInResult.getCredit() + "个签到积分");
				int coin = Integer.parseInt(app.userInfo.coin) + Integer.parseInt(signInResult.getCoins());
				coinView.setText(coin + "个");
				app.userInfo.coin = "" + coin;
				signedToday = true;
				break;
			case 1:
				// An empty body means the user has not signed in today, so the button is offered
				// in its checked style.
				if (resultinfo.length() == 0) {
					signDaysView.setText("您今天未签到");
					signButton.setBackgroundResource(R.drawable.bg_label_checked);
					signButton.setText("签到");
				} else {
					signInResult = JSON.parseObject(resultinfo, PointsRecord.class);
					showSignDays(Integer.parseInt(signInResult.getDays()));
					rewardView.setText("获得" + signInResult.getCoins() + "个金币," + signInResult.getCredit() + "个签到积分");
					signButton.setBackgroundResource(R.drawable.bg_label_normal);
					signButton.setText("已签到");
					signedToday = true;
				}

				break;
			case 2:
				// Tag 2 replaces the user's coin count with the server's figure.
				CoinRecordList coinRecordList = JSON.parseObject(resultinfo,CoinRecordList.class);
				app.userInfo.coin = "" + coinRecordList.getCoin();
				coinView.setText(app.userInfo.coin + "个");
				break;
			default:
				break;
		}
	}

	private void showSignDays(int signDays) {
		// Characters 6 to 8 follow the six-character prefix "您已连续签到", so the span colours the day
		// count. For 12 that is "12"; for 5 it covers "5天".
		SpannableString string = new SpannableString(String.format("您已连续签到%d天", signDays));
		string.setSpan(new ForegroundColorSpan(Color.parseColor("#f95d63")), 6, 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		if (signDaysView != null) {
			signDaysView.setText(string);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Every resume refetches the coin total, which picks up changes made on other screens.
		loadCoinRecord();
		Logger.i("message onResume isMessageListingLast = " + wasVisibleOnPause);
		// Visibility is restored only when the screen was showing at pause time.
		if (wasVisibleOnPause) {
			isVisibleToUser = true;
			onHiddenChanged(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		Logger.i("message onPause isMessageListing = " + wasVisibleOnPause);
		// Marking the screen hidden during pause stops errors from background requests being
		// shown.
		if(isVisibleToUser) {
			wasVisibleOnPause = true;
			onHiddenChanged(true);
		} else {
			wasVisibleOnPause = false;
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isVisibleToUser = !hidden;
	}

	@Override
	protected void onCodeError(int actionId, String msgInfo) {
		// The base error handling runs only while the screen is visible, so failures in the
		// background stay silent.
		if (isVisibleToUser)
			super.onCodeError(actionId, msgInfo);
	}

	@Override
	public void handleNetErr(Call call, Response error, Exception e,
							 int actionId) {
		if (isVisibleToUser)
			super.handleNetErr(call, error, e, actionId);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 0: // 个人设置页的请求
				// Request 0 comes from the personal-data screen, and the avatar is reloaded
				// whatever the result code.
				ImageLoader.getInstance().displayImage(app.userInfo.avatar, avatarView, app.imageDisplayOptions);
				// 头像
				break;
		}
	}

	private void loadCoinRecord() {
		// Flag 2 prevents overlapping coin requests when the fragment resumes repeatedly.
		if (!loadingFlags[2]) {
			HttpParams params = new HttpParams();
			params.put("uid", app.userInfo.uid);
			params.put("page", "1");
			params.put("limit", "0");
			loadingFlags[2] = true;
			HttpClient.post("https://api.forum.example/zlzs/v9/center/coin_record", params, 2, this);
		}
	}
}
