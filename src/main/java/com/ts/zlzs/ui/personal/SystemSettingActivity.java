/*
 * Drives the settings screen: setViews binds the rows and the text-size radio group, restores the
 * saved text size, and shows the cache size and version, and each row click is dispatched by view
 * id through handleTitleClick. Two network actions share the base activity's request path: action
 * 0 is the version check and action 1 is the log upload, and their replies come back through
 * showDataView and onAfter under the same codes. requestFlags[0] and requestFlags[1] block a
 * second request of each kind while they are set. Text size is kept under the "textSize"
 * preference as 1, 2 or 3; onCheckedChanged writes it and setViews reads it back.
 */
package com.ts.zlzs.ui.personal;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.AppUtils;
import com.ixvivel.libs.util.LogFiles;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.PreferenceEditor;
import com.ixvivel.libs.util.ToastUtil;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.data.AppVersion;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.personal.systemsetting.AboutUsActivity;
import com.ts.zlzs.ui.personal.systemsetting.DisclaimerActivity;
import com.ts.zlzs.ui.personal.systemsetting.FeedbackActivity;
import com.ts.zlzs.apps.account.more.UpdateDialogActivity;
import com.ts.zlzs.apps.account.more.UserResetPasswordActivity;
import com.ts.zlzs.ui.tabfragment.PersonalFragment;
import com.ixvivel.libs.util.CacheUtils;
import com.ts.zlzs.views.DialogHelper;

import io.rong.imkit.RongIM;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 功能：设置界面
 */
