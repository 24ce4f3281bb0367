/*
 * A settings screen that binds its rows to a single click handler and routes network actions
 * through numbered requests. Requests 0, 1 and 2 check for a newer version, log out, and toggle
 * whether the nickname is shown; each reply comes back through showDataView under the same number.
 * Two child screens report back through onActivityResult: request code 1 is the logout
 * confirmation and request code 2 is the rating prompt. The text size choice and the rating
 * opt-out are saved as preferences. Login state and user info live on the shared application
 * instance and are cleared on logout.
 */
package com.ts.zlzs.apps.account.more;

import com.ts.zlzs.download.StorageUtils;
import com.ixvivel.http.HttpClient;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.ixvivel.struct2.bitmap.ImageCache;
import com.ixvivel.struct2.bitmap.ImageCacheManager;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.ui.index.download.CommonHintActivity;
import com.ts.zlzs.activity.UmengAppListActivity;
import com.ts.zlzs.ui.personal.systemsetting.AboutUsActivity;
import com.ts.zlzs.ui.personal.systemsetting.DisclaimerActivity;
import com.ts.zlzs.ui.personal.systemsetting.FeedbackActivity;
import com.ts.zlzs.apps.account.activity.PersonalInforlSetActivity;
import com.ts.zlzs.apps.account.activity.UserLoginActivity;
import com.ixvivel.libs.util.CacheUtils;
import com.ts.zlzs.data.AppVersion;
import com.ts.zlzs.config.AppCache;
import com.ts.zlzs.config.AppConfig;
import com.ixvivel.libs.util.AnimationHelper;
import com.ts.zlzs.utils.AppUtils;
import okhttp3.Call;
import okhttp3.Response;
import com.ixvivel.libs.util.PreferenceEditor;

import java.io.File;

/**
 * 我的-更多
 * 
 */
