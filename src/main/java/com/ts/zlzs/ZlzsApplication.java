/*
 * Sets up the app process at startup: logging, storage folders, image loading, the saved login,
 * the RongIM chat SDK and the SynchRCService. Screens share app-wide state through public fields
 * reached via the static instance. That state includes notification flags, clinic socket and
 * conversation lists, radio playback state and folder paths. The user, group and group-member
 * providers never return data directly. Each one broadcasts a cache-refresh request and returns
 * null, so the data has to come back later through the receivers of that broadcast. Incoming
 * RongIM messages go through onReceived, which turns them into cache-refresh broadcasts,
 * message-center broadcasts or system notifications, filtered by the notification flags below.
 */
package com.ts.zlzs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.net.Uri;
import androidx.multidex.MultiDexApplication;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elvishew.xlog.LogLevel;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.notify.NotificationBuilder;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.PreferenceEditor;
import com.ixvivel.libs.util.ToastUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ts.zlzs.bean.contact.MediaMessage;
import com.ts.zlzs.bean.forum.ForumBoard;
import com.ts.zlzs.catalog.Album;
import com.ts.zlzs.catalog.Tag;
import com.ts.zlzs.data.UserInfo2;
import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.data.model.ConversationItem;
import com.ts.zlzs.data.model.NamedEntity;
import com.ts.zlzs.service.clinic.SocketClient;
import com.ts.zlzs.utils.CryptoUtil;
import com.ts.zlzs.constants.AppConstants;
import com.ts.zlzs.receiver.CircleNotityReceiver;
import com.ts.zlzs.service.SynchRCService;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.circle.CircleAddFriendActivity;
import com.ts.zlzs.ui.circle.CircleMessageCenterActivity;
import com.ts.zlzs.ui.circle.CircleVideoFileActivity;
import com.ts.zlzs.utils.rongplugin.CircleExtensionModule;
import com.ts.zlzs.utils.rongplugin.IDCardMessage;
import com.ts.zlzs.utils.rongplugin.OfflineNotifityMessage;
import com.ts.zlzs.utils.rongplugin.RongMessageTemplate;
import com.ts.zlzs.utils.rongplugin.UpdateGroupUserInfoMessage;
import com.ts.zlzs.views.DialogHelper;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the RongIM user, group and group-member info provider and as the receive listener;
 * initRongListeners registers this same object for all four roles.
 */