public class SystemSettingActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	private RelativeLayout changePasswordLayout,
			feedbackLayout, aboutUsLayout, gradeLayout, checkUpdateLayout,
			declarationLayout, cleanCacheLayout, protocolLayout;
	private TextView logoutText, cacheSizeText, versionText;
	private RadioGroup textSizeGroup;
	public RadioButton smallTextRadio;
	public RadioButton middleTextRadio; 
	public RadioButton bigTextRadio; 

	private String versionName;
	private AppVersion versionInfo = null;
	/**
	 * Static handle to the most recently created instance, assigned in onCreate.
	 */
	public static SystemSettingActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_system_setting_layout);
		instance = this;
		setViews();
	}

	@Override
	protected void initVariable() {
		versionName = AppUtils.getCurrentVersionName(this);
	}

	@Override
	protected void setTitleViews() {
		titleText.setText("设置");
		titleRightText.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {
		bigTextRadio = (RadioButton) findViewById(R.id.act_systemsetting_rb_big);
		middleTextRadio = (RadioButton) findViewById(R.id.act_systemsetting_rb_middle);
		smallTextRadio = (RadioButton) findViewById(R.id.act_systemsetting_rb_small);
		checkUpdateLayout = (RelativeLayout) findViewById(R.id.act_systemsetting_rl_check_update);
		cleanCacheLayout = (RelativeLayout) findViewById(R.id.act_systemsetting_rl_clean_chache);
		changePasswordLayout = (RelativeLayout) findViewById(R.id.act_systemsetting_rl_changepwd);
		feedbackLayout = (RelativeLayout) findViewById(R.id.act_systemsetting_rl_feedback);
		aboutUsLayout = (RelativeLayout) findViewById(R.id.act_systemsetting_rl_aboutus);
		declarationLayout = (RelativeLayout) findViewById(R.id.act_systemsetting_rl_declaration);
		protocolLayout = (RelativeLayout) findViewById(R.id.act_systemsetting_rl_protocol);
		gradeLayout = (RelativeLayout) findViewById(R.id.act_systemsetting_rl_grade);
		logoutText = (TextView) findViewById(R.id.act_systemsetting_tv_loginout);
		textSizeGroup = (RadioGroup) findViewById(R.id.act_systemsetting_rg_ziti);
		cacheSizeText = (TextView) findViewById(R.id.act_system_tv_huancun);
		versionText = (TextView) findViewById(R.id.act_system_tv_version);
		findViewById(R.id.act_systemsetting_rl_upload_log).setOnClickListener(this);
		checkUpdateLayout.setOnClickListener(this);
		cleanCacheLayout.setOnClickListener(this);
		changePasswordLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		aboutUsLayout.setOnClickListener(this);
		declarationLayout.setOnClickListener(this);
		protocolLayout.setOnClickListener(this);
		gradeLayout.setOnClickListener(this);
		logoutText.setOnClickListener(this);
		textSizeGroup.setOnCheckedChangeListener(this);
		// The cache size is read inside a try, so a failure leaves the label at its layout text
		// instead of stopping the rest of setup.
		File cacheFile = new File(getCacheDir().getPath());
		try {
			cacheSizeText.setText("当前可清空缓存："
					+ CacheUtils.getCacheSize(cacheFile));
		} catch (Exception e) {
			e.printStackTrace();
		}
		versionText.setText("检查更新（当前版本" + versionName + "）");
		// The stored size maps back to a radio button: 1 is big, 2 is middle and 3 is small. When
		// nothing is stored, the default 2 checks middle, and any other value checks none. Because
		// the listener is registered above, checking a radio here also fires onCheckedChanged,
		// which writes the same value back.
		int gradeState = dataHelper
				.getIntData(
						"textSize",
						2);
		switch (gradeState) {
		case 1:
			bigTextRadio.setChecked(true);
			break;
		case 2:
			middleTextRadio.setChecked(true);
			break;
		case 3:
			smallTextRadio.setChecked(true);
			break;
		}
	}

	/**
	 * Finishes the cache-clear flow after its one-second delay: what 1 (cleared) resets the size
	 * label, and what 2 (failed) only hides the loading indicator.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dismissLoading();
				cacheSizeText.setText("0.0KB");
				break;
			case 2:
				dismissLoading();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		switch (id) {
		case R.id.act_systemsetting_rl_check_update:
			checkUpdate();
			break;
		case R.id.act_systemsetting_rl_clean_chache:
			// The cache is cleared synchronously. The result code is posted one second later, so
			// the loading indicator stays visible briefly whether the clear succeeded or failed.
			Message msg = new Message();
			showLoading();
			try {
				CacheUtils.cleanInternalCache(getApplicationContext());
				msg.what = 1;
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 2;
			}
			handler.sendMessageDelayed(msg, 1000);
			break;
		case R.id.act_systemsetting_rl_changepwd:
			startActivity(new Intent(this,
					UserResetPasswordActivity.class));
			break;
		case R.id.act_systemsetting_rl_feedback:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.act_systemsetting_rl_aboutus:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.act_systemsetting_rl_declaration:
			startActivity(new Intent(this, DisclaimerActivity.class));
			break;
		case R.id.act_systemsetting_rl_protocol:
			ActivityNavigator.toAPPWeb(this, "https://m.medapp.example/index/about", "");
			break;
		case R.id.act_systemsetting_rl_grade:
			try {
				// If no installed app handles market links, startActivity throws and the toast is
				// shown instead.
				Uri uri = Uri.parse("market://details?id=com.ts.zlzs");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				showShortToast("哎呀！你的手机好像没有安装应用商店噢~");
			}
			break;
		case R.id.act_systemsetting_rl_upload_log: //上传日志
			// The log archive is named after the package and the device UUID. The callback either
			// offers the upload together with the file size or reports the error text.
			Logger.getLogZipFilePath(getPackageName() + "_" + application.deviceUuid + ".log", new LogFiles.LogFileCallback() {
				@Override
				public void onSuccess(final String filePath) {
					long fileLen = new File(filePath).length();
					// 2097152 bytes is 2 × 1024 × 1024, so a file of 2 MB or more adds a hint to
					// use Wi-Fi.
					String extraMsg = fileLen < 2097152 ? "" : "，建议用WIFI网络提交（如果流量充足请忽略）"; //如果超过2M，提示用WiFi网络
					String formatLen = FormetFileSize(fileLen);
					DialogHelper.showDialog(SystemSettingActivity.this, "日志文件大小为" + formatLen + extraMsg, "提交", "取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only the OK button starts the upload; any other button does nothing
							// here.
							if (v.getId() == R.id.dialog_prompt_btn_ok) {
								uploadLog(filePath);
							}
						}
					});
				}
				
				@Override
				public void onError(String errorMsg) {
					ToastUtil.showToastLong(getApplicationContext(), "日志数据异常，错误信息：\n" + errorMsg);
				}
			});
			break;
		case R.id.act_systemsetting_tv_loginout:
			DialogHelper.showDialog(SystemSettingActivity.this, "确定要退出登录吗?", "确定", "取消", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (view.getId() == R.id.dialog_prompt_btn_ok) {
						/** 更新全局属性 **/
						application.isLoggedIn = false;
						application.userInfo.uid = "0";
						dataHelper.setBooleanData("isLogin",
								false);
						dataHelper.setStringData("uid",
								"0");
						dataHelper.setBooleanData("user_is_login_out", true);
						sendBroadcast(new Intent("jky_finishall")); //关闭所有activity
						sendBroadcast(new Intent("intent_action_login_out"));
						PersonalFragment.hostActivity.finish();
						ActivityNavigator.toLogin(SystemSettingActivity.this);
						RongIM.getInstance().logout(); //退出融云
						finish();
					}
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each radio writes its code: big is 1, middle is 2 and small is 3.
		switch (checkedId) {
		case R.id.act_systemsetting_rb_big:
			PreferenceEditor
					.make(this)
					.setIntData(
							"textSize",
							1);
			break;
		case R.id.act_systemsetting_rb_middle:
			PreferenceEditor
					.make(this)
					.setIntData(
							"textSize",
							2);
			break;
		case R.id.act_systemsetting_rb_small:
			PreferenceEditor
					.make(this)
					.setIntData(
							"textSize",
							3);
			break;
		}
	}
	
	/**
	 * Picks the largest unit the size reaches, dividing by 1024 at each step, and formats the
	 * result with two decimals. For example, 1536 bytes is under 1048576, so it becomes 1536 /
	 * 1024 = 1.5 and prints "1.50K", while 3145728 bytes becomes "3.00M".
	 */
	public String FormetFileSize(long fileS) {//将文件大小转化为指定的格式
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024L) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576L) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824L) + "G";
		}
		return fileSizeString;
	}

	// 检查升级
	private void checkUpdate() {
		// The last-check time is stored before the request is sent, and the flag blocks a second
		// check while it stays set. The parameters carry the app key, current version, device UUID
		// and user id, and the reply arrives as action 0.
		if (!requestFlags[0]) {
			PreferenceEditor.make(this).setLongData("lastUpdateTime", System.currentTimeMillis());
			requestFlags[0] = true;
			showLoading();
			HttpParams params = new HttpParams();
			params.put("app", "zlzs_apk", new boolean[0]);
			params.put("version", versionName, new boolean[0]);
			params.put("uuid", application.deviceUuid, new boolean[0]);
			params.put("uid", application.userInfo.uid, new boolean[0]);
			HttpClient.post("https://iapp.healthsite.example/check_version", params, 0, this);
		}
	}
	
	// 上传日志
	private void uploadLog(String filePath) {
		if (!requestFlags[1]) {
			requestFlags[1] = true;
			showLoading();
			HttpParams params = new HttpParams();
			// The log file is sent as a file field, and the reply arrives as action 1.
			params.put("log", new File(filePath));
			HttpClient.post("https://iapp.medapp.example/zlzs/v9/other/uplog", params, 1, this);
		}
	}
	
	// 请求完成之后
	@Override
	public void onAfter(String result, Exception e, int action) {
		// Once the upload request (action 1) ends, the application-wide uploadingLog flag is
		// reset.
		super.onAfter(result, e, action);
		if (action == 1) {
			application.uploadingLog = false;
		}
	}

	@Override
	protected void showDataView(int action, String result) {
		super.showDataView(action, result);
		if (action == 0) {
			// A negative comparison of the installed version name against the server's
			// version_code means a newer build exists. Otherwise, or if parsing yields null, the
			// label reports the app as current.
			versionInfo = JSONObject.parseObject(result, AppVersion.class);
			if (versionInfo != null && AppUtils.compareVersion(versionName, versionInfo.getVersion_code()) < 0) {
				// 查询正在运行的服务
				boolean isServiceRunning = false;
				ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				// Looks for a running update service by its class name, so a download already in
				// progress is not offered again. The update dialog is started from the application
				// context, which requires FLAG_ACTIVITY_NEW_TASK.
				List<ActivityManager.RunningServiceInfo> svcList = am.getRunningServices(Integer.MAX_VALUE);
				for (ActivityManager.RunningServiceInfo svi : svcList) {
					if ("com.ixvivel.libs.update.UpdateService".equals(
							svi.service.getClassName())) { // 说明正在下载中
						isServiceRunning = true;
						break;
					}
				}
				if (!isServiceRunning) {
					Intent intent = new Intent(getApplicationContext(), UpdateDialogActivity.class);
					intent.putExtra("version", versionInfo);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					showShortToast("正在下载新版本");
				}
			} else {
				versionText.setText("当前已是最新版本");
				showShortToast("当前是最新版本");
			}
		} else if (action == 1) { //上传日志
			ToastUtil.showToastShort(this, "上传成功，感谢您的配合");
		}
	}
}