public class SettingActivity extends BaseZlzsLoadingActivity implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Small image cache, emptied on logout. imageCache below is the large one, emptied by the
	 * clear-cache row.
	 */
	private ImageCache userStore;
	private TextView suggestText, aboutText, versionText, loginText, markText,
			cacheTotalText, disclaimerText;
	private TextView certificationText;
	private LinearLayout loginLayout;
	private RadioGroup textSizeGroup;
	private RelativeLayout cacheLayout;
	private TextView personalDataText, passwordText;
	private ImageView nicknameIcon;
	private RelativeLayout mainLayout;

	/**
	 * Read from the launching intent's "mark" extra, which defaults to true when absent.
	 */
	private boolean showRateFromIntent;
	/**
	 * Persisted "mark" preference, which defaults to true. The rating prompt sets it to false once
	 * the user answers either way, so the prompt is not shown again.
	 */
	private boolean rateEnabled;

	private ZlzsApplication app;
	private String cachePath = null;

	private String versionName;

	boolean dialogShowing = false;
	boolean dialogShown = false;

	private AppVersion latestVersion = null;
	private ImageCache imageCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_setting_layout);
		// Must be read before setViews, because setViews builds the version row label from it.
		versionName = com.ixvivel.libs.util.AppUtils.getCurrentVersionName(this);
		showRateFromIntent = getIntent().getBooleanExtra("mark", true);

		rateEnabled = PreferenceEditor.make(this).getBooleanData("mark",
				true);
		// This runs before app, userStore and imageCache are assigned, so setViews must not use
		// them. Only the click and result handlers, which run later, touch them.
		setViews();
		app = (ZlzsApplication) getApplication();
		userStore = ImageCacheManager.getInstance(this).getCache("img_small");
		imageCache = ImageCacheManager.getInstance(this).getCache("img_big");
	}

	@Override
	public void setTitleViews() {
		titleLeftIcon.setVisibility(View.VISIBLE);
		titleRightText.setVisibility(View.INVISIBLE);
		titleText.setText("设置");
	}

	@Override
	public void setViews() {
		aboutText = (TextView) findViewById(R.id.activity_more_layout_tv_about);
		suggestText = (TextView) findViewById(R.id.activity_more_layout_tv_suggest);
		versionText = (TextView) findViewById(R.id.activity_more_layout_tv_version);
		loginText = (TextView) findViewById(R.id.activity_more_layout_tv_login);
		markText = (TextView) findViewById(R.id.activity_more_layout_tv_mark);
		cacheTotalText = (TextView) findViewById(R.id.activity_more_layout_tv_total);
		disclaimerText = (TextView) findViewById(R.id.activity_more_layout_tv_disclaimer);
		cacheLayout = (RelativeLayout) findViewById(R.id.activity_more_layout_rl_cache);
		loginLayout = (LinearLayout) findViewById(R.id.activity_more_layout_ll_login);
		textSizeGroup = (RadioGroup) findViewById(R.id.activity_more_layout_rg_text);
		personalDataText = (TextView) findViewById(R.id.activity_setting_tv_data);
		nicknameIcon = (ImageView) findViewById(R.id.activity_setting_iv_nickname);
		passwordText=(TextView) findViewById(R.id.activity_setting_tv_password);
		versionText.setText("检查更新（当前版本" + versionName + "）");
		// The listener is attached before initTextSize calls check(). Restoring the saved choice
		// therefore writes it straight back through onCheckedChanged.
		textSizeGroup.setOnCheckedChangeListener(this);
		aboutText.setOnClickListener(this);
		suggestText.setOnClickListener(this);
		versionText.setOnClickListener(this);
		markText.setOnClickListener(this);
		loginLayout.setOnClickListener(this);
		cacheLayout.setOnClickListener(this);
		disclaimerText.setOnClickListener(this);
		findViewById(R.id.activity_more_layout_tv_recommend).setOnClickListener(
				this);
		personalDataText.setOnClickListener(this);
		nicknameIcon.setOnClickListener(this);
		passwordText.setOnClickListener(this);
	
		// The prompt opens only when both the intent extra and the saved preference allow it. Its
		// answer arrives in onActivityResult under request code 2.
		if (showRateFromIntent && rateEnabled) {
			Intent i = new Intent(this, MoreCancelActivity.class);
			i.putExtra("hints",
					"您好，医友！给个五星评价吧，您的鼓励将增强我们改进产品的信心!");
			i.putExtra("ok", "马上评论");
			i.putExtra("cancel", "残忍拒绝");
			i.putExtra("gone", true);
			i.putExtra("type", "1");
			startActivityForResult(i, 2);
		}
		initTextSize();
		updateLoginState();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initTextSize() {
		// Stored values are 1 for big, 2 for mid and 3 for small, with 3 as the default when
		// nothing is saved.
		int flag = PreferenceEditor.make(this).getIntData("textSize", 3);
		switch (flag) {
		case 1:
			textSizeGroup.check(R.id.activity_more_layout_text_big);
			break;
		case 2:
			textSizeGroup.check(R.id.activity_more_layout_text_mid);
			break;
		case 3:
			textSizeGroup.check(R.id.activity_more_layout_text_small);
			break;
		// Any other stored value, for example 7, selects small. Through the listener this also
		// rewrites the preference to 3.
		default:
			textSizeGroup.check(R.id.activity_more_layout_text_small);
			break;
		}
	}

	private void updateLoginState() {
		// Picks the label, background and left icon for the login row. Only the left drawable is
		// set, so setBounds is needed before setCompoundDrawables.
		if (ZlzsApplication.instance.isLoggedIn) {
			loginText.setText("注销帐号");
			loginLayout.setBackgroundResource(R.drawable.selector_btn_setting_exit);

			Drawable drawable = getResources().getDrawable(
					R.drawable.ic_setting_exit);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			loginText.setCompoundDrawables(drawable, null, null, null);

		} else {
			loginText.setText("登录帐号");
			loginLayout.setBackgroundResource(R.drawable.selector_btn_setting_login);
			Drawable drawable = getResources().getDrawable(
					R.drawable.ic_setting_login);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			loginText.setCompoundDrawables(drawable, null, null, null);
		}

		// This method also fills the cache-size label and sets cachePath, which the clear-cache
		// click depends on.
		cachePath = StorageUtils.getCachePath(getApplicationContext());
		// A null or empty path, or a directory that does not exist, is shown as "0b" rather than
		// measured.
		if (cachePath != null && !"".equals(cachePath)) {
			File f = new File(cachePath);
			if (f.exists()) {
				String size = CacheUtils.getCacheSize(
						f);
				cacheTotalText.setText(getString(R.string.setting_total_cache)
						+ ":" + size);
			} else {
				cacheTotalText.setText(getString(R.string.setting_total_cache)
						+ ":" + "0b");
			}
		} else {
			cacheTotalText.setText(getString(R.string.setting_total_cache)
					+ ":" + "0b");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		handleClick(v.getId());

	}

	@SuppressLint("NewApi")
	protected void handleClick(final int id) {
		switch (id) {
		case R.id.activity_more_layout_tv_version:// 检查更新
			// The flag is set in checkVersion, so repeated taps do not send a second version check
			// while the flag is true.
			if (!requestFlags[0]) {
				showLoading();
				sendRequest(0);
			}
			break;
		case R.id.activity_more_layout_rl_cache:// 清除缓存
			// The large image cache is cleared on every tap. The file deletion and the toast
			// happen only when updateLoginState found a cache path.
			imageCache.clearCache();
			if (cachePath != null) {
				CacheUtils.deleteContents(new File(cachePath));
				CacheUtils.cleanInternalCache(getApplicationContext());
				showShortToastRes(R.string.setting_cache_clear);
				cacheTotalText.setText(getString(R.string.setting_total_cache)
						+ ":" + "0b");
			}
			break;
		case R.id.activity_setting_tv_data:// 个人资料
			startActivity(new Intent(this, PersonalInforlSetActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.activity_setting_iv_nickname:// 公开昵称切换
			AppCache.nicknameClicked=true;
			// A current value of 1 sends "0" to hide the nickname. Otherwise it sends "1", but
			// only if a nickname exists; an empty nickname shows a toast and sends nothing. The
			// local value is flipped later, in showDataView, once the server replies.
			if(ZlzsApplication.instance.userInfo.set_showname==1){
				sendRequest(2,"0");
			}else{
				if(TextUtils.isEmpty(ZlzsApplication.instance.userInfo.nickname)){
					showShortToast("您还没有设置昵称");
				}else{
					sendRequest(2,"1");
				}
			}
			break;
		case R.id.activity_setting_tv_password:// 密码修改
			if(ZlzsApplication.instance.isLoggedIn){//已经登录时
				startActivity(new Intent(this,UserResetPasswordActivity.class));
			}else{
				startActivity(new Intent(this,UserLoginActivity.class));//修改默认密码->登录界面
			}
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				
			break;
		case R.id.activity_more_layout_tv_suggest:// 意见反馈
			startActivity(new Intent(this, FeedbackActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.activity_more_layout_tv_about:// 关于我们
			startActivity(new Intent(this, AboutUsActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.activity_more_layout_tv_disclaimer:// 免责声明
			startActivity(new Intent(this, DisclaimerActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.activity_more_layout_tv_mark:
			// Exceptions are caught because starting the intent can throw when no installed app
			// handles the market URI.
			try {
				Uri uri = Uri.parse("market://details?id=com.ts.zlzs");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.activity_more_layout_tv_recommend:
			startActivity(new Intent(getApplicationContext(),UmengAppListActivity.class));
			AnimationHelper.pushLeftInAndOut(this);
			break;
		case R.id.activity_more_layout_ll_login:
			// Logged-in users first see a confirmation screen, and the logout request is sent only
			// if that screen returns OK.
			if(ZlzsApplication.instance.isLoggedIn){
				showLogoutConfirm();
			} else{
				AnimationHelper.pushRightInAndOut(this);
				startActivity(new Intent(this, UserLoginActivity.class));
			}
			break;
		case R.id.title_iv_left:
			finish();
			AnimationHelper.pushRightInAndOut(this);
			break;
		}

	}

	@Override
	public void sendRequest(int type, Object... params) {
		super.sendRequest(type, params);
		// The type number picks the request and must match the case that handles its reply in
		// showDataView. Type 2 expects its first extra parameter to be a String.
		switch (type) {
		case 0:
			checkVersion();
			break;
		case 1:
			logout();
			break;
		case 2:
			modifyShowname((String) params[0]);
			break;
		}
	}

	private void checkVersion() {
		// Marks request 0 as in flight, which is what the version row click checks.
		requestFlags[0] = true;
		showLoading();
		HttpParams params = new HttpParams();
		params.put("app", "zlzs_apk");
		HttpClient.get("http://update.example/check_version", params, 0, this);
	}

	private void logout() {
		requestFlags[1] = true;
		showLoading();
		HttpParams params = new HttpParams();
		params.put("uid", ZlzsApplication.instance.userInfo.uid);
		HttpClient.get("https://service.example/zlzs/v7/user/logout", params, 1, this);
	}

	private void modifyShowname(String showname) {
		requestFlags[2] = true;
		showLoading();
		HttpParams params = new HttpParams();
		params.put("uid", ZlzsApplication.instance.userInfo.uid);
		params.put("key", "set_showname");
		params.put("val", showname);
		HttpClient.post("https://api.medapp.example/zlzs/v7/home/modify/", params, 2, this);
	}


	@Override
	protected void showDataView(int method, String msg) {
		super.showDataView(method, msg);
		switch (method) {
		case 0:
			onVersionResponse(method, msg);
			break;
		case 1:
			onLogoutResponse(method,msg);
			break;
		case 2:
			// Toggles between 1 and 0 instead of reading a value from the reply. A reply for a
			// request the server did not apply would therefore leave the local state inverted.
			ZlzsApplication.instance.userInfo.set_showname = ZlzsApplication.instance.userInfo.set_showname == 1 ? 0 : 1;
			break;
		}
	}

	private void onVersionResponse(int method, String result) {
		try {
			latestVersion = JSONObject.parseObject(result, AppVersion.class);
			// A negative result means the installed version is older, for example current "2.1"
			// against latest "2.3", and this opens the update dialog with the parsed object.
			// Otherwise the label is reset and a toast says the app is already up to date. A parse
			// failure is only printed.
			if (com.ixvivel.libs.util.AppUtils.compareVersion(versionName, latestVersion.getVersion_code()) < 0) {
				Intent intent = new Intent(this, UpdateDialogActivity.class);
				intent.putExtra("version", latestVersion);
				startActivity(intent);
			} else {
				versionText.setText("检查更新（当前版本" + versionName + "）");
				showShortToastRes(R.string.more_last_version);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@SuppressLint("NewApi")
	private void onLogoutResponse(int method,String arg1){
		//注销登录状态
		AppConfig.needRefresh = true;
		// Clears login state both through the static instance and through getApplication. It then
		// broadcasts the login action so that any receivers can refresh.
		ZlzsApplication.instance.isLoggedIn = false;
		ZlzsApplication.instance.userInfo = null;
		ZlzsApplication app = (ZlzsApplication) getApplication();
		app.isLoggedIn = false;
		app.userInfo = null;
		sendBroadcast(new Intent("com.ts.zlzs.apps.kuaiwen.intent.ACTION_LOGIN"));

		// -------------保存登录状态------------------
		PreferenceEditor.make(getApplicationContext()).setBooleanData(
				"user_is_login", false);
		AppCache.noticeCount = 0;// 清空
		AppCache.unreadMessage = 0;// 清空

		loginText.setText("登录帐号");

		loginLayout
				.setBackgroundResource(R.drawable.selector_btn_setting_login);

		Drawable drawable = getResources().getDrawable(
				R.drawable.ic_setting_login);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		loginText.setCompoundDrawables(drawable, null, null, null);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// Drops cached small images before closing this screen after logout.
		userStore.clearCache();
		finish();
		AnimationHelper.pushRightInAndOut(this);
	}
	@Override
	public void handleNetErr(Call call, Response error, Exception e, int method) {
		// Hides the loading indicator before the base class handles the error.
		dismissLoading();
		super.handleNetErr(call, error, e, method);
	}

	public void configurePush(int flag) {
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
				this);
		// Flag 1 registers builder id 1, whose notifications clear when tapped and play the
		// default sound. Any other flag registers builder id 2, which uses the default lights.
		if (flag == 1) {
			builder.notificationFlags = Notification.FLAG_AUTO_CANCEL; // 点击后自动清除
			builder.notificationDefaults = Notification.DEFAULT_SOUND; // 开启声音
			JPushInterface.setPushNotificationBuilder(1, builder);
		} else {

			builder.notificationDefaults = Notification.DEFAULT_LIGHTS; // 开启灯光
			JPushInterface.setPushNotificationBuilder(2, builder);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both dialog flags reset whenever the screen pauses.
		dialogShowing = false;
		dialogShown = false;

	}

	private void showLogoutConfirm() {
		Intent i = new Intent(this, CommonHintActivity.class);
		i.putExtra("hints", "确定要注销此帐号?");
		startActivityForResult(i, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// -1 is Activity.RESULT_OK, meaning the user confirmed logout, so request 1 is sent.
			if (-1 == resultCode) {
				sendRequest(1);
			}
			break;
		case 2:
			// The rating prompt's answer comes back as the "type" extra. A cancelled prompt, or
			// one with no data, leaves the "mark" preference unchanged, so the prompt can appear
			// again.
			if (resultCode == RESULT_OK && data != null) {
				String flag = data.getStringExtra("type");
				// "0" opens the store page and then disables future prompts. If starting the store
				// throws, the preference is not written.
				if ("0".equals(flag)) {
					try {
						Uri uri = Uri.parse("market://details?id=com.ts.zlzs");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						PreferenceEditor.make(this).setBooleanData("mark",
								false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("1".equals(flag)) {
					PreferenceEditor.make(this).setBooleanData("mark", false);
				}

			}

			break;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Saves 1, 2 or 3, the same codes that initTextSize reads back.
		switch (checkedId) {
		case R.id.activity_more_layout_text_big:// 大号字体
			PreferenceEditor.make(this).setIntData("textSize", 1);
			break;
		case R.id.activity_more_layout_text_mid:// 中号字体
			PreferenceEditor.make(this).setIntData("textSize",
					2);
			break;
		case R.id.activity_more_layout_text_small:// 小号字体
			PreferenceEditor.make(this).setIntData("textSize", 3);
			break;
		}
	}
	
	private void updateCertificationStatus(){
		if(certificationText!=null){
			// Maps status 0, 1 and 2 to labels. Any other value leaves the text unchanged, and a
			// null certificationText skips the method entirely.
			if(ZlzsApplication.instance.userInfo.status_certification==0){//未通过认证
				certificationText.setText("尚未认证");
			}else if(ZlzsApplication.instance.userInfo.status_certification==1){
				certificationText.setText("已通过认证");
			}else if(ZlzsApplication.instance.userInfo.status_certification==2){
				certificationText.setText("正在审核当中");
			}
		}
	}
}
