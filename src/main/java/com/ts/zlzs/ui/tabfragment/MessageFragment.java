package com.ts.zlzs.ui.tabfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.analytics.Analytics;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.notify.NotificationBuilder;
import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.NetworkUtil;
import com.ixvivel.libs.util.QQUtil;
import com.ixvivel.libs.util.PreferenceEditor;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.views.NOScrollGridView;
import com.lzy.okgo.model.HttpParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.chat.adapter.ClinicFunctionAdapter;
import com.ts.zlzs.chat.adapter.UnOpenClinicAdapter;
import com.ts.zlzs.chat.adapter.ClinicIntroAdapter;
import com.ts.zlzs.data.model.ConversationItem;
import com.ts.zlzs.data.model.NamedEntity;
import com.ts.zlzs.data.model.QqContact;
import com.ts.zlzs.data.model.ShortcutItem;
import com.ts.zlzs.service.clinic.ChatListener;
import com.ts.zlzs.service.clinic.SocketClient;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.cliniccenter.ClinicInfomationActivity;
import com.ts.zlzs.ui.cliniccenter.NotificationActivity;
import com.ts.zlzs.ui.cliniccenter.microvideo.MVProtocolActivity;
import com.ts.zlzs.utils.LocalCache;
import com.ts.zlzs.views.DialogHelper;
import com.ts.zlzs.views.MyGallery;

import java.net.URI;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Response;