public class ZlzsApplication extends MultiDexApplication implements
		RongIM.GroupInfoProvider, RongIM.GroupUserInfoProvider, RongIM.UserInfoProvider, RongIMClient.OnReceiveMessageListener {

	/**
	 * When true, private and group messages return false from onReceived before any notification
	 * is built.
	 */
	public boolean notifyBlocked = false;// 是否在通知屏蔽的页面
	/**
	 * Works together with currentTargetId: while true, a private or group message whose targetId
	 * equals currentTargetId returns true with no notification.
	 */
	public boolean inCurrentChat = false;// 是否在当前聊天界面,在当前聊天中屏蔽通知
	/**
	 * When true, messages from the "system_message" target are turned into a MediaMessage
	 * broadcast to the message center instead of a notification.
	 */
	public boolean messageCenterActive = false;// 消息中心activity是否激活,activity激活则不产生notify
	/**
	 * Starts as an empty string, which no real targetId should equal, so no chat is muted until a
	 * screen sets it.
	 */
	public String currentTargetId = "";// 当前会话的 targetId
	/**
	 * When false, onReceived returns true for any non-system message before reaching the per-type
	 * notification branches.
	 */
	public boolean notifyEnabled = true;
	public boolean pendingFlag = false;
	public boolean unusedFlag = false;

	/**
	 * Assigned first in onCreate so that other code can reach application state through this
	 * static field.
	 */
	public static ZlzsApplication instance;
	/** 登录用户（登录、自动登录时写入，启动时从 user_infor_key 读回） */
	public UserInfo2 userInfo;
	/**
	 * isLoggedIn is computed in restoreLogin and is true only when a saved user was parsed and the
	 * stored "isLogin" flag is also true.
	 */
	public boolean isLoggedIn, rongConnected, isCircleLogin;
	/**
	 * versionName stays null if the package lookup in initDirs fails.
	 */
	public String deviceUuid, versionName;
	public int versionCode;
	/** 论坛版块缓存与浏览记录 */
	public static List<ForumBoard> messageCache = new ArrayList<>();
	public List<ForumBoard> messageHistory = new ArrayList<>();
	/** 诊所状态、会话与标签 */
	public String curClinicStatus;
	public List<ConversationItem> conversationList = new ArrayList<>();
	public List<ConversationItem> waitingList = new ArrayList<>();
	public List<NamedEntity> systemLabels = new ArrayList<>();
	public List<NamedEntity> doctorLabels = new ArrayList<>();
	/**
	 * isClinicConnected reads this client; it stays null until some other code assigns it.
	 */
	public SocketClient chatClient;
	public boolean firstLogin, isRelink, suspendMsgHandling, soundOnlyNotify, chatting;
	public boolean isClinicPageShowing, isReplyTempletesLoaded, isOfflineAdvisoryShowing, voiceAnswerVisible;
	public int videoStatus;
	/** 图片显示配置与存储目录 */
	public DisplayImageOptions imageDisplayOptions;
	/**
	 * storageDir and appDataDir are filled in initDirs and always end with "/", so subfolder names
	 * are appended directly.
	 */
	public String storageDir, imageCacheDir, saveDir, favoriteImagesDir, appDataDir;
	/** 医生电台播放状态 */
	public String playStatus, currentVoiceUrl;
	public List<Album.Track> voiceList = new ArrayList<>();
	public List<Tag> musicClassifies = new ArrayList<>();
	public Map<String, Object> docMusicCache = new HashMap<>();
	/** 定位与日志 */
	public String locationJson;
	public boolean locationReceived, logPaused, uploadingLog;

	/**
	 * Holds the same object as this; the anonymous notification callbacks use it to build intents
	 * and notifications.
	 */
	private Context context;

	@Override
	public void onCreate() {
		// The order matters: instance and context come first so that helpers can use them, and
		// logging starts before anything that might log. The saved login is restored before RongIM
		// starts, and the listeners are registered only after RongIM.init.
		super.onCreate();
		context = this;
		instance = this;
		Logger.init(LogLevel.ALL, "ZLZS", "zlzs", true, "zlzs_log");
		initDirs();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
		imageDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		restoreLogin();
		/** 配置融云环境 */
		// 服务环境
		RongIM.setServerInfo("nav.cn.ronghub.com", "up.qbox.me");
		// The navigation and upload server addresses are set on the line before this, so init runs
		// with them.
		RongIM.init(this);
		/** 融云监听配置 */
		initRongListeners();
		// 启动同步融云服务
		startService(new Intent(getApplicationContext(), SynchRCService.class));
	}

	private void initDirs() {
		// getExternalFilesDir returns null when external storage is unavailable; the code then
		// falls back to internal files so that storageDir is never built from null.
		File root = getExternalFilesDir(null);
		if (root == null) {
			root = getFilesDir();
		}
		// Example: if root resolves to "/x/files", storageDir becomes "/x/files/" and
		// imageCacheDir becomes "/x/files/imagecache/".
		storageDir = root.getAbsolutePath() + "/";
		imageCacheDir = storageDir + "imagecache/";
		saveDir = storageDir + "save/";
		favoriteImagesDir = storageDir + "favorite/";
		appDataDir = getFilesDir().getAbsolutePath() + "/";
		// mkdirs returns false for a folder that already exists; the result is ignored, so calling
		// this on every start is harmless.
		for (String dir : new String[]{imageCacheDir, saveDir, favoriteImagesDir, StorageUtils.dataPath}) {
			new File(dir).mkdirs();
		}
		try {
			// Flag 0 requests basic package info, which is enough for versionName and versionCode.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** 读回上次保存的登录信息（LoginActivity、AutoLoginService 写入） */
	private void restoreLogin() {
		// Reads back the login that other screens saved under "user_infor_key".
		PreferenceEditor editor = PreferenceEditor.make(this);
		String saved = editor.getStringData("user_infor_key", "");
		if (!TextUtils.isEmpty(saved)) {
			// The stored string is decrypted with CryptoUtil.getSecret and then parsed into
			// UserInfo2; an empty or missing value leaves userInfo null.
			userInfo = JSONObject.parseObject(CryptoUtil.getSecret(saved, "SECRET_KEY_PLACEHOLDER"), UserInfo2.class);
		}
		// Example: saved user data present but "isLogin" false leaves userInfo set, isLoggedIn
		// false, and no uid added to the HTTP common parameters.
		isLoggedIn = userInfo != null && editor.getBooleanData("isLogin", false);
		if (isLoggedIn) {
			// From here on, every request built by HttpClient carries this uid as a shared
			// parameter.
			HttpClient.getInstance().getCommonParams().put("uid", userInfo.uid);
		}
	}

	/** 诊所 socket 是否已连接 */
	public boolean isClinicConnected() {
		// False both before a client exists and after it has closed.
		return chatClient != null && chatClient.isOpen();
	}

	/** 用当前用户的快问账号登录云信 */
	public void yunxinImLogin() {
		// Requires userInfo to be set. The account name is "doc" followed by kuaiwen; for example,
		// kuaiwen "123" becomes account "doc123", and the token is kuaiwen_token.
		yunxinImLogin(new LoginInfo("doc" + userInfo.kuaiwen, userInfo.kuaiwen_token));
	}

	/** 登录云信，结果以 intent_action_imglogin_status_changed 广播（ret 为 0 表示成功） */
	public void yunxinImLogin(LoginInfo info) {
		// Each outcome maps to one ret value: success gives 0, failure passes on the SDK error
		// code, and an exception gives -1.
		NIMClient.getService(AuthService.class).login(info).setCallback(new RequestCallback<LoginInfo>() {
			@Override
			public void onSuccess(LoginInfo param) {
				sendImLoginStatus(0);
			}

			@Override
			public void onFailed(int code) {
				sendImLoginStatus(code);
			}

			@Override
			public void onException(Throwable exception) {
				sendImLoginStatus(-1);
			}
		});
	}

	private void sendImLoginStatus(int ret) {
		// A local broadcast, so only receivers registered with LocalBroadcastManager in this
		// process get the login status.
		LocalBroadcastManager.getInstance(this)
				.sendBroadcast(new Intent("intent_action_imglogin_status_changed").putExtra("ret", ret));
	}

	/**
	 * Message types and the extension module are registered before the behaviour listeners and
	 * providers. The true passed to each provider setter asks RongIM to cache what the provider
	 * supplies.
	 */
	private void initRongListeners() {
		// 消息类型注册
		registerMessageTypes();
		// 替换扩展模块（注册自定义扩展功能模块）
		replaceExtensionModule();
		// 设置会话页面中用户/消息事件的监听
		setConversationBehavior();
		// 设置会话列表页面中用户/消息事件的监听
		setConversationListBehavior();

		/** 注册获取的融云用户信息提供者 */
		RongIM.setUserInfoProvider(this, true);
		/** 注册获取的融云群组信息提供者 */
		RongIM.setGroupInfoProvider(this, true);
		/** 注册获取的融云群组成员信息提供者 */
		RongIM.setGroupUserInfoProvider(this, true);
		/** 消息接收监听 */
		RongIM.setOnReceiveMessageListener(this);
	}

	/** 注册消息类型，包括自定义消息类型等 */
	private void registerMessageTypes() {
		// 名片
		RongIM.registerMessageType(IDCardMessage.class);
		// 模板消息
		RongIM.registerMessageTemplate(new RongMessageTemplate());
		// 更新群组中的用户名片
		RongIM.registerMessageType(UpdateGroupUserInfoMessage.class);
		// 离线推送通知消息
		RongIM.registerMessageType(OfflineNotifityMessage.class);
	}

	/** 用自定义扩展模块替换默认扩展模块 */
	private void replaceExtensionModule() {
		// Replaces only the first DefaultExtensionModule found. If the list is null or has no
		// default module, CircleExtensionModule is never registered.
		List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
		IExtensionModule defaultModule = null;
		if (moduleList != null) {
			for (IExtensionModule module : moduleList) {
				if (module instanceof DefaultExtensionModule) {
					defaultModule = module;
					break;
				}
			}
			if (defaultModule != null) {
				RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
				RongExtensionManager.getInstance().registerExtensionModule(new CircleExtensionModule());
			}
		}
	}

	// 设置用户/消息事件监听器.
	private void setConversationBehavior() {
		// Each callback returns true when the app handled the event itself and false to leave
		// RongIM's default handling in place.
		RongIM.getInstance().setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
			@Override
			public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType,
					UserInfo userInfo) {

				// Both group and private portraits open the member home page with every "iiyi"
				// removed from the user id; for example, "iiyi1024" becomes "1024". Other
				// conversation types return false. The context must be an Activity for the casts
				// to succeed.
				if (conversationType == Conversation.ConversationType.GROUP) {
					ActivityNavigator.toCircleGroupsMemberHome((Activity) context,
							userInfo.getUserId().replace("iiyi", ""));
					return true;
				} else if (conversationType == Conversation.ConversationType.PRIVATE) {
					ActivityNavigator.toCircleGroupsMemberHome((Activity) context,
							userInfo.getUserId().replace("iiyi", ""));
					return true;
				}
				return false;
			}

			// 头像长按
			@Override
			public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType,
					UserInfo userInfo) {

				return false;
			}

			// 消息单击
			@Override
			public boolean onMessageClick(Context context, View view, Message message) {
				// "RC:ImgTextMsg" messages are cast to RichContentMessage and opened in the in-app
				// web page with their url and title.
				if ("RC:ImgTextMsg".equals(message.getObjectName())) {
					RichContentMessage content = (RichContentMessage) message.getContent();
					ActivityNavigator.toAPPWeb((Activity) context, content.getUrl(), content.getTitle());
					return true;
				} else if ("RC:FileMsg".equals(message.getObjectName())) {
					FileMessage content = (FileMessage) message.getContent();
					// Only file messages of type "mp4" are handled here; every other file type
					// falls through to return false.
					if (content != null && "mp4".equals(content.getType())) {
						// A null local path means the video has not been downloaded yet, so the
						// download page opens with progress 0.
						if (content.getLocalPath() == null) {
							// 跳转到视频下载页面
							Intent intent = new Intent(context, CircleVideoFileActivity.class);
							// Limits the intent to this app's package so that no other app can
							// resolve it.
							intent.setPackage(view.getContext().getPackageName());
							intent.putExtra("FileMessage", content);
							intent.putExtra("Message", message);
							intent.putExtra("Progress", 0);
							context.startActivity(intent);
						} else {
							// The file is downloaded: it plays if it still exists on disk,
							// otherwise a toast reports that the file is no longer valid.
							if (new File(content.getLocalPath().getPath()).exists()) {
								// 播放视频
								ActivityNavigator.toPlayVideoActivity((Activity) context,
										content.getLocalPath() + "");
							} else {
								ToastUtil.showToastShort(context, "文件已失效");
							}

						}
						return true;
					}
				}
				return false;
			}

			// 消息长按
			@Override
			public boolean onMessageLongClick(Context context, View view, Message message) {
				return false;
			}

			@Override
			public boolean onMessageLinkClick(Context context, String url) {
				// Every tapped link opens in the in-app web page with an empty title, and RongIM's
				// default link handling is skipped.
				ActivityNavigator.toAPPWeb((Activity) context, url, "");
				return true;
			}
		});
	}

	/** 设置会话列表界面操作的监听器，长按会话列表项，删除会话. */
	private void setConversationListBehavior() {
		RongIM.getInstance().setConversationListBehaviorListener(new RongIM.ConversationListBehaviorListener() {

			@Override
			public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType,
					String targetId) {
				return false;
			}

			@Override
			public boolean onConversationPortraitLongClick(Context context,
					Conversation.ConversationType conversationType, String targetId) {
				return false;
			}

			@Override
			public boolean onConversationLongClick(final Context context, View view, final UIConversation uiConversation) {
				// The confirm button removes the conversation with a null callback, so no result
				// is reported back. The cancel button only closes the dialog.
				DialogHelper.showDialog((Activity) context, "你确定要删除该条会话记录吗?", "确定", "取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (v.getId() == R.id.dialog_prompt_btn_ok) {
							RongIM.getInstance().removeConversation(uiConversation.getConversationType(),
									uiConversation.getConversationTargetId(), null);
						} else if (v.getId() == R.id.dialog_prompt_btn_cancel) {
							DialogHelper.cancelDialog();
						}
					}
				});
				// Returning true consumes the long press, so RongIM shows no menu of its own.
				return true;
			}

			@Override
			public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
				return false;
			}
		});
	}

	/** 根据targetIds 获取用户资料 */
	@Override
	public UserInfo getUserInfo(String userId) {
		// Always returns null, because requestUserInfoRefresh does. The actual data can only reach
		// RongIM later, from whatever handles the refresh broadcast.
		return requestUserInfoRefresh(userId);
	}

	/**
	 * 广播请求刷新用户信息缓存
	 */
	private UserInfo requestUserInfoRefresh(String targetId) {
		// 广播通知更新用户相关信息
		Intent intent = new Intent();
		// All refresh requests share this one action. They differ by the key_message_type extra
		// ("userinfo", "groupinfo" or "groupuserinfo") and by which key carries the id.
		// sendBroadcast is global, not local.
		intent.setAction("com.ixvivel.zlzs.intent_refresh_rccloud_cache");
		intent.putExtra("com.ixvivel.zlzs.key_message_type", "userinfo");
		intent.putExtra("com.ixvivel.zlzs.key_targetId_of_user", targetId);
		sendBroadcast(intent);
		return null;
	}

	/** 根据groupIds获取群组信息 */
	@Override
	public Group getGroupInfo(String groupId) {
		return requestGroupInfoRefresh(groupId);
	}

	/**
	 * 广播请求刷新群组信息缓存
	 */
	private Group requestGroupInfoRefresh(String targetId) {

		// 广播通知更新群组相关信息
		Intent intent = new Intent();
		intent.setAction("com.ixvivel.zlzs.intent_refresh_rccloud_cache");
		intent.putExtra("com.ixvivel.zlzs.key_message_type", "groupinfo");
		// The group id travels under key_targetId_of_message, not under a group-specific key.
		intent.putExtra("com.ixvivel.zlzs.key_targetId_of_message", targetId);
		sendBroadcast(intent);

		return null;
	}

	/** 根据groudId，userId获取群成员详细信息 */
	@Override
	public GroupUserInfo getGroupUserInfo(String groupId, String userId) {
		// Only groupId is forwarded; the requested userId does not appear in the refresh
		// broadcast.
		return requestGroupUserInfoRefresh(groupId);
	}

	/**
	 * 广播请求刷新群成员信息缓存
	 */
	private GroupUserInfo requestGroupUserInfoRefresh(String targetId) {
		// 广播通知更新群成员相关信息
		Intent intent = new Intent();
		intent.setAction("com.ixvivel.zlzs.intent_refresh_rccloud_cache");
		intent.putExtra("com.ixvivel.zlzs.key_message_type", "groupuserinfo");
		intent.putExtra("com.ixvivel.zlzs.key_targetId_of_group_user_info", targetId);
		sendBroadcast(intent);
		return null;
	}

	/**
	 * 获取消息，包括群消息，个人消息（单聊），系统服务号消息都是服务端推过来的
	 */
	@Override
	public boolean onReceived(Message message, int i) {
		// A member-info update message triggers a group-member cache refresh for its targetId and
		// produces no notification.
		if ("ZS:update_group_user_info".equals(message.getObjectName())) {
			// 更新群成员缓存消息
			Intent intent = new Intent();
			intent.setAction("com.ixvivel.zlzs.intent_refresh_rccloud_cache");
			intent.putExtra("com.ixvivel.zlzs.key_message_type", "groupuserinfo");
			intent.putExtra("com.ixvivel.zlzs.key_targetId_of_group_user_info", message.getTargetId());
			sendBroadcast(intent);
		} else {
			try {
				if (Conversation.ConversationType.GROUP.equals(message.getConversationType())) {
					// Only a group notification whose operation is "Rename" is handled. Its data
					// is JSON holding targetGroupName and targetGroupCover.
					if (message.getContent() instanceof GroupNotificationMessage
							&& "Rename".equals(((GroupNotificationMessage) message.getContent()).getOperation())) {
						String newName = JSONObject
								.parseObject(((GroupNotificationMessage) message.getContent()).getData())
								.getString("targetGroupName");
						// 更新群组消息
						String groudId = JSONObject.parseObject(((GroupNotificationMessage) message.getContent()).getData()).getString("targetGroupCover");
						// The cover string becomes the group portrait Uri. For example, data with
						// targetGroupName "A" refreshes the cached group to name "A", and the
						// broadcast below then carries the new name.
						RongIM.getInstance().refreshGroupInfoCache(new Group(message.getTargetId(), newName,
								Uri.parse(groudId)));
						// 广播通知更新对话框
						Intent intent = new Intent(AppConstants.updateGroupNameIntent);
						intent.putExtra("com.ixvivel.zlzs.key_targetId_of_message", message.getTargetId());
						intent.putExtra("com.ixvivel.zlzs.key_new_group_name", newName);
						sendBroadcast(intent);
					}
				}
			} catch (Exception e) {
				// Malformed JSON or a null field lands here; the message still goes on to the
				// notification checks below.
				Logger.e("获取新群名称出错");
				e.printStackTrace();
			}

			// Any sender id containing "_system_" produces no notification.
			if (message.getSenderUserId().contains("_system_")) {
				// 系统消息不产生通知
			} else if ("ZS:update_group_user_info".equals(message.getObjectName())) {
				// 更新群资料的消息不产生通知
			} else {
				// Returns before the type checks, so no notification is shown while notifyEnabled
				// is false.
				if (!notifyEnabled)
					return true;

				if (message.getConversationType().equals(Conversation.ConversationType.PRIVATE)) {
					// 好友单发消息
					if (notifyBlocked) {
						// For private messages the checks run in a fixed order: blocked page, then
						// current chat, then cached user info. Only when all three pass is a
						// notification attempted.
						return false;
					}
					// 如果是当前聊天屏蔽消息
					if (inCurrentChat && message.getTargetId().equals(currentTargetId)) {
						return true;
					}
					// Reads RongIM's local cache only. A user not cached yet returns false, and no
					// notification is shown for that message.
					UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(message.getTargetId());
					if (userInfo == null) {
						return false;
					}
					notifyPrivateMessage(message, userInfo);
				} else if (message.getConversationType().equals(Conversation.ConversationType.GROUP)) {
					// 群组消息
					if (notifyBlocked) {
						return false;
					}
					if (inCurrentChat && message.getTargetId().equals(currentTargetId)) {
						return true;
					}
					// Both the cached group and the sender's member info must be present; if
					// either is missing, the method returns false without notifying.
					Group groupInfo = RongUserInfoManager.getInstance().getGroupInfo(message.getTargetId());
					GroupUserInfo groupUserInfo = RongUserInfoManager.getInstance()
							.getGroupUserInfo(message.getTargetId(), message.getSenderUserId());
					if (groupInfo == null) {
						return false;
					}
					if (groupUserInfo == null) {
						return false;
					}
					notifyGroupMessage(groupInfo, groupUserInfo, message);
				} else if (message.getConversationType().equals(Conversation.ConversationType.SYSTEM)) {
					// System messages are handled only for the targets "system_message" and
					// "system_new_friend"; any other system target produces nothing.
					if (message.getTargetId().equals("system_message")) {
						// 系统消息
						if (messageCenterActive) {
							// Text messages carry a JSON MediaMessage in their extra field. The
							// sent time, message id and received time are copied onto it before
							// broadcasting.
							if("RC:TxtMsg".equals(message.getObjectName())){
								try {
									MediaMessage messageCenterBean = JSONObject
											.parseObject(((TextMessage) message.getContent()).getExtra(), MediaMessage.class);
									messageCenterBean.setSentTime(message.getSentTime());
									messageCenterBean.setMessageId(message.getMessageId());
									messageCenterBean.setReceivedTime(message.getReceivedTime());
									// 更新消息中心
									Intent intent = new Intent(AppConstants.circleMessageCenterIntent);
									intent.putExtra("messageCenterBean", messageCenterBean);
									sendBroadcast(intent);
								} catch (Exception e) {
									// If parsing fails, or the extra is empty and parsing yields
									// null, the message center still gets an entry, typed
									// "un_supported", with the same ids and times.
									MediaMessage messageCenterBean = new MediaMessage();
									messageCenterBean.setType("un_supported");
									messageCenterBean.setMessageId(message.getMessageId());
									messageCenterBean.setSentTime(message.getSentTime());
									messageCenterBean.setReceivedTime(message.getReceivedTime());
									// 更新消息中心
									Intent intent = new Intent(AppConstants.circleMessageCenterIntent);
									intent.putExtra("messageCenterBean", messageCenterBean);
									sendBroadcast(intent);
								}
							}else{
								MediaMessage messageCenterBean = new MediaMessage();
								messageCenterBean.setType("un_supported");
								messageCenterBean.setSentTime(message.getSentTime());
								messageCenterBean.setMessageId(message.getMessageId());
								messageCenterBean.setReceivedTime(message.getReceivedTime());
								// 更新消息中心
								Intent intent = new Intent(AppConstants.circleMessageCenterIntent);
								intent.putExtra("messageCenterBean", messageCenterBean);
								sendBroadcast(intent);
							}
						} else {
							// 点击通知之后跳到对应的页面
							new NotificationBuilder(this).setIntent(new Intent(this, CircleMessageCenterActivity.class))
									.setIntentType(2)
									.setTitle("诊疗助手")
									.setContent("你有一条新的消息").send();
						}
					} else if (message.getTargetId().equals("system_new_friend")) {
						// 点击通知之后跳到对应的页面
						new NotificationBuilder(this).setIntent(new Intent(this, CircleAddFriendActivity.class))
								.setIntentType(2)
								.setTitle("诊疗助手")
								.setContent("你有新的医圈好友请求").send();

					}
				}
			}
		}

		// Every path that did not return earlier ends here with true.
		return true;
	}

	// 通知用户私人信息
	private void notifyPrivateMessage(final Message message, final UserInfo userInfo) {
		// The notification status is fetched asynchronously, so the notification appears after
		// onReceived has already returned. Only NOTIFY produces one, and errors are ignored.
		RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.PRIVATE,
				message.getTargetId(),
				new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
					@Override
					public void onSuccess(Conversation.ConversationNotificationStatus status) {
						if (status == Conversation.ConversationNotificationStatus.NOTIFY) {
							String str = getString(R.string.app_name);
							String txt = "你有一条新的消息";
							long receivedTime = message.getReceivedTime();
							/* 点击通知时广播给 CircleNotityReceiver */
							Intent ii = new Intent(context, CircleNotityReceiver.class);
							ii.putExtra("message", message);
							ii.putExtra("title", userInfo.getName());
							PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, ii,
									PendingIntent.FLAG_UPDATE_CURRENT);
							// str and txt are reused by the lock-screen dialog. For example, a
							// TextMessage "hi" from user "A" gives the title "医圈好友：A" and the
							// content "hi". Unknown content types keep the app name and the
							// default text.
							if (message.getContent() instanceof TextMessage) {
								str = userInfo.getName();
								txt = ((TextMessage) message.getContent()).getContent();
								new NotificationBuilder(context)
										.setIntentType(1).setPendingIntent(pendingIntent)
										.setTitle("医圈好友：" + str).setContent(txt).send();
							} else if (message.getContent() instanceof ImageMessage) {
								str = userInfo.getName();
								txt = "[图片]";
								new NotificationBuilder(context).setIntentType(1)
										.setPendingIntent(pendingIntent).setTitle("医圈好友：" + str).setContent("[图片]").send();
							} else if (message.getContent() instanceof IDCardMessage) {
								str = userInfo.getName();
								txt = "[名片]";
								new NotificationBuilder(context).setIntentType(1)
										.setPendingIntent(pendingIntent).setTitle("医圈好友：" + str).setContent("[名片]").send();
							} else if (message.getContent() instanceof VoiceMessage) {
								str = userInfo.getName();
								txt = "[语音]";
								new NotificationBuilder(context).setIntentType(1)
										.setPendingIntent(pendingIntent).setTitle("医圈好友：" + str).setContent("[语音]").send();
							} else if (message.getContent() instanceof RichContentMessage) {
								str = userInfo.getName();
								txt = "[图文]";
								new NotificationBuilder(context).setIntentType(1)
										.setPendingIntent(pendingIntent).setTitle("医圈好友：" + str).setContent("[图文]").send();
							} else {
								new NotificationBuilder(context).setIntentType(1)
										.setPendingIntent(pendingIntent).setTitle("诊疗助手").setContent("你有一条新的消息").send();
							}

							// The do-not-disturb key is specific to the logged-in uid and defaults
							// to true. When it is true, the lock message dialog also opens with
							// the same title and text, which requires userInfo to be set.
							if (PreferenceEditor.make(context).getBooleanData("is_message_not_disturb" + ZlzsApplication.this.userInfo.uid, true)) {
								ActivityNavigator.toLockMsgDialog(context, 0, str, txt, receivedTime, message,
										null);

							}
						}
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {

					}
				});
	}

	// 判断是否通知
	private void notifyGroupMessage(final Group groupInfo, final GroupUserInfo groupUserInfo, final Message message) {
		// Uses the message's own conversation type when asking for the notification status, unlike
		// the private path, which passes PRIVATE explicitly.
		RongIM.getInstance().getConversationNotificationStatus(message.getConversationType(), message.getTargetId(),
				new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
					@Override
					public void onSuccess(Conversation.ConversationNotificationStatus status) {
						if (status == Conversation.ConversationNotificationStatus.NOTIFY) {
							// 群组消息
							String str = getString(R.string.app_name);
							String txt = "你有一条新的消息";
							long receivedTime = message.getReceivedTime();
							/* 点击通知时广播给 CircleNotityReceiver */
							Intent ii = new Intent(context, CircleNotityReceiver.class);
							ii.putExtra("message", message);
							ii.putExtra("title", groupInfo.getName());
							// This uses the same shared request code as the private path, so group
							// and private notifications overwrite each other's PendingIntent
							// extras.
							PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, ii,
									PendingIntent.FLAG_UPDATE_CURRENT);
							if (message.getContent() instanceof TextMessage) {
								str = groupInfo.getName();
								// The content is prefixed with the sender's group nickname. For
								// example, nickname "B" sending "ok" in group "G" gives the title
								// "[医圈群] G" and the content "B：ok".
								txt = groupUserInfo.getNickname() + "："
										+ ((TextMessage) message.getContent()).getContent();
								new NotificationBuilder(context).setIntentType(1)
										.setPendingIntent(pendingIntent).setTitle("[医圈群] " + str).setContent(txt).send();
							} else if (message.getContent() instanceof ImageMessage) {
								str = groupInfo.getName();
								txt = groupUserInfo.getNickname() + "：" + "[图片]";
								new NotificationBuilder(context).setIntentType(1)
										.setPendingIntent(pendingIntent).setTitle("[医圈群] " + str).setContent(txt).send();
							} else if (message.getContent() instanceof IDCardMessage) {
								str = groupInfo.getName();
								txt = groupUserInfo.getNickname() + "：" + "[名片]";
								new NotificationBuilder(context).setIntentType(1)
										.setPendingIntent(pendingIntent).setTitle("[医圈群] " + str).setContent(txt).send();
							} else if (message.getContent() instanceof VoiceMessage) {
								str = groupInfo.getName();
								txt = groupUserInfo.getNickname() + "：" + "[语音]";
								new NotificationBuilder(context).setIntentType(1)
										.setPendingIntent(pendingIntent).setTitle("[医圈群] " + str).setContent(txt).send();
							} else if (message.getContent() instanceof RichContentMessage) {
								str = groupInfo.getName();
								txt = groupUserInfo.getNickname() + "：" + "[图文]";
								new NotificationBuilder(context).setIntentType(1)
										.setPendingIntent(pendingIntent).setTitle("[医圈群] " + str).setContent(txt).send();
							} else {
								new NotificationBuilder(context).setIntentType(1)
										.setPendingIntent(pendingIntent).setTitle("诊疗助手").setContent("你有一条新的消息").send();
							}

							// Same per-user do-not-disturb check as the private path; when it
							// passes, the dialog shows the group name and the nickname-prefixed
							// text.
							if (PreferenceEditor.make(context).getBooleanData("is_message_not_disturb" + ZlzsApplication.this.userInfo.uid, true)) {
								ActivityNavigator.toLockMsgDialog(context, 0, str, txt, receivedTime, message,
										null);

							}
						}

					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {

					}
				});
	}
}