import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	public static boolean isShowing;

	private View rootView;

	private ImageView faceView;
	private TextView nameView, noticeView;
	private NOScrollGridView menuGrid;
	private ImageView adImage;

	private ClinicFunctionAdapter menuAdapter;
	private List<ShortcutItem> menuItems;

	private List<ConversationItem> newPatientList;
	private boolean wasListing;

	private String noticeId;
	private String adUrl, noticeUrl, noticeText;
	private int askHot = -1, retryCount;

	private GridView kefuGrid;
	private UnOpenClinicAdapter kefuAdapter;
	private List<QqContact> kefuList;
	// 宣传入口画廊及其适配器
	private MyGallery galleryView;
	private ClinicIntroAdapter galleryAdapter;
	// 画廊左右指向箭头
	private ImageView leftArrow, rightArrow;

	/** 记录重连时的时间提示 */
	private long firstConnectTime, lastRetryTime;

	/** loading动画相关 */
	private Dialog loginLoadingDialog;
	private AnimationDrawable loadingAnim;

	private int[] iconResIds = { R.drawable.ic_clinic_online,
			R.drawable.ic_clinic_offline, R.drawable.ic_clinic_extend,
			R.drawable.ic_clinic_league, R.drawable.ic_clinic_video,
			R.drawable.ic_clinic_chatroom, R.drawable.ic_clinic_voice_answer };
	private String[] iconNames = { "在线接诊", "离线答题", "有偿推广", "诊疗联盟",
			"微视频", "医生讲座", "语音答题" };

	private final String clinicTag = "--clinic--", leagueTag = "--league--",
			videoTag = "--video--", lectureTag = "--lecture--",
			storeTag = "--store--", offlineTag = "--offline--",
			voiceAnswerTag = "--voiceanswer--";
	/** 默认显示的功能 */
	private String[] defaultUrls = {clinicTag, offlineTag,
			"https://api.clinic.example/mobile/clinic/tg" };

	private BroadcastReceiver socketCommandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String command = intent.getStringExtra("command");
			String msg = intent.getStringExtra("msg");
			Logger.i("msgfragment command:" + command + "   msg:" + msg);
			switch (command) {
			case "socketConnected":
				if (NIMClient.getStatus() == StatusCode.LOGINED) {
					onLoginSuccess();
				} else {
					if (TextUtils.isEmpty(app.userInfo.kuaiwen_token)) {
						requestRefreshToken();
					} else {
						app.yunxinImLogin();
					}
				}
				break;
			case "socketConnException":
				onLoginFail(4000, msg);
				break;
			case "soketNetBroken":
				socketHandler.sendEmptyMessageDelayed(2, 300);
				break;
			case "socketErrorClose":
				logoutWithReason(5003, msg);
				break;
			case "socketCloseException":
				logoutWithReason(6001, msg);
				break;
			case "login-fail":
				onLoginFail(4001, msg);
				break;
			case "socketTimeout":
				logoutWithReason(5002, msg);
				break;
			case "drop":
				logoutWithReason(5001, msg);
				break;
			case "statusSync":
				if (!TextUtils.isEmpty(msg)) {
					ToastUtil.showToastShort(activity, msg);
				}
				if (!"online".equals(app.curClinicStatus) && !"busy".equals(app.curClinicStatus)) {
					logoutWithReason(0, null);
				} else {
					helper.setStringData("clinic_status_" + app.userInfo.kuaiwen_sid,
							app.curClinicStatus);
					if (menuAdapter != null) {
						menuAdapter.setStatus(app.curClinicStatus);
						menuAdapter.notifyDataSetChanged();
					}
				}
				break;
			case "statusChanged":
				Logger.i("msgfrag statusChanged curClinicStatus=" + app.curClinicStatus);

				if (!"online".equals(app.curClinicStatus) && !"busy".equals(app.curClinicStatus)) {
					logoutWithReason(0, null);
				} else {
					helper.setStringData("clinic_status_" + app.userInfo.kuaiwen_sid,
							app.curClinicStatus);
					changeSocketStatus(app.curClinicStatus);
					if (menuAdapter != null) {
						menuAdapter.setStatus(app.curClinicStatus);
						menuAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	};

	private BroadcastReceiver imLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int ret = intent.getIntExtra("ret", 0);
			Analytics.onEvent(activity, "v923_clinic_login", "sid_"
					+ app.userInfo.kuaiwen_sid,
					"yunxinRet" + ret + "_"
							+ NetworkUtil.getNetworkTypeName(app), 4, "Onclick");
			if (ret == 0) {
				retryCount = 0;
				onLoginSuccess();
			} else if (ret == 405) {
				if (retryCount < 3) {
					retryCount++;
					app.yunxinImLogin();
				} else {
					onLoginFail(4004, "连接超时，请检测网络");
					retryCount = 0;
				}
			} else if (ret == 302) {
				if (retryCount < 3) {
					retryCount++;
					requestRefreshToken();
				} else {
					onLoginFail(4003, "诊所开启异常，请重新登录账号。（如果连续多次出现，请联系客服）");
					retryCount = 0;
				}
			} else {
				onLoginFail(4005, "诊所开启异常，请重新登录账号。（如果连续多次出现，请联系客服）错误码：" + ret);
			}
		}
	};

	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.e("message fragment finish receiver");
			if (!TextUtils.isEmpty(app.userInfo.kuaiwen_sid)) {
				logoutWithReason(0, null);
			}
		}
	};
	// offline update receiver
	private BroadcastReceiver offlineUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int count = updateUnreadCount();
			refreshCounts();
			Intent intent2 = new Intent(
					"intent_action_zlzs_login_tab_newnumber");
			intent2.putExtra("tabPos", 1);
			intent2.putExtra("hasDone", true);
			intent2.putExtra("newmsg", count);
			activity.sendBroadcast(intent2);
		}
	};

	private BroadcastReceiver clinicOptionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!app.suspendMsgHandling) {
				String status = intent.getStringExtra("opt");
				String groupid = intent.getStringExtra("openid");
				if (!TextUtils.isEmpty(groupid)) {
					if ("close".equals(status)) {
						synchronized (this) {
							for (int i = 0; i < app.conversationList.size(); i++) {
								if (groupid.equals(app.conversationList.get(i).getOpenid())) {
									app.conversationList.remove(i);
								}
							}
						}
					}
				}
			}
		}
	};

	Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
		@Override
		public void onEvent(List<RecentContact> messages) {
			if (app.isClinicConnected() && !app.suspendMsgHandling) {
				handleRecentContacts(messages);
				int count = updateUnreadCount();
				Intent intent = new Intent(
						"intent_action_zlzs_login_tab_newnumber");
				intent.putExtra("tabPos", 1);
				intent.putExtra("hasDone", true);
				intent.putExtra("newmsg", count);
				activity.sendBroadcast(intent);
			}
		}
	};

	// 监听在线、离线状态
	Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {
		@Override
		public void onEvent(StatusCode status) {
			Logger.i("messageFragment", "User status changed to: " + status);
			if (status == StatusCode.LOGINED) {

			} else if (status == StatusCode.PWD_ERROR && app.isClinicConnected()) {
				if (retryCount < 3) {
					retryCount++;
					requestRefreshToken();
				} else {
					logoutWithReason(5008, "网络异常，连接已断开。请检查网络后重试");
					retryCount = 0;
				}
			} else if (status == StatusCode.KICKOUT) {
				logoutWithReason(5005, "您已在其他地方开启诊所！");
			} else if (status == StatusCode.NET_BROKEN) {

			} else if (status == StatusCode.UNLOGIN) {

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container,
				savedInstanceState);

		setContentLayout(R.layout.frag_clinic_layout);
		setViews();

		LocalBroadcastManager.getInstance(activity).registerReceiver(
				socketCommandReceiver,
				new IntentFilter("intent_action_socket_command"));
		LocalBroadcastManager.getInstance(activity).registerReceiver(
				imLoginReceiver,
				new IntentFilter("intent_action_imglogin_status_changed"));
		NIMClient.getService(MsgServiceObserve.class).observeRecentContact(
				recentContactObserver, true);
		NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(
				onlineStatusObserver, true);
		activity.registerReceiver(clinicOptionReceiver, new IntentFilter(
				"intent_action_clinic_option_user"));
		activity.registerReceiver(offlineUpdateReceiver, new IntentFilter(
				"intent_action_offline_update_tab_number"));
		activity.registerReceiver(tabNumberReceiver, new IntentFilter(
				"intent_action_zlzs_login_tab_newnumber"));
		activity.registerReceiver(finishReceiver, new IntentFilter(
				"intent_action_exception_to_logout"));
		activity.registerReceiver(finishReceiver, new IntentFilter(
				"jky_finishall"));

		if (app.isLoggedIn && !TextUtils.isEmpty(app.userInfo.kuaiwen_sid)) {
			nameView.setText(app.userInfo.kuaiwen_realname + "的诊所");
			ImageLoader.getInstance().displayImage(app.userInfo.kuaiwen_face,
					faceView, app.imageDisplayOptions);

			menuItems = new ArrayList<ShortcutItem>();
			resetDefaultMenu();
			String defaultData = helper.getStringData(
					"clinic_index_notice_data_920", null);
			Logger.i("clinic defaultData = " + defaultData);
			if (TextUtils.isEmpty(defaultData)) {
				noticeId = "3245236";
				noticeText = "医生微视频项目介绍及征集";
				noticeView.setText(noticeText);
			} else {
				try {
					JSONObject jo = new JSONObject(defaultData);
					noticeId = jo.optString("notice_id");
					noticeUrl = jo.optString("notice_url");
					noticeText = jo.optString("notice_text");
					noticeView.setText(noticeText);
					app.videoStatus = jo.optInt("video");
					JSONArray jaMore = jo.optJSONArray("more");
					if (jaMore != null && jaMore.length() > 0) {
						ShortcutItem item;
						JSONObject joMore;
						String itemUrl;
						for (int i = 0; i < jaMore.length(); i++) {
							joMore = jaMore.getJSONObject(i);
							item = new ShortcutItem();
							itemUrl = joMore.optString("url");
							if (leagueTag.equals(itemUrl)) {
								item.setIconResId(iconResIds[3]);
								item.setName(iconNames[3]);
								item.setUrl("https://league.clinic.example");
							} else if (videoTag.equals(itemUrl)) {
								item.setIconResId(iconResIds[4]);
								item.setName(iconNames[4]);
								item.setUrl(videoTag);
							} else if (lectureTag.equals(itemUrl)) {
								item.setIconResId(iconResIds[5]);
								item.setName(iconNames[5]);
								item.setUrl(lectureTag);
							} else if (offlineTag.equals(itemUrl)) {
								item.setIconResId(iconResIds[2]);
								item.setName(iconNames[2]);
								item.setUrl(offlineTag);
							} else if (storeTag.equals(itemUrl)
									&& "1".equals(app.userInfo.getKuaiwen_agent())) {
								item.setIconResId(R.drawable.ic_clinic_shop);
								item.setName("医生商城");
								item.setUrl("https://mall.example/index/zlsc");
							} else if (voiceAnswerTag.equals(itemUrl)) {
								item.setIconResId(iconResIds[6]);
								item.setName(iconNames[6]);
								item.setUrl(voiceAnswerTag);
							} else {
								item.setIcon(joMore.optString("icon"));
								item.setName(joMore.optString("name"));
								item.setUrl(itemUrl);
							}
							menuItems.add(item);
						}
					}
				} catch (Exception e) {

				}
			}

			menuAdapter = new ClinicFunctionAdapter(activity, menuItems, app);
			menuGrid.setAdapter(menuAdapter);
			requestClinicIndex();
		}
		return rootView;
	}

	@Override
	protected void initVariable() {
		app.conversationList = new ArrayList<>();
	}

	@Override
	protected void initViews() {
		// 已登录
		if (app.isLoggedIn && !TextUtils.isEmpty(app.userInfo.kuaiwen_sid)) {
			titleLayout.setVisibility(View.GONE);
		} else {
			tvTitle.setText("诊所");
			ivLeft.setVisibility(View.GONE);
			ivRight.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setViews() {
		if (app.isLoggedIn && !TextUtils.isEmpty(app.userInfo.kuaiwen_sid)) {
			faceView = (ImageView) rootView
					.findViewById(R.id.frag_clinic_opened_iv_face);
			nameView = (TextView) rootView
					.findViewById(R.id.frag_clinic_opened_tv_name);
			noticeView = (TextView) rootView
					.findViewById(R.id.frag_clinic_opened_tv_notice);
			menuGrid = (NOScrollGridView) rootView
					.findViewById(R.id.frag_clinic_opened_gridview);
			adImage = (ImageView) rootView
					.findViewById(R.id.frag_clinic_opened_iv_ad);

			adImage.setOnClickListener(this);
			menuGrid.setOnItemClickListener(this);
			noticeView.setOnClickListener(this);
			rootView.findViewById(R.id.frag_clinic_opened_tv_info)
					.setOnClickListener(this);
			rootView.findViewById(R.id.frag_clinic_opened_tv_center)
					.setOnClickListener(this);
			rootView
					.findViewById(R.id.frag_clinic_opened_iv_notice_more)
					.setOnClickListener(this);
		} else {
			rootView.findViewById(R.id.frag_clinic_opened_layout).setVisibility(
					View.GONE);
			rootView.findViewById(R.id.frag_clinic_layout_unopen)
					.setVisibility(View.VISIBLE);
			initUnopenView();
		}
	}

	private void refreshCounts() {
		int count1 = helper.getIntData(app.userInfo.kuaiwen_sid + "offline_ask_tome",
				0);
		int count2 = helper.getIntData(app.userInfo.kuaiwen_sid + "offline_ask_more",
				0);
		int count3 = helper.getIntData(app.userInfo.kuaiwen_sid + "offline_myreply", 0);
		int count4 = helper.getIntData(app.userInfo.kuaiwen_sid
				+ "voice_question_doing", 0);
		count1 = count1 + count2 + count3;
		if (menuAdapter != null) {
			menuAdapter.setVoiceAnswerCountNews(String.valueOf(count4));
			menuAdapter.setOfflineCountNews(String.valueOf(count1));
			menuAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshCounts();

		Logger.i("message onResume isMessageListingLast = " + wasListing);
		if (wasListing) {
			isShowing = true;
			onHiddenChanged(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.i("message onPause isMessageListing = " + wasListing);
		if (isShowing) {
			wasListing = true;
			onHiddenChanged(true);
		} else {
			wasListing = false;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isShowing = !hidden;
		Logger.i("message hidden = " + hidden);
		if (hidden) {
			NIMClient.getService(MsgService.class).setChattingAccount(
					MsgService.MSG_CHATTING_ACCOUNT_NONE,
					SessionTypeEnum.None);
		} else {
			new NotificationBuilder(activity).clearAll();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.e("-----------------messagefragment destoryview");
		if (null != prefsCache) {
			prefsCache.clear();
		}
		if (null != heartbeatTimer) {
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}
		try {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(
					socketCommandReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(
					imLoginReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			activity.unregisterReceiver(finishReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			activity.unregisterReceiver(offlineUpdateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			activity.unregisterReceiver(clinicOptionReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			activity.unregisterReceiver(tabNumberReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NIMClient.getService(MsgServiceObserve.class).observeRecentContact(
				recentContactObserver, false);
		NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(
				onlineStatusObserver, false);
	}

	/** 云信登录成功 */
	private void onLoginSuccess() {
		synchronized (this) {
			Logger.e("login success");
			ToastUtil.showToastShort(activity, "连接成功");
			dismissLoginLoadingDialog();
			socketHandler.removeMessages(4);
			if (menuAdapter != null) {
				menuAdapter.setStatus(app.curClinicStatus);
				menuAdapter.notifyDataSetChanged();
			}

			if (app.firstLogin) {// 首次登录提示
				if (!app.isRelink) {
					ActivityNavigator.toClinicActivity(activity, true);
				}
				app.firstLogin = false;
			}
			app.isRelink = false;
			Analytics.onEvent(activity, "v951_clinic_login",
					"sid_" + app.userInfo.kuaiwen_sid,
					"yunxinStatusLogined_"
							+ NetworkUtil.getNetworkTypeName(activity), 3,
					"Onclick");
		}
	}

	/** 登录失败 */
	private void onLoginFail(int errorCode, String message) {
		Logger.i("loginFail:" + errorCode);
		Analytics.onEvent(activity, "v951_clinic_login",
				"sid_" + app.userInfo.kuaiwen_sid,
				"loginfail" + errorCode + "_"
						+ NetworkUtil.getNetworkTypeName(app), 3, "Onclick");
		DialogHelper.showDialog(activity, "温馨提示", message, "确定", null, null);
		if (errorCode >= 4002) {
			app.curClinicStatus = "offline";
			changeSocketStatus("offline");
		}
		resetLogin();
	}

	/** 重置登录状态 */
	private void resetLogin() {
		Logger.i("reset login ...");
		dismissLoginLoadingDialog();
		app.systemLabels = null;
		app.doctorLabels = null;
		app.firstLogin = false;
		app.curClinicStatus = null;
		if (menuAdapter != null) {
			menuAdapter.setStatus(null);
			menuAdapter.notifyDataSetChanged();
		}

		NIMClient.getService(AuthService.class).logout();
		app.isRelink = false;
		isSocketConnecting = false;
		if (null != heartbeatTimer) {
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}
		socketHandler.removeMessages(4);
	}

	private void logoutWithReason(int errorCode, String msg) {
		Logger.e("logout exit " + errorCode + "  " + app.isClinicConnected());
		Analytics.onEvent(activity, "v951_clinic_login",
				"sid_" + app.userInfo.kuaiwen_sid,
				"logout" + errorCode + "_" + NetworkUtil.getNetworkTypeName(app),
				3, "Onclick");
		// 超时、网络错误无法chatClient进行其它操作了
		if (errorCode == 5002 || errorCode == 5003) {
			Logger.e("zzzzzzzzzzzzzzzzzzz断开了zzzzzzzzzzzzzzzzzzz");
			ToastUtil.showToastShort(activity, "网络异常了，正在尝试重连");
			socketHandler.sendEmptyMessageDelayed(2, 300);
		} else {
			logout();
			if (errorCode != 0 && errorCode != 6001) {
				if (errorCode == 5001 || errorCode == 5005) {
					DialogHelper.showDialog(activity, "诊所下线通知", msg, "确定", null,
							null);
				} else {
					DialogHelper.showDialog(activity, "温馨提示", msg, "确定", null,
							null);
				}

				if (app.soundOnlyNotify) {
					new NotificationBuilder(activity)
							.sendOnlySoundAndVibrate();
				} else {
					new NotificationBuilder(activity)
							.setTitle(
									app.getString(R.string.app_name))
							.setTicker(msg).setContent(msg)
							.setIntent(new Intent()).send();
				}
				if (!MessageFragment.isShowing) {
					ToastUtil.showToastLong(activity, msg);
				}
			}
		}
	}

	/** 断开诊所，直接和socket断开连接 */
	private void logout() {
		doLogout(true);
	}

	private void doLogout(boolean changeSocketStatus) {
		Logger.e("logout......");
		if (changeSocketStatus) {
			changeSocketStatus("offline");
		}
		app.suspendMsgHandling = false;
		NIMClient.getService(AuthService.class).logout();
		activity.sendBroadcast(new Intent("intent_action_Kickout"));
		Intent intent = new Intent("intent_action_zlzs_login_tab_newnumber");
		intent.putExtra("tabPos", 1);
		intent.putExtra("newmsg", 0);
		activity.sendBroadcast(intent);
		app.curClinicStatus = null;
		if (menuAdapter != null) {
			menuAdapter.setStatus(null);
			menuAdapter.notifyDataSetChanged();
		}

		socketHandler.removeMessages(4);
		app.isRelink = false;
		isSocketConnecting = false;

		if (null != heartbeatTimer) {
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}
	}

	/** 改变server端的在线/离线状态 */
	private void changeSocketStatus(String status) {
		try {
			Logger.i("msgfragment change socket status = " + status);
			Logger.i("app.chatClient == null " + (app.chatClient == null));
			if (app.chatClient != null) {
				app.chatClient.send("{\"command\":\"" + status + "\"}");
				if ("offline".equals(status)) {
					app.chatClient.getConnection().closeConnection(-1, "appclose");
					app.chatClient = null;
				}
			} else if (null != app && null != activity) {
				doLogout(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onViewClick(int viewId) {
		super.onViewClick(viewId);
		switch (viewId) {
		case R.id.frag_clinic_opened_tv_info:// 诊所信息
			startActivity(new Intent(activity, ClinicInfomationActivity.class));
			break;
		case R.id.frag_clinic_opened_tv_center:// 诊所中心
			ActivityNavigator.toClinicCenterActivity(activity);
			break;
		case R.id.frag_clinic_opened_iv_notice_more:// 诊所公告
			startActivity(new Intent(activity, NotificationActivity.class));
			break;
		case R.id.frag_clinic_opened_tv_notice:
			String url = noticeUrl;
			if (TextUtils.isEmpty(url)) {
				url = "https://app.clinic.example/zlzs/v9/forum/show?tid="
						+ noticeId;
			}
			ActivityNavigator.toAPPWeb(activity, url, "");
			break;
		case R.id.frag_clinic_opened_iv_ad:// 广告栏
			ActivityNavigator.toAPPWeb(activity, adUrl, null);
			break;
		}
	}

	// 未开通诊所前的提示
	private void initUnopenView() {
		kefuList = new ArrayList<QqContact>();
		String kefuData = helper.getStringData("clinic_kefu", "");
		if (!TextUtils.isEmpty(kefuData)) {
			kefuList.clear();
			kefuList = com.alibaba.fastjson.JSONArray.parseArray(kefuData, QqContact.class);
		} else {
			kefuList.clear();
			kefuList = com.alibaba.fastjson.JSONArray
					.parseArray(
							"[{\"name\":\"客服甲\",\"qq\":\"10000001\"},{\"name\":\"客服乙\",\"qq\":\"10000002\"},{\"name\":\"客服丙\",\"qq\":\"10000003\"},{\"name\":\"客服丁\",\"qq\":\"10000004\"}]",
							QqContact.class);
		}

		kefuAdapter = new UnOpenClinicAdapter(kefuList, activity);
		galleryView = (MyGallery) rootView
				.findViewById(R.id.act_un_open_clinic_info);
		leftArrow = (ImageView) rootView
				.findViewById(R.id.act_un_open_clinic_info_left);
		rightArrow = (ImageView) rootView
				.findViewById(R.id.act_un_open_clinic_info_right);
		leftArrow.setOnClickListener(clickListener);
		rightArrow.setOnClickListener(clickListener);
		kefuGrid = (GridView) rootView
				.findViewById(R.id.act_un_open_clinic_gv);
		if (kefuList != null && kefuList.size() != 0) {
			kefuGrid.setNumColumns(kefuList.size());
		}
		kefuGrid.setAdapter(kefuAdapter);

		rootView.findViewById(R.id.act_open_clinic_now).setOnClickListener(
				clickListener);
		rootView.findViewById(R.id.act_open_un_clinic_tv_call)
				.setOnClickListener(clickListener);
		kefuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!QQUtil.isQQClientAvailable(activity)) {
					showToast("您还未安装QQ客户端，无法咨询客服");
				} else {
					String url = "mqqwpa://im/chat?chat_type=wpa&uin="
							+ kefuList.get(position).getQq();
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(url)));
				}
			}
		});
		// 画廊点击立刻停止
		galleryView.setSoundEffectsEnabled(false);
		galleryView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 取消了Handler事件
					timeoutHandler.removeMessages(2);
					break;
				case MotionEvent.ACTION_UP:
					timeoutHandler.sendEmptyMessageDelayed(2, 3000);
					break;
				}
				return false;
			}
		});
		galleryAdapter = new ClinicIntroAdapter(activity);
		galleryView.setAdapter(galleryAdapter);
		// 经过3000毫秒执行一次
		timeoutHandler.sendEmptyMessageDelayed(2, 3000);

		requestIncomeRank();
	}

	// 左右点击事件监听器
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.act_un_open_clinic_info_left:
				// 手动点击的时候先取消handler中延迟滚动事件
				timeoutHandler.removeMessages(2);
				if (galleryAdapter != null) {
					galleryView.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
				}
				// 滚动完成之后再继续进行handler的滚动事件
				timeoutHandler.sendEmptyMessageDelayed(2, 3000);
				break;
			case R.id.act_un_open_clinic_info_right:
				// 手动点击的时候先取消handler中延迟滚动事件
				timeoutHandler.removeMessages(2);
				if (galleryAdapter != null) {
					galleryView.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				}
				// 滚动完成之后再继续进行handler的滚动事件
				timeoutHandler.sendEmptyMessageDelayed(2, 3000);
				break;

			case R.id.act_open_clinic_now:
				// 在线提交合作申请
				ActivityNavigator.toAPPWeb(activity, "https://m.clinic.example/apply/", "");
				break;

			case R.id.act_open_un_clinic_tv_call:
				KeyboardUtils.telTo(activity, "400-000-0000");
				break;

			default:
				break;
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 让画廊自动滚动
			if (msg.what == 2) {
				galleryView.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				sendEmptyMessageDelayed(2, 3000);
			}
		}
	};

	private BroadcastReceiver tabNumberReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!intent.getBooleanExtra("hasDone", false)) {
				int tabPos = intent.getIntExtra("tabPos", 1);
				if (tabPos == 1) {
					updateUnreadCount();
				}
			}
		}
	};

	/** 创建诊所时的连接超时时间两分钟 */
	private final int RETRY_TIMEOUT = 120000;
	/** 聊天socket的连接情况 */
	private boolean isSocketConnecting;
	/** 聊天诊所轮询的timer */
	private Timer heartbeatTimer;
	/** 上次心跳的时间 */
	private long lastHeartbeat;

	@SuppressLint("HandlerLeak")
	Handler socketHandler = new Handler() {

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			if (activity == null || activity.isFinishing()) {
				return;
			}
			if (msg.what == 1) {
				Logger.i(logTag, "connect() = " + isSocketConnecting);
				if (!isSocketConnecting) {
					isSocketConnecting = true;
					if (app.firstLogin) {
						sendEmptyMessageDelayed(4, 30000);
					} else {
						sendEmptyMessageDelayed(4, RETRY_TIMEOUT);
					}
					sendSocketText("{\"command\":\"offline\"}");
					socketHandler.sendEmptyMessageDelayed(10, 1000);
				}
			} else if (msg.what == 10) {
				connectSocket();
			} else if (msg.what == 2) {
				Logger.i("handler msg what 2 isSocketConning "
						+ isSocketConnecting);
				if (!isSocketConnecting) {
					Logger.i("handler msg what 2 netavailable "
							+ NetworkUtil.isAvailable(app));
					if (firstConnectTime == 0) {
						firstConnectTime = System.currentTimeMillis();
						lastRetryTime = firstConnectTime;
					} else {
						if (System.currentTimeMillis() - firstConnectTime >= RETRY_TIMEOUT) {
							firstConnectTime = 0;
							logoutWithReason(5007, "网络连接错误，请检查网络后重新开启诊所功能");
							removeMessages(2);
							return;
						}
						Logger.i("restart");

						if (System.currentTimeMillis() - lastRetryTime < 9950) {
							Logger.i("restart another task "
									+ (System.currentTimeMillis() - lastRetryTime));
							return;
						}
					}
					Logger.e("handle 2 app.curClinicStatus = " + app.curClinicStatus);
					if (null != app.curClinicStatus) {// 登录成功
						if (NetworkUtil.isAvailable(app)) {
							ToastUtil.showToastShort(activity, "网络正常，正在尝试重连");
							Analytics.onEvent(activity, "v951_clinic_login",
									"sid_" + app.userInfo.kuaiwen_sid, "reStart_"
											+ NetworkUtil
													.getNetworkTypeName(app),
									3, "Onclick");
							app.isRelink = true;
							sendEmptyMessage(1);
							firstConnectTime = 0;
							removeMessages(2);
						} else {
							ToastUtil.showToastShort(activity,
									"网络异常，请检测网络（网络恢复后会重连）");
							sendEmptyMessageDelayed(2, 10000);
						}
					}
				}
			} else if (msg.what == 3) {
				Logger.i("newPatientList.size() = " + newPatientList.size());
				if (newPatientList.size() > 0 && !loadingFlags[6]) {
					requestUserInfo(newPatientList.remove(0));
				}
				Logger.i("newPatientList.size()1 = " + newPatientList.size());
			} else if (msg.what == 4) {
				Logger.e("handler 4  执行 firstLogin = " + app.firstLogin);
				if (app.firstLogin) {
					onLoginFail(4002, "连接超时，请检查网络");
				} else {
					logoutWithReason(5007, "网络连接异常，请重新开启诊所功能");
				}
			}
		}
	};

	String logTag = "socket";

	private void connectSocket() {
		Logger.i(logTag, "connect() start");
		Analytics.onEvent(
				activity,
				"v951_clinic_login",
				"sid_" + app.userInfo.kuaiwen_sid,
				"socket_connect_"
						+ NetworkUtil.getNetworkTypeName(activity), 3,
				"Onclick");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 系统属性 zlzs.clinic.socket (如 ws://127.0.0.1:8081/ws) 设置时连到该地址
					URI uri = new URI(System.getProperty("zlzs.clinic.socket", "wss://ws.clinic.example/ws"));
					app.chatClient = new SocketClient(uri);

					if ("wss".equals(uri.getScheme())) {
						initSslSocket();
					}

					app.chatClient.setChatListener(socketListener);
					app.chatClient.connect();
				} catch (Exception e) {
					e.printStackTrace();
					Intent intent = new Intent("intent_action_socket_command");
					intent.putExtra("command", "socketConnException");
					intent.putExtra("msg", "连接服务器异常，请重试（如果多次出现，请联系客服）");
					LocalBroadcastManager.getInstance(activity).sendBroadcast(
							intent);
				}
			}
		}).start();
	}

	private void initSslSocket() {
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustManagers, null);
			SSLSocketFactory socketFactory = sslContext.getSocketFactory();
			app.chatClient.setSocket(socketFactory.createSocket());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	TrustManager[] trustManagers = defaultTrustManagers();

	private static TrustManager[] defaultTrustManagers() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			return tmf.getTrustManagers();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 是否忽略socket的关闭回调 */
	private boolean ignoreClose;

	ChatListener socketListener = new ChatListener() {

		public void onOpen(ServerHandshake handshakedata) {
			isSocketConnecting = false;
			// 登录时状态默认设置为在线
			String loginStatus = PreferenceEditor.make(app).getStringData(
					"clinic_status_" + app.userInfo.kuaiwen_sid, "online");

			sendSocketText("{\"command\":\"login\",\"token\":\""
					+ app.userInfo.kuaiwen_sid
					+ "\",\"os\":2,\"version\":"
					+ app.versionCode
					+ ",\"is_netease\":1,\"status\":\"" + loginStatus + "\"}");

			lastHeartbeat = System.currentTimeMillis();
			if (null != heartbeatTimer) {
				heartbeatTimer.cancel();
			}
			heartbeatTimer = new Timer();
			heartbeatTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (System.currentTimeMillis() - lastHeartbeat > 60000) {
						Intent intent = new Intent(
								"intent_action_socket_command");
						intent.putExtra("command", "socketTimeout");
						intent.putExtra("msg", "与服务器断开连接了，请检查网络后重新登录");
						LocalBroadcastManager.getInstance(activity)
								.sendBroadcast(intent);
						if (null != heartbeatTimer) {
							heartbeatTimer.cancel();
							heartbeatTimer = null;
						}
					}
				}
			}, 1000, 1000);
		}

		public void onClose(int code, String reason, boolean remote) {
			Logger.i(logTag, "onClose code = " + code + "   reason = " + reason
					+ "   remote = " + remote + "   ignoreClose = "
					+ ignoreClose);
			if (!ignoreClose) {
				if (code == 1006 && remote) {
					socketHandler.sendEmptyMessageDelayed(2, 300);
				} else if (code != -1) {
					Intent intent = new Intent("intent_action_socket_command");
					intent.putExtra("command", "socketErrorClose");
					intent.putExtra("msg", "网络连接异常断开，请重试（如果多次出现，请联系客服）错误码：" + code);
					LocalBroadcastManager.getInstance(activity).sendBroadcast(
							intent);
				}
			}
		}

		public void onMessage(String message) {
			try {
				if (!TextUtils.isEmpty(message)) {
					char c1 = message.charAt(0);
					if (c1 >= '0' && c1 <= '9') {// 心跳
						sendSocketText(message);
						lastHeartbeat = System.currentTimeMillis();
					} else {
						JSONObject jo = new JSONObject(message);
						String wsCommand = jo.optString("command");
						if (!TextUtils.isEmpty(wsCommand)) {
							ignoreClose = false;
							switch (wsCommand) {
							case "status":// 状态同步
								String s_status = jo.optString("status");
								Analytics.onEvent(
										activity,
										"v951_clinic_login",
										"sid_" + app.userInfo.kuaiwen_sid,
										"socket_connect_"
												+ s_status
												+ "_"
												+ NetworkUtil
														.getNetworkTypeName(activity),
										3, "Onclick");
								Logger.i("app.curClinicStatus = " + app.curClinicStatus
										+ "   isRelink = " + app.isRelink);
								if (app.firstLogin || app.isRelink) {// 第一次登录 或者重连
									app.curClinicStatus = s_status;
									if (s_status.equals("online")
											|| s_status.equals("busy")) {// 在线状态
										Intent intent = new Intent(
												"intent_action_socket_command");
										intent.putExtra("command",
												"socketConnected");
										LocalBroadcastManager.getInstance(
												activity).sendBroadcast(intent);
									}
								} else if (!s_status.equals(app.curClinicStatus)) {// 状态同步
									app.curClinicStatus = s_status;
									Intent intent = new Intent(
											"intent_action_socket_command");
									intent.putExtra("command", "statusSync");
									LocalBroadcastManager.getInstance(activity)
											.sendBroadcast(intent);
								}
								break;
							case "login-fail":// 登录失败
							case "drop":// 已在其他地方登录
								ignoreClose = true;
							case "invalid-send": {// 非法消息/未登录
								String msg = jo.optString("msg");
								Intent intent = new Intent(
										"intent_action_socket_command");
								intent.putExtra("command", wsCommand);
								intent.putExtra("msg", msg);
								LocalBroadcastManager.getInstance(activity)
										.sendBroadcast(intent);
								break;
							}
							case "status-fail": {// 状态切换失败
								String msg = jo.optString("msg");
								String curStatus = jo.optString("status");
								if (!TextUtils.isEmpty(curStatus)
										&& !app.curClinicStatus.equals(curStatus)) {
									app.curClinicStatus = curStatus;
									Intent intent = new Intent(
											"intent_action_socket_command");
									intent.putExtra("command", "statusSync");
									intent.putExtra("msg", msg);
									LocalBroadcastManager.getInstance(activity)
											.sendBroadcast(intent);
								}
								break;
							}
							case "wait-add":// 患者排队
								try {
									ConversationItem item = com.alibaba.fastjson.JSONObject
											.parseObject(message,
													ConversationItem.class);
									if (app.waitingList == null) {
										app.waitingList = new ArrayList<ConversationItem>();
									}
									app.waitingList.add(item);

									Intent intent = new Intent(
											"intent_action_socket_command");
									intent.putExtra("command", "waitChanged");
									LocalBroadcastManager.getInstance(activity)
											.sendBroadcast(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							case "wait-remove": {// 服务结束移除患者
								String userid = jo.optString("openid");
								if (app.waitingList == null) {
									app.waitingList = new ArrayList<ConversationItem>();
								}
								for (ConversationItem item : app.waitingList) {
									if (item.getOpenid().equals(userid)) {
										app.waitingList.remove(item);
										break;
									}
								}
								Intent intent = new Intent(
										"intent_action_socket_command");
								intent.putExtra("command", "waitChanged");
								LocalBroadcastManager.getInstance(activity)
										.sendBroadcast(intent);
								break;
							}
							}

						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onFragment(Framedata fragment) {

		}

		public void onError(Exception ex) {
			Logger.i(logTag, "onError = " + ex.toString());
		}
	};

	private void sendSocketText(String text) {
		try {
			if (null != app && null != app.chatClient) {
				app.chatClient.send(text);
			}
		} catch (Exception e) {
			Logger.e("send text msg excep");
			e.printStackTrace();
		}
	}

	private void requestRefreshToken() {
		if (!loadingFlags[0]) {
			loadingFlags[0] = true;
			if (tvHint != null) {
				tvHint.setVisibility(View.GONE);
			}
			HttpParams params = new HttpParams();
			params.put("docid", app.userInfo.kuaiwen, new boolean[0]);
			HttpClient.post(
					"https://app.clinic.example/zlzs/v9/clinique/refresh_token",
					params, 0, this);
		}
	}

	// 请求诊所副标题notice和图标more信息
	private void requestClinicIndex() {
		if (!loadingFlags[1]) {
			loadingFlags[1] = true;
			if (tvHint != null) {
				tvHint.setVisibility(View.GONE);
			}
			HttpParams params = new HttpParams();
			params.put("sid", app.userInfo.kuaiwen_sid, new boolean[0]);
			HttpClient.post(
					"https://api.clinic.example/im/soft/clinic_index", params, 1,
					this);
		}
	}

	private void requestTagList() {
		if (!app.isLoggedIn) {
			Logger.i("msgfragment sendrequestformsgpool 未登录");
			return;
		}
		if (!loadingFlags[5] && (app.systemLabels == null || app.systemLabels.size() <= 0)) {
			loadingFlags[5] = true;
			if (tvHint != null) {
				tvHint.setVisibility(View.GONE);
			}
			app.systemLabels = new ArrayList<NamedEntity>();
			app.doctorLabels = new ArrayList<NamedEntity>();

			HttpParams params = new HttpParams();
			params.put("sid", app.userInfo.kuaiwen_sid, new boolean[0]);
			HttpClient.post("https://api.clinic.example/im/soft/tag_list",
					params, 5, this);
		}
	}

	// 收益排行
	private void requestIncomeRank() {
		if (!loadingFlags[7]) {
			loadingFlags[7] = true;
			HttpParams params = new HttpParams();
			HttpClient.post("https://api.clinic.example/im/soft/income_rank",
					params, 7, this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!"1".equals(app.userInfo.getKuaiwen_renzhen())) {
			ToastUtil.showToastLong(activity, "您的帐号暂时无法使用该功能");
			return;
		}
		ShortcutItem item = menuItems.get(position);
		if (clinicTag.equals(item.getUrl())) {
			if (app.isClinicConnected()) {
				ActivityNavigator.toClinicActivity(activity, false);
			} else if (app.isLoggedIn) {
				NIMClient.getService(AuthService.class).logout();
				if (NetworkUtil.isAvailable(app)) {
					showLoginLoadingDialog();
					Analytics.onEvent(
							activity,
							"v951_clinic_login",
							"sid_" + app.userInfo.kuaiwen_sid,
							"start_"
									+ NetworkUtil.getNetworkTypeName(app), 3,
							"Onclick");
					app.firstLogin = true;
					app.waitingList = new ArrayList<ConversationItem>();
					socketHandler.sendEmptyMessageDelayed(1, 500);
					requestTagList();
				} else {
					ToastUtil.showToastShort(activity,"开启接诊失败，请检查网络连接");
				}
			} else {
				ToastUtil.showToastShort(activity, "请先登录");
				ActivityNavigator.toLogin(activity);
			}
		} else if (videoTag.equals(item.getUrl())) {
			if (app.videoStatus == 1) {
				ActivityNavigator.toMVHomeActivity(activity);
			} else if (app.videoStatus == 2) {
				showToast("您的申请正在审核中，请耐心等待");
			} else if (app.videoStatus == 3) {
				startActivityForResult(new Intent(activity,
						MVProtocolActivity.class), 807);
			} else {
				ToastUtil.showToastShort(activity, "加载失败，请设置网络");
			}
		} else if (lectureTag.equals(item.getUrl())) {
			boolean isFirstEnter = helper.getBooleanData(
					"is_first_enter_lectrue_" + app.userInfo.uid, true);
			if (isFirstEnter) {
				ActivityNavigator.toLectureIndex(activity);
			} else {
				ActivityNavigator.toMyLecture(activity);
			}
		} else if (offlineTag.equals(item.getUrl())) {
			ActivityNavigator.toOfflineActivity(activity, 0);
		} else if (voiceAnswerTag.equals(item.getUrl())) {
			ActivityNavigator.toVoiceAnswerActivity(activity, 0);
		} else {
			ActivityNavigator.toAPPWeb(activity, item.getUrl(), item.getName());
		}
	}

	private LocalCache prefsCache;

	private void handleRecentContacts(List<RecentContact> sessions) {
		ArrayList<ConversationItem> addList = new ArrayList<>();
		synchronized (app.conversationList) {
			for (RecentContact session : sessions) {
				String id = session.getContactId();
				if (TextUtils.isEmpty(id) || id.startsWith("ext")) {
					continue;
				}
				if (null == prefsCache) {
					prefsCache = LocalCache.make(activity);
				}
				if (id.equals("doctor_notify")) {
					// 系统推送消息
					continue;
				}
				boolean isRemove = false;
				boolean isFound = false;
				int index = -1;
				if (null != session.getAttachment()
						&& session.getMsgType() == MsgTypeEnum.notification) {
					// 群通知消息
					if (isSelfAddedToTeam(session)) {
						for (int i = 0; i < app.conversationList.size(); i++) {
							if (id.equals(app.conversationList.get(i).getGroupid())) {
								index = i;
								isFound = true;
								break;
							}
						}
						isRemove = true;
					}
				} else if (null != session.getAttachment()
						&& session.getMsgType() == MsgTypeEnum.custom
						&& isEndMessage(session.getAttachment().toJson(false))) {
					// key为end表示结束服务的消息
					for (int i = 0; i < app.conversationList.size(); i++) {
						if (id.equals(app.conversationList.get(i).getOpenid())) {
							index = i;
							isFound = true;
							break;
						}
					}
					isRemove = true;
				}
				if (isRemove) {// 需要移除的删除消息
					prefsCache.setStringData("_data" + id, null);
					if (isFound) {
						app.conversationList.remove(index);
					}
					continue;
				}
				// 消息体有未读消息
				if (session.getUnreadCount() > 0) {
					int lastSize = app.conversationList.size();
					for (int i = 0; i < app.conversationList.size(); i++) {
						if (id.equals(app.conversationList.get(i).getOpenid())
								|| id.equals(app.conversationList.get(i).getGroupid())) {
							app.conversationList.get(i).setTime(session.getTime());
							app.conversationList.get(i).setBody(session.getContent());
							app.conversationList.get(i).setNo_read(session.getUnreadCount());
							addList.add(app.conversationList.get(i));
							app.conversationList.remove(i);
							i--;
							break;
						}
					}
					if (app.conversationList.size() == lastSize) {// 一次也没发现id添加
						ConversationItem item = new ConversationItem();
						if (session.getSessionType() == SessionTypeEnum.P2P) {
							item.setOpenid(id);
						} else {
							item.setGroupid(id);
						}
						item.setTime(session.getTime());
						item.setBody(session.getContent());
						item.setNo_read(session.getUnreadCount());
						addList.add(item);
						if (newPatientList == null) {
							newPatientList = new ArrayList<>();
						}
						newPatientList.add(item);
					}
				}
			}
			// 重新插入
			if (addList.size() > 0) {
				app.conversationList.addAll(0, addList);

				for (int i = 0; i < app.conversationList.size() - 1; i++) {
					for (int j = 0; j < app.conversationList.size() - 1 - i; j++) {
						if (app.conversationList.get(j).getTime() < app.conversationList.get(j + 1).getTime()) {
							ConversationItem temp = app.conversationList.get(j);
							app.conversationList.set(j, app.conversationList.get(j + 1));
							app.conversationList.set(j + 1, temp);
						}
					}
				}
			}

			if (newPatientList != null && newPatientList.size() > 0) {
				socketHandler.sendEmptyMessage(3);
			}
		}
	}

	private boolean isSelfAddedToTeam(RecentContact session) {
		try {
			MemberChangeAttachment attachment = (MemberChangeAttachment) session
					.getAttachment();
			ArrayList<String> targets = attachment.getTargets();
			NotificationType type = attachment.getType();
			if (type.getValue() == 0) {
				IMMessage message = MessageBuilder.createEmptyMessage(
						session.getContactId(), session.getSessionType(),
						System.currentTimeMillis());
				NIMClient.getService(MsgService.class)
						.pullMessageHistoryEx(message, 0, 10,
								QueryDirectionEnum.QUERY_OLD, true);
			} else if (type.getValue() == 1) {
				if (targets != null) {
					for (int i = 0; i < targets.size(); i++) {
						String s = targets.get(i);
						if (("doc" + app.userInfo.kuaiwen).equals(s)) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean isEndMessage(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			if (jo.optInt("type") == 0) {
				JSONObject data = jo.optJSONObject("data");
				if (data != null) {
					String op = data.optString("op");
					if (op != null) {
						JSONObject o = new JSONObject(op);
						if ("end".equals(o.optString("key"))) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	private int updateUnreadCount() {
		int unreadCount = 0;
		if (app.conversationList != null) {
			if (!app.isClinicConnected()) {
				if (null != menuAdapter) {
					menuAdapter.setNewCount("");
					menuAdapter.notifyDataSetChanged();
				}
			} else {
				unreadCount = 0;
				for (int i = 0; i < app.conversationList.size(); i++) {
					ConversationItem item = app.conversationList.get(i);
					if (item.getNo_read() > 0) {
						unreadCount += item.getNo_read();
					}
				}
				String count = "";
				if (unreadCount > 99) {
					count = "...";
				} else if (unreadCount > 0) {
					count = "" + unreadCount;
				}
				menuAdapter.setNewCount(count);
				menuAdapter.notifyDataSetChanged();
			}
		}
		return unreadCount;
	}

	private void requestUserInfo(ConversationItem item) {
		if (!app.isLoggedIn) {
			Logger.i("msgfragment sendrequestformsgpool 未登录");
			return;
		}
		if (!loadingFlags[6]) {
			loadingFlags[6] = true;
			if (tvHint != null) {
				tvHint.setVisibility(View.GONE);
			}
			HttpParams params = new HttpParams();
			params.put("sid", app.userInfo.kuaiwen_sid, new boolean[0]);
			if (!TextUtils.isEmpty(item.getOpenid())) {
				params.put("openid", item.getOpenid(), new boolean[0]);
			} else {
				params.put("groupid", item.getGroupid(), new boolean[0]);
			}
			HttpClient.post("https://api.clinic.example/im/soft/user_info",
					params, 6, this);
		}
	}

	@Override
	protected void onSuccessData(int requestCode, String data) {
		super.onSuccessData(requestCode, data);
		if (requestCode == 0) {// 更新token并登录
			try {
				JSONObject jo = new JSONObject(data);
				LoginInfo info = new LoginInfo("doc" + app.userInfo.kuaiwen,
						jo.optString("token"));
				app.yunxinImLogin(info);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 1) {
			try {
				JSONObject jo = new JSONObject(data);
				noticeId = jo.optString("notice_id");
				noticeUrl = jo.optString("notice_url");
				noticeText = jo.optString("notice_text");
				askHot = jo.optInt("ask_hot");
				noticeView.setText(noticeText);
				app.videoStatus = jo.optInt("video");

				resetDefaultMenu();
				JSONArray jaMore = jo.optJSONArray("more");
				if (jaMore != null && jaMore.length() > 0) {
					ShortcutItem item;
					JSONObject joMore;
					String itemUrl;
					for (int i = 0; i < jaMore.length(); i++) {
						joMore = jaMore.getJSONObject(i);
						item = new ShortcutItem();

						itemUrl = joMore.optString("url");
						Logger.e("http url =  = " + itemUrl);

						if (leagueTag.equals(itemUrl)) {
							item.setIconResId(iconResIds[3]);
							item.setName(iconNames[3]);
							item.setUrl("https://league.clinic.example");
						} else if (videoTag.equals(itemUrl)) {
							item.setIconResId(iconResIds[4]);
							item.setName(iconNames[4]);
							item.setUrl(videoTag);
						} else if (lectureTag.equals(itemUrl)) {
							item.setIconResId(iconResIds[5]);
							item.setName(iconNames[5]);
							item.setUrl(lectureTag);
						} else if (storeTag.equals(itemUrl)
								&& "1".equals(app.userInfo.getKuaiwen_agent())) {
							item.setIconResId(R.drawable.ic_clinic_shop);
							item.setName("医生商城");
							item.setUrl("https://mall.example/index/zlsc");
						} else if (voiceAnswerTag.equals(itemUrl)) {
							item.setIconResId(iconResIds[6]);
							item.setName(iconNames[6]);
							item.setUrl(voiceAnswerTag);
						} else {
							item.setIcon(joMore.optString("icon"));
							item.setName(joMore.optString("name"));
							item.setUrl(itemUrl);
						}
						menuItems.add(item);
					}
				}
				menuAdapter.setAskHot(askHot);
				menuAdapter.notifyDataSetChanged();

				// 设置默认数据
				helper.setStringData("clinic_index_notice_data_920", data);

				String adInfo = jo.optString("ad");
				if (!TextUtils.isEmpty(adInfo)) {
					JSONObject adObject = new JSONObject(adInfo);
					if (adObject != null) {
						String img = adObject.optString("img");
						adUrl = adObject.optString("url");
						ImageLoader.getInstance().displayImage(img, adImage,
								app.imageDisplayOptions, new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(
											String imageUri, View view) {

									}

									@Override
									public void onLoadingFailed(
											String imageUri, View view,
											FailReason failReason) {

									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										adImage.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {

									}
								}, new ImageLoadingProgressListener() {
									@Override
									public void onProgressUpdate(
											String imageUri, View view,
											int current, int total) {

									}
								});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 5) {
			synchronized (app) {
				try {
					app.systemLabels.clear();
					app.doctorLabels.clear();
					JSONObject jo = new JSONObject(data);
					String sys = jo.optString("sys_tag");
					if (!TextUtils.isEmpty(sys)) {
						helper.setStringData("sys_labels", sys);

						JSONArray jaSys = jo.optJSONArray("sys_tag");
						if (jaSys != null) {
							NamedEntity m;
							JSONObject joSys;
							m = new NamedEntity();
							m.setId("0");
							m.setName("全部");
							app.systemLabels.add(m);
							for (int i = 0; i < jaSys.length(); i++) {
								joSys = jaSys.getJSONObject(i);
								m = new NamedEntity();
								m.setId(joSys.optString("id"));
								m.setName(joSys.optString("tag"));
								app.systemLabels.add(m);
							}
						}
					}

					JSONArray jaDoc = jo.optJSONArray("doc_tag");
					if (jaDoc != null) {
						NamedEntity m2;
						JSONObject jo2;
						for (int i = 0; i < jaDoc.length(); i++) {
							jo2 = jaDoc.getJSONObject(i);
							m2 = new NamedEntity();
							m2.setId(jo2.optString("id"));
							m2.setName(jo2.optString("tag"));
							app.doctorLabels.add(m2);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 6) {
			try {
				ConversationItem item = com.alibaba.fastjson.JSONObject.parseObject(data,
						ConversationItem.class);
				for (ConversationItem t : app.conversationList) {
					if (item.getOpenid().equals(t.getOpenid())
							|| (!TextUtils.isEmpty(item.getGroupid()) && item
									.getGroupid().equals(t.getGroupid()))) {
						t.setOpenid(item.getOpenid());
						t.setFace(item.getFace());
						t.setArea(item.getArea());
						t.setDept_name(item.getDept_name());
						t.setDid(item.getDid());
						t.setNickname(item.getNickname());
						t.setIs_bdhz(item.getIs_bdhz());
						t.setIs_zdzx(item.getIs_zdzx());
						t.setIs_srys(item.getIs_srys());
						t.setIs_jtys(item.getIs_jtys());
						t.setIs_yizhen(item.getIs_yizhen());
						break;
					}
				}

				if (newPatientList.size() > 0) {
					socketHandler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 7) {
			String kefu = com.alibaba.fastjson.JSONObject.parseObject(data).getString("kefu");
			helper.setStringData("clinic_kefu", kefu);
			kefuList.clear();
			kefuList = com.alibaba.fastjson.JSONArray.parseArray(kefu, QqContact.class);
			kefuAdapter.setDatas(kefuList);
		}
	}

	@Override
	protected void onCodeError(int requestCode, String errorData) {
		if (requestCode == 6) {
			if (newPatientList.size() > 0) {
				socketHandler.sendEmptyMessage(3);
			}
		}
	}

	@Override
	protected void showLoadError(Response response, int requestCode) {
		if (requestCode == 6) {
			if (newPatientList.size() > 0) {
				socketHandler.sendEmptyMessage(3);
			}
		}
	}

	private void resetDefaultMenu() {
		menuItems.clear();
		ShortcutItem item;
		for (int i = 0; i < 3; i++) {
			item = new ShortcutItem();
			item.setIconResId(iconResIds[i]);
			item.setName(iconNames[i]);
			item.setUrl(defaultUrls[i]);
			menuItems.add(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == 807) {
			// 设置为申请中
			app.videoStatus = 2;
		}
	}

	// 显示登录等待框
	@SuppressLint("InflateParams")
	private void showLoginLoadingDialog() {
		try {
			if (loginLoadingDialog == null) {
				loginLoadingDialog = new Dialog(activity,
						R.style.DialogStyleNoFullBGChange);
				View view = LayoutInflater.from(activity).inflate(
						R.layout.dialog_loading, null);
				loadingAnim = (AnimationDrawable) ((ImageView) view
						.findViewById(R.id.dialog_loading_imageview))
						.getDrawable();
				loginLoadingDialog.setContentView(view);
				loginLoadingDialog.setCanceledOnTouchOutside(false);
				loginLoadingDialog.setCancelable(false);
			}
			if (!activity.isFinishing()) {
				loadingAnim.start();
				loginLoadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 隐藏登录等待框
	private void dismissLoginLoadingDialog() {
		if (loginLoadingDialog != null) {
			loginLoadingDialog.dismiss();
		}
	}

}
