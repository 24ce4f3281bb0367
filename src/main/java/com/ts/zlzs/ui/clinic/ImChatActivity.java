/*
 * Runs a doctor-side chat screen for one patient conversation, either one-to-one or a group, over
 * the IM SDK. History comes first from a cached or server-fetched JSON page, which showDataView
 * turns into message objects; newer messages then come from the SDK's local store through
 * queryHistoryMessages, and live traffic arrives through the observers registered in onCreate and
 * removed in onDestroy. Every path runs its messages through filterMessages, which keeps only
 * displayable types and acts on control messages that end the session or stop the timer. Outgoing
 * text, voice, image and goods messages are added to the shared messages list before the send
 * completes, and the status observer updates them later. Server calls use numbered request codes,
 * each guarded by the matching requestFlags slot, and their replies branch on that code in
 * onSuccess and showDataView.
 */
package com.ts.zlzs.ui.clinic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.analytics.Analytics;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.codec.DataDecoder;
import com.ixvivel.libs.util.BitmapUtils;
import com.ixvivel.libs.util.FileUtils;
import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.NetworkUtil;
import com.ixvivel.libs.util.TimeUtil;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.views.ResizeLayout;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ixvivel.libs.voice.VoiceDownloadQueue;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.msg.model.NIMAntiSpamOption;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.supercwn.picture.SuperPictureSelector;
import com.supercwn.picture.config.PictureMimeType;
import com.ts.zlzs.BaseChatActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.chat.adapter.ChatRecordAdapter3;
import com.ixvivel.http.model.ApiResult;
import com.ts.zlzs.goods.GoodsItem;
import com.ts.zlzs.data.model.ConversationItem;
import com.ts.zlzs.data.model.MenuItem;
import com.ts.zlzs.account.TransactionRecord.WechatProfile;
import com.ts.zlzs.parser.ResponseParser;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.cliniccenter.OfficesSettingActivity;
import com.ts.zlzs.ui.store.RecommendGoodsListActivity;
import com.ts.zlzs.utils.LocalCache;
import com.ts.zlzs.utils.PermissionUtils;
import com.ts.zlzs.utils.attachment.CustomAttachment;
import com.ts.zlzs.utils.attachment.CustomAttachmentBase;
import com.ts.zlzs.views.DialogHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements scroll, resize and pull-to-refresh callbacks so it can track whether the list sits at
 * the bottom, scroll down when the layout shrinks, and load older pages on a pull.
 */
public class ImChatActivity extends BaseChatActivity implements
		AbsListView.OnScrollListener, ResizeLayout.OnResizeListener, PullableViewListener {

	private JKYRefreshListView messageListView;
	private TextView callButton;

	/**
	 * Send time of the earliest message in the list; zero means the first history page has not
	 * arrived yet. showDataView uses it to tell an initial load (append, then query newer local
	 * messages) from a pull for older pages (prepend), and it is sent as the endtime bound of the
	 * history request.
	 */
	long oldestMessageTime;

	private ResizeLayout resizeLayout;

	/**
	 * Backing list of the adapter, shared by every load, send, receive, revoke and status path;
	 * new messages are appended and older pages are prepended, so it stays in ascending time
	 * order.
	 */
	private List<IMMessage> messages;
	private ChatRecordAdapter3 messageAdapter;
	private SessionTypeEnum sessionType;
	private String sessionId;
	private ConversationItem patient;
	/**
	 * Static so other code can see which session is on screen; set in onResume and cleared in
	 * onPause.
	 */
	public static String currentChatAccount;
	private LocalCache localCache;
	private TextView leftTimeView;
	private ViewGroup timeTipView;
	/**
	 * Count of messages received while the list is scrolled away from the bottom; shown on
	 * newTipView and capped in onScroll as the user reaches them.
	 */
	private int unreadCount;

	/**
	 * Set from the audio and video flags of the chat info reply; only the value 1 adds the
	 * matching call item in setMoreItems.
	 */
	private int voiceCallEnabled;
	private int videoCallEnabled;

	/**
	 * True when the screen is opened without an existing relation; the session is then forced to
	 * one-to-one, and the input is replaced by a button that calls openChat.
	 */
	private boolean noRelation;

	SimpleDateFormat timeFormat;
	/**
	 * Seconds left on the free-consultation countdown, decremented once per handler tick;
	 * cancel_timing messages set it to zero, and a successful delay request replaces it.
	 */
	private int leftTimeSeconds;

	/**
	 * Extension length in seconds from the remain-time reply, shown as minutes on the tip and sent
	 * back unchanged by delayTiming.
	 */
	private int delayTimeSeconds;

	@SuppressWarnings("deprecation")
	@SuppressLint({ "InflateParams", "HandlerLeak" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addBodyView(R.layout.view_listview_pull2refresh_default);

		// messageAdapter must already exist here, since initListView hands it to the list; it is
		// created in initVariable.
		initListView();

		registerReceiver(kickoutReceiver, new IntentFilter(
				"intent_action_Kickout"));
		// Observers are registered before any history is loaded, so messages that arrive while
		// history loads are still delivered; onDestroy removes the same four.
		observeMessages(true);
		picLimit = 0;

		// Call-feature flags are requested only for one-to-one sessions, so group sessions never
		// get voice or video items.
		if (sessionType == SessionTypeEnum.P2P) {
			loadChatInfo();
		}
		
		loadRemainTime();

		// History JSON cached by showDataView for this session; when present, it is replayed
		// through the request code 4 path instead of a server request.
		final String loaddata = localCache.getStringData("_data" + sessionId,
				null);
		// Long payloads are logged in two separate calls: the first 6000 characters, then the
		// remainder.
		if (loaddata != null && loaddata.length() > 6000) {
			Logger.i("loaddata=" + loaddata.substring(0, 6000));
			Logger.i("loaddata=" + loaddata.substring(6000));
		} else {
			Logger.i("loaddata=" + loaddata);
		}

		if (TextUtils.isEmpty(loaddata)) {
			loadServerHistory();
		} else {
			showDataView(4, loaddata);
		}

		// Without a relation the input bar is hidden, and the pull-to-refresh footer button
		// becomes the start-conversation action, which handleTitleClick routes to openChat.
		if (noRelation) {
			inputLayout.setVisibility(View.GONE);
			callButton.setVisibility(View.VISIBLE);
			callButton.setText("发起会话");
			callButton.setBackgroundResource(R.color.color_blue_368ecc);
		}
	}

	@Override
	protected void initVariable() {
		super.initVariable();
		// Read with no null check: the caller must pass a patient_info extra, since every later
		// step dereferences patient.
		patient = (ConversationItem) getIntent().getSerializableExtra(
				"patient_info");
		noRelation = getIntent().getBooleanExtra("no_relation", false);
		localCache = LocalCache.make(this);
		// A missing or "0" group id, or no relation, selects a one-to-one session keyed by the
		// patient's openid; otherwise the group id keys a team session. For example, groupid "0"
		// with openid "abc" gives P2P and sessionId "abc".
		if (TextUtils.isEmpty(patient.getGroupid())
				|| "0".equals(patient.getGroupid()) || noRelation) {
			sessionType = SessionTypeEnum.P2P;
			sessionId = patient.getOpenid();
		} else {
			sessionType = SessionTypeEnum.Team;
			sessionId = patient.getGroupid();
		}
		messages = new ArrayList<IMMessage>();
		// The adapter holds the messages list itself, so every later change to the list needs
		// notifyDataSetChanged.
		messageAdapter = new ChatRecordAdapter3(this, messages, patient,
				recorder.getRecorderPlayer(), mediaDownloadListener,
				longClickListener, resendClickListener);
		// Revoke taps carry the target message as the view tag.
		messageAdapter.setRevokeLister(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IMMessage m = (IMMessage) v.getTag();
				revokeMessage2(m);
			}
		});
		// user_type 0 gives chatMode 1 and user_type 1 gives 0, since (0+1)%2 is 1 and (1+1)%2 is
		// 0; a chatMode of 1 with is_yizhen above zero becomes 3. setTitleViews and
		// handleTitleClick branch on these values.
		chatMode = (patient.getUser_type() + 1) % 2;
		if (chatMode == 1 && patient.getIs_yizhen() > 0) {
			chatMode = 3;
		}
	}

	@Override
	protected void setTitleViews() {
		super.setTitleViews();
		titleText.setText(patient.getNickname());
		titleLeftIcon.setVisibility(View.GONE);
		// Mode 0 shows a service-records link; other modes show the patient record link only when
		// the patient has a user code, matching the two branches of the title_tv_right click.
		if (chatMode == 0) {
			titleRightText.setText("服务记录");
			titleRightText.setVisibility(View.VISIBLE);
		} else {
			if (!TextUtils.isEmpty(patient.getUser_code())) {
				titleRightText.setText("患者病历");
				titleRightText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Binds the pull-to-refresh list: pulling down loads older history through onRefresh, while
	 * pull-up loading is off and newer messages come through the observers instead.
	 */
	private void initListView() {
		resizeLayout = (ResizeLayout) findViewById(R.id.view_listview_root);
		resizeLayout.setOnResizeListener(this);
		callButton = (TextView) findViewById(R.id.view_listview_pull2refresh_btn);
		callButton.setOnClickListener(this);
		messageListView = (JKYRefreshListView) findViewById(R.id.view_listview_pull2refresh);
		messageListView.setAdapter(messageAdapter);
		messageListView.setPullableViewListener(this);
		messageListView.setPullToRefreshEnable(true);
		messageListView.setPullLoadEnable(false);
		messageListView.setOnScrollListener(this);
	}

	/**
	 * 注册消息监听器
	 */
	private void observeMessages(boolean register) {
		// The same flag registers or unregisters all four observers, which keeps onCreate and
		// onDestroy symmetric.
		NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(
				messageStatusObserver, register);
		NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(
				attachmentProgressObserver, register);
		NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(
				incomingObserver, register);
		NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(
				revokeObserver, register);
	}

	/**
	 * Loads up to 1000 messages from the SDK's store, anchored on an empty message at starttime
	 * with the QUERY_NEW direction. They are appended after the server page, the list scrolls to
	 * the end, and oldestMessageTime becomes the first row's time.
	 */
	private void queryHistoryMessages(long starttime) {
		IMMessage anchor = MessageBuilder.createEmptyMessage(sessionId,
				sessionType, starttime);
		NIMClient
				.getService(MsgService.class)
				.queryMessageListEx(anchor, QueryDirectionEnum.QUERY_NEW, 1000,
						true)
				.setCallback(new RequestCallback<List<IMMessage>>() {
					@Override
					public void onSuccess(List<IMMessage> param) {
						messageListView.onFinishRefresh();
						// filterMessages strips undisplayable types from the SDK's list in place
						// before it is appended; isReceive false means end and timer control
						// messages take no action.
						messages.addAll(filterMessages(param, false));
						messageAdapter.notifyDataSetChanged();
						if (messages.size() > 0) {
							// Posted so the selection runs after the adapter change has been laid
							// out.
							messageListView.post(new Runnable() {
								@Override
								public void run() {
									messageListView.setSelection(messages
											.size());
								}
							});
							// The next pull asks the server for messages ending at this first
							// row's time.
							oldestMessageTime = messages.get(0).getTime();
						}

					}

					@Override
					public void onFailed(int code) {
						messageListView.onFinishRefresh();
						// The failure hint appears only when nothing was loaded, since any rows
						// from the server page remain usable.
						if (messages.size() == 0) {
							showHintView();
							hintText.setVisibility(View.VISIBLE);
							hintText.setText("无法读取对话记录");
							dismissLoading();
						}
					}

					@Override
					public void onException(Throwable exception) {
						// An exception here ends the screen and broadcasts the exception-logout
						// action instead of showing a partial chat.
						messageListView.onFinishRefresh();
						ToastUtil.showToastShort(getApplicationContext(),
								"获取数据异常，请重新开启接诊");
						sendBroadcast(new Intent(
								"intent_action_exception_to_logout"));
						finish();
					}
				});
	}

	/**
	 * Requests one page of up to 50 server messages ending at oldestMessageTime, with begintime
	 * fixed at 0; on the first load oldestMessageTime is zero and a loading indicator is shown.
	 * requestFlags[4] blocks overlapping requests. The reply arrives as request code 4 in
	 * showDataView, or in showErrorMessage or showNetworkToast on failure.
	 */
	private void loadServerHistory() {

		if (!requestFlags[4]) {
			requestFlags[4] = true;
			if (oldestMessageTime == 0) {
				showLoading();
			}
			HttpParams params = new HttpParams();
			params.put("begintime", "" + 0);
			params.put("endtime", "" + oldestMessageTime);
			params.put("limit", "" + 50);
			// One-to-one history is keyed by doctor and patient openid, team history by the group
			// id.
			if (sessionType == SessionTypeEnum.P2P) {
				params.put("docid", application.userInfo.kuaiwen);
				params.put("openid", patient.getOpenid());
				HttpClient.post("https://app-api.example/zlzs/v9/clinique/history_point", params, 4,
						this);
			} else if (sessionType == SessionTypeEnum.Team) {
				params.put("group", sessionId);
				HttpClient.post("https://app-api.example/zlzs/v9/clinique/history_group", params, 4,
						this);
			} else {
				// Any other session type sends nothing, so the flag is cleared here to allow a
				// later attempt.
				dismissLoading();
				requestFlags[4] = false;
			}
		}
	}

	/**
	 * Removes every message that should not be shown, in place, and returns the same list object.
	 * Text, image, audio and avchat always stay; custom messages stay only when handleTipMessage
	 * accepts their attachment JSON; notifications and every other type are dropped. isReceive
	 * marks live delivery, so only the last message of a live batch can close the screen or stop
	 * the timer.
	 */
	private List<IMMessage> filterMessages(List<IMMessage> messages,
			boolean isReceive) {
		List<IMMessage> removeMessages = new ArrayList<IMMessage>();
		int size = messages.size();
		for (int i = 0; i < size; i++) {
			// isLast refers to the position in the incoming list, so in a live batch of 3 only
			// index 2 can trigger side effects.
			boolean isLast = i == size - 1;
			IMMessage msg = messages.get(i);
			MsgTypeEnum type = msg.getMsgType();
			if (type == MsgTypeEnum.audio || type == MsgTypeEnum.text
					|| type == MsgTypeEnum.image
					|| type == MsgTypeEnum.avchat || type == MsgTypeEnum.custom) {
				if (type == MsgTypeEnum.custom) {
					MsgAttachment attachment = msg.getAttachment();
					// A custom message with no attachment is dropped without consulting
					// handleTipMessage.
					if (attachment == null
							|| !handleTipMessage(attachment.toJson(false),
									isLast, isReceive)) {
						removeMessages.add(msg);
					}
				}
			} else if (type == MsgTypeEnum.notification) {
				// A live member-change notification of type value 1 that names this doctor's "doc"
				// account as a target closes the session locally: it broadcasts close for the
				// patient and exits.
				if (isLast && isReceive) {
					try {
						MemberChangeAttachment a = (MemberChangeAttachment) msg
								.getAttachment();
						ArrayList<String> targets = a.getTargets();
						if (a.getType().getValue() == 1 && targets != null) {
							for (int k = 0; k < targets.size(); k++) {
								String target = targets.get(k);
								if (("doc" + application.userInfo.kuaiwen)
										.equals(target)) {
									Intent intent = new Intent(
											"intent_action_clinic_option_user");
									intent.putExtra("opt", "close");
									intent.putExtra("openid", patient.getOpenid());
									sendBroadcast(intent);
									exitWithAnimation();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Notifications are removed after any action, so they never reach the adapter.
				removeMessages.add(msg);
			} else {
				removeMessages.add(msg);
			}
		}
		// Removals are collected first and applied after the loop, so the loop indexes stay valid.
		messages.removeAll(removeMessages);
		return messages;
	}

	/**
	 * Decides whether a custom attachment's JSON is shown, and runs its side effects when it is
	 * the last message of a live batch. Only type 0 is understood. Without a tip object, the op
	 * string is parsed and the keys end, delay and cancel_timing are kept; with a tip, the message
	 * is kept only when its for field contains this doctor's "doc" account. Every other shape and
	 * any parse error returns false, and the message is filtered out.
	 */
	private boolean handleTipMessage(String content, boolean isLastOne,
			boolean isRealTime) {
		try {
			JSONObject json = new JSONObject(content);
			int type = json.optInt("type");
			if (type == 0) {
				JSONObject data = json.optJSONObject("data");
				JSONObject tip = data.optJSONObject("tip");
				if (tip == null) {
					// When op is absent, optString yields an empty string, which fails to parse as
					// JSON, so the catch below leads to false.
					String opstr = data.optString("op");
					if (opstr != null) {
						JSONObject op = new JSONObject(opstr);
						String key = op.optString("key");
						if ("end".equals(key)) {
							// end closes the session only for the final live message, so replaying
							// history that contains an end never exits the screen.
							if (isLastOne && isRealTime) {
								Intent intent = new Intent(
										"intent_action_clinic_option_user");
								intent.putExtra("opt", "close");
								intent.putExtra("openid", patient.getOpenid());
								sendBroadcast(intent);
								exitWithAnimation();
							}
							return true;
						} else if ("delay".equals(key)) {
							return true;
						} else if ("cancel_timing".equals(key)) { // 取消计时
							// Zeroing the count makes the next pending countdown tick show zero
							// and stop rescheduling.
							if (isLastOne && isRealTime) {
								if (timeTipView != null) {
									leftTimeSeconds = 0;
									timeTipView.setVisibility(View.GONE);
								}
							}
							return true;
						}
					}
				} else {
					String tipfor = tip.optString("for");
					if (tipfor == null) {
						return false;
					}
					// For example, with kuaiwen 42, a for value of "doc42,doc7" keeps the message
					// and "doc7" drops it.
					return tipfor.contains("doc" + application.userInfo.kuaiwen);
				}
				return false;
			}
		} catch (Exception e) {

		}
		return false;
	}

	@Override
	protected void sendMessage2() {
		// Sends the raw input text, then clears the field.
		sendTextMessage(inputEditText.getText().toString());
		inputEditText.setText("");
	}

	/**
	 * Builds a text message, starts the send and appends the message at once, before any send
	 * result; its displayed status then follows messageStatusObserver. Failures and exceptions are
	 * only logged and reported as analytics events tagged textmsg.
	 */
	private void sendTextMessage(String content) {
		IMMessage textMessage = MessageBuilder.createTextMessage(sessionId,
				sessionType, content);
		Logger.i("msg uuid 1 = " + textMessage.getUuid());
		NIMClient
				.getService(MsgService.class)
				.sendMessage(textMessage, false)
				.setCallback(new RequestCallback<Void>() {
					@Override
					public void onSuccess(Void param) {

					}

					@Override
					public void onFailed(int code) {
						Logger.i("textmsg onFailed " + code);
						// Reporting is wrapped so an analytics error cannot escape the SDK
						// callback.
						try {
							Analytics.onEvent(getApplicationContext(),
									"v924_clinic_chat_"
											+ application.userInfo.getKuaiwen(),
									sessionType.name() + "_" + sessionId, "fail_"
											+ code
											+ "_"
											+ NetworkUtil
													.getNetworkTypeName(application),
									4, "textmsg");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onException(Throwable exception) {
						try {
							Logger.i("textmsg onException "
									+ exception.toString());
							Analytics.onEvent(getApplicationContext(),
									"v924_clinic_chat_"
											+ application.userInfo.getKuaiwen(),
									sessionType.name() + "_" + sessionId,
									"Exception_" + exception.toString()
											+ "_"
											+ NetworkUtil
													.getNetworkTypeName(application),
									4, "textmsg");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		messages.add(textMessage);
		messageAdapter.notifyDataSetChanged();
		// Posted so the scroll to the new last row runs after the adapter change is laid out.
		messageListView.post(new Runnable() {
			@Override
			public void run() {
				messageListView.setSelection(messages.size());
			}
		});
	}

	@Override
	public void onSendToNet(String voicePath, long voiceDuration) {
		super.onSendToNet(voicePath, voiceDuration);
		// The base class handles the recording first; this sends the resulting file.
		sendVoiceMessage(voicePath, voiceDuration);
	}

	/**
	 * Same optimistic flow as sendTextMessage, for a recorded audio file and its duration, with
	 * events tagged voicemsg.
	 */
	private void sendVoiceMessage(String voicePath, long voiceDuration) {
		IMMessage voiceMessage = MessageBuilder.createAudioMessage(sessionId,
				sessionType, new File(voicePath), voiceDuration);
		NIMClient
				.getService(MsgService.class)
				.sendMessage(voiceMessage, false)
				.setCallback(new RequestCallback<Void>() {
					@Override
					public void onSuccess(Void param) {

					}

					@Override
					public void onFailed(int code) {
						Logger.i("voice onFailed " + code);
						try {
							Analytics.onEvent(getApplicationContext(),
									"v924_clinic_chat_"
											+ application.userInfo.getKuaiwen(),
									sessionType.name() + "_" + sessionId, "fail_"
											+ code
											+ "_"
											+ NetworkUtil
													.getNetworkTypeName(application),
									4, "voicemsg");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onException(Throwable exception) {
						try {
							Logger.i("voicemsg onException "
									+ exception.toString());
							// A null exception is reported as exception_ rather than dereferenced.
							Analytics.onEvent(getApplicationContext(),
									"v924_clinic_chat_"
											+ application.userInfo.getKuaiwen(),
									sessionType.name() + "_" + sessionId,
									"Exception_"
											+ (exception == null ? "exception_"
													: exception.toString())
											+ "_"
											+ NetworkUtil
													.getNetworkTypeName(application),
									4, "voicemsg");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		messages.add(voiceMessage);
		messageAdapter.notifyDataSetChanged();
		messageListView.post(new Runnable() {
			@Override
			public void run() {
				messageListView.setSelection(messages.size());
			}
		});
	}

	@Override
	protected void onPicPicked(String filePath) {
		super.onPicPicked(filePath);
		sendImageMessage(filePath);
	}

	/**
	 * Decodes the picked image via getSizedBitmap with 800 by 800 bounds, writes it into the
	 * imgcache folder under storageDir, and sends that saved copy rather than the original file. A
	 * null bitmap shows a toast and sends nothing.
	 */
	private void sendImageMessage(String filePath) {
		Bitmap bmp = BitmapUtils.getSizedBitmap(800, 800, filePath);

		if (bmp == null) {
			ToastUtil.showToastLong(this, "图片可能已经损坏或过大，请重试");
		} else {
			// The name keeps the leading slash from lastIndexOf, so a path ending in "/a.jpg"
			// gives "/a.jpg".
			String imagename = filePath.substring(filePath.lastIndexOf("/"));
			FileUtils.saveBmpToSDCard(bmp, 100, application.storageDir
					+ "imgcache", imagename);
			// The bitmap is recycled once written, since only the file is sent.
			bmp.recycle();
			IMMessage imageMessage = MessageBuilder.createImageMessage(
					sessionId, sessionType, new File(application.storageDir
							+ "imgcache/" + imagename), "");
			NIMClient
					.getService(MsgService.class)
					.sendMessage(imageMessage, false)
					.setCallback(new RequestCallback<Void>() {
						@Override
						public void onSuccess(Void param) {

						}

						@Override
						public void onFailed(int code) {
							Logger.i("image onFailed " + code);
							try {
								Analytics.onEvent(getApplicationContext(),
										"v924_clinic_chat_"
												+ application.userInfo
														.getKuaiwen(), sessionType
												.name() + "_" + sessionId,
										"fail_"
												+ code
												+ "_"
												+ NetworkUtil
														.getNetworkTypeName(application),
										4, "imagemsg");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onException(Throwable exception) {
							try {
								Analytics.onEvent(getApplicationContext(),
										"v924_clinic_chat_"
												+ application.userInfo
														.getKuaiwen(), sessionType
												.name() + "_" + sessionId,
										"Exception_"
												+ exception.toString()
												+ "_"
												+ NetworkUtil
														.getNetworkTypeName(application),
										4, "imagemsg");
								Logger.i("imagemsg onException "
										+ exception.toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			messages.add(imageMessage);
			messageAdapter.notifyDataSetChanged();
			messageListView.post(new Runnable() {
				@Override
				public void run() {
					messageListView.setSelection(messages.size());
				}
			});
		}
	}

	/**
	 * Applies SDK status changes to the row with the matching uuid, scanning from the newest
	 * entry; avchat rows also take the new attachment. Only the first match from the end is
	 * updated.
	 */
	private Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
		@Override
		public void onEvent(IMMessage message) {
			int index = messages.size() - 1;
			while (index >= 0) {
				IMMessage msg = messages.get(index);
				if (msg.getUuid().equals(message.getUuid())) {
					msg.setStatus(message.getStatus());
					if (msg.getMsgType() == MsgTypeEnum.avchat) {
						msg.setAttachment(message.getAttachment());
					}
					messageAdapter.notifyDataSetChanged();
					break;
				}
				index--;
			}
		}
	};

	/**
	 * Registered and unregistered with the other observers, but does nothing with progress events.
	 */
	private Observer<AttachmentProgress> attachmentProgressObserver = new Observer<AttachmentProgress>() {
		@Override
		public void onEvent(AttachmentProgress progress) {

		}
	};

	/**
	 * Shows a toast and removes the revoked message from the list.
	 */
	private Observer<RevokeMsgNotification> revokeObserver = new Observer<RevokeMsgNotification>() {
		public void onEvent(RevokeMsgNotification notification) {
			ToastUtil.showToastShort(getApplicationContext(), "消息被撤回");
			messages.remove(notification.getMessage());
			messageAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this session with the SDK as the one being viewed while the screen is in the
		// foreground; onPause clears it with the none account.
		NIMClient.getService(MsgService.class).setChattingAccount(sessionId,
				sessionType);
		currentChatAccount = sessionId;
		application.chatting = true;
	}

	/**
	 * Asks the SDK to revoke one message and removes it from the list only on success. Code 508
	 * gets the two-minute text; other codes are shown with their number.
	 */
	private void revokeMessage2(final IMMessage message) {
		NIMClient.getService(MsgService.class).revokeMessage(message)
				.setCallback(new RequestCallback<Void>() {
					@Override
					public void onSuccess(Void param) {
						ToastUtil.showToastShort(getApplicationContext(),
								"撤回消息成功");
						messages.remove(message);
						messageAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailed(int code) {
						if (code == 508) {
							DialogHelper.showDialog(ImChatActivity.this,
									"发送时间超过两分钟的消息，不能被撤回。");
						} else {
							DialogHelper.showDialog(ImChatActivity.this, "撤回消息失败，错误码："
									+ code);
						}
					}

					@Override
					public void onException(Throwable exception) {
						// With no code, the two-minute rule is checked locally: a message sent
						// 150000 ms ago exceeds 2*60*1000 = 120000 and gets the too-old text.
						if ((System.currentTimeMillis() - message.getTime()) > 2 * 60 * 1000) {
							DialogHelper.showDialog(ImChatActivity.this,
									"发送时间超过两分钟的消息，不能被撤回！");
						} else {
							DialogHelper.showDialog(ImChatActivity.this,
									"撤回消息失败");
						}
					}
				});
	}

	/**
	 * Handles live messages for any session: messages whose session id differs from this one are
	 * removed from the SDK's list, and the rest go through filterMessages with isReceive true.
	 * Kept messages are appended; the list follows them when it is at the bottom, otherwise they
	 * raise unreadCount, shown as a number below 100 and as "..." from 100 up.
	 */
	private Observer<List<IMMessage>> incomingObserver = new Observer<List<IMMessage>>() {

		@Override
		public void onEvent(List<IMMessage> msgs) {

			int size = msgs.size();
			Logger.i("size = " + size);
			if (size > 0) {
				List<IMMessage> removeList = new ArrayList<IMMessage>();
				// A failure while reading session ids stops the scan; only the messages collected
				// so far are removed.
				try {
					for (IMMessage msg : msgs) {
						if (!msg.getSessionId().equals(sessionId)) {
							removeList.add(msg);
						}
					}
				} catch (Exception e) {

				}
				msgs.removeAll(removeList);
				size = msgs.size();
				Logger.i("size valid = " + size);
				if (size > 0) {
					Logger.i("消息来自    ：" + msgs.get(0).getFromAccount());
					Logger.i("消息的类型：" + msgs.get(0).getMsgType());
					Logger.i("收到的消息：" + msgs.get(0).getContent());
					List<IMMessage> ms = filterMessages(msgs, true);
					if (ms.size() > 0) {
						messages.addAll(ms);
						messageAdapter.notifyDataSetChanged();
						if (listAtBottom) {
							messageListView.post(new Runnable() {
								@Override
								public void run() {
									messageListView.setSelection(messages.size());
								}
							});
						} else {
							// For example, unreadCount 97 plus a batch of 4 gives 101, shown as
							// "...".
							unreadCount += ms.size();
							newTipView.setVisibility(View.VISIBLE);
							if (unreadCount < 100) {
								newTipView.setText(unreadCount + "");
							} else {
								newTipView.setText("...");
							}
						}
					}
				}
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the viewed session with the SDK so this screen no longer counts as open while
		// paused.
		NIMClient.getService(MsgService.class).setChattingAccount(
				MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
		currentChatAccount = null;
		application.chatting = false;
	}

	/**
	 * Closes the screen when the kickout broadcast arrives; registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver kickoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		observeMessages(false);
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException, so
			// the call is guarded.
			unregisterReceiver(kickoutReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the extra-function panel: goods only when Kuaiwen_agent is "1", voice and video calls
	 * only once chat info has enabled them, and the card item always. Before the chat info reply
	 * both call flags are 0; the reply calls setupMorePanel to rebuild the panel with them.
	 */
	@Override
	protected void setMoreItems(List<MenuItem> items) {
		if ("1".equals(application.userInfo.getKuaiwen_agent())) {
			items.add(new MenuItem(R.drawable.ic_icon_chat_goods, "推荐商品"));
		}
		
		if(voiceCallEnabled == 1){
			items.add(new MenuItem(R.drawable.ic_icon_chat_voice_call, "语音接诊"));
		}
		if(videoCallEnabled == 1){
			items.add(new MenuItem(R.drawable.ic_icon_chat_video_call, "视频接诊"));
		}
		items.add(new MenuItem(R.drawable.ic_icon_chat_card, "名片"));
		
	}

	/**
	 * Dispatches panel items by their title text, so each title here must match the string used
	 * when the item is added. Close asks for confirmation, transfer waits for a result screen, and
	 * media and call items pass a permission check first.
	 */
	@Override
	protected void onMoreItemSelected(MenuItem item) {
		super.onMoreItemSelected(item);
		if ("关闭会话".equals(item.getTitle())) {
			DialogHelper.showDialog(this, "确定要关闭该对话吗？", "确定", "取消",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							int vid = v.getId();
							if (vid == R.id.dialog_prompt_btn_ok) {
								closeSession();
							}
						}
					});
		} else if ("转诊".equals(item.getTitle())) {
			Intent intent = new Intent(this, OfficesSettingActivity.class);
			intent.putExtra("openid", sessionId);
			// The chosen department comes back through handleActivityResult as TRANSFER_REQ and
			// goes to rollOutToDept.
			startActivityForResult(intent, TRANSFER_REQ);
		} else if ("相册".equals(item.getTitle())) {
			PermissionUtils.hiPermissionCamera(this, "相册", new PermissionUtils.PermissionCallback() {
				@Override
				public void callback() {
					// Opens the image gallery picker with request code 188.
					SuperPictureSelector.create(ImChatActivity.this)
							.openGallery(PictureMimeType.ofImage())
							.selectionMode(1)
							.forResult(188);
				}
			});
		} else if ("回复模板".equals(item.getTitle())) {
			ActivityNavigator.toReplyTemplateActivity(this, true, TEMPLATE_REQ);
		} else if ("举报".equals(item.getTitle())) {
			ActivityNavigator.toReportActivity(this, patient.getOpenid(),
					REPORT_REQ);
		} else if ("历史记录".equals(item.getTitle())) {
			ActivityNavigator.toChatHistoryActivity(this, patient, true, false);
		} else if ("名片".equals(item.getTitle())) {
			try {
				// Openids starting with "app" are encoded with DataDecoder.encode before going
				// into the link; others are used as they are.
				String encodedOpenid = patient.getOpenid();
				if (encodedOpenid != null && encodedOpenid.startsWith("app")) {
					encodedOpenid = DataDecoder.encode(patient.getOpenid());
				}
				// The card is sent as a text message holding an HTML anchor to the doctor page,
				// carrying the doctor id and the patient's openid.
				sendTextMessage("<a href='https://m.doctor-site.example/kuaiwen/site/doctor?id="
						+ application.userInfo.kuaiwen
						+ "&openid="
						+ encodedOpenid
						+ "&wechat_id=android&tel_from=chat" + "'>我是【"
						+ application.userInfo.kuaiwen_realname
						+ "】医生, 您可点击查看我的详细资料</a>");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ("推荐商品".equals(item.getTitle())) {
			Intent intent = new Intent(this, RecommendGoodsListActivity.class);
			startActivityForResult(intent, SEND_GOODS);
		} else if ("视频接诊".equals(item.getTitle())) {
			PermissionUtils.hiPermissionVideo(this, "视频接诊", new PermissionUtils.PermissionCallback() {
				@Override
				public void callback() {
					// Argument 2 here and 1 for the voice item tell the two call kinds apart at
					// toStartAVChatActivity.
					ActivityNavigator.toStartAVChatActivity(ImChatActivity.this,
							sessionId, 2);
				}
			});

		} else if ("语音接诊".equals(item.getTitle())) {
			PermissionUtils.hiPermissionRecordAudio(this, "语音接诊", new PermissionUtils.PermissionCallback() {
				@Override
				public void callback() {
					ActivityNavigator.toStartAVChatActivity(ImChatActivity.this,
							sessionId, 1);
				}
			});
		} else if ("电话".equals(item.getTitle())) {
			callService();
		} else if ("生成记录".equals(item.getTitle())) {
			ActivityNavigator.toCreateRecordActivity(this, patient, "", "",
					false);
		}
	}

	/**
	 * Dispatches clicks by view id, and most items act differently per chatMode. In mode 0, items
	 * 3, 4 and 5 start the phone call, record creation and history; in mode 1 they send the card,
	 * open reply templates and open the report. Close and roll-out confirmations are offered only
	 * in modes other than 0 and 2.
	 */
	@Override
	protected void handleTitleClick(int viewId) {
		super.handleTitleClick(viewId);
		switch (viewId) {
		// Tapping the new-message tip clears the count and scrolls to the newest row through the
		// handler.
		case R.id.act_basechat_tv_new:
			unreadCount = 0;
			uiHandler.sendEmptyMessage(0);
			break;
		case R.id.view_chat_more_item1:
			if (chatMode != 0 && chatMode != 2) {
				DialogHelper.showDialog(this, "确定要关闭该对话吗？", "确定", "取消",
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (v.getId() == R.id.dialog_prompt_btn_ok) {
									closeSession();
								}
							}
						});
			}
			break;
		case R.id.view_chat_more_item2:
			if (chatMode != 0 && chatMode != 2) {
				DialogHelper.showDialog(this, "确定要将该问题转出吗？", "确定", "取消",
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (v.getId() == R.id.dialog_prompt_btn_ok) {
									rollOutSession();
								}
							}
						});
			}
			break;
		case R.id.view_chat_more_item3:
			if (chatMode == 0) {
				callService();
				break;
			}
			if (chatMode == 1) {
				try {
					String encodedOpenid = patient.getOpenid();
					if (encodedOpenid != null && encodedOpenid.startsWith("app")) {
						encodedOpenid = DataDecoder.encode(patient.getOpenid());
					}
					sendTextMessage("<a href='https://m.doctor-site.example/kuaiwen/site/doctor?id="
							+ application.userInfo.kuaiwen
							+ "&openid="
							+ encodedOpenid
							+ "&wechat_id=android&tel_from=chat" + "'>我是【"
							+ application.userInfo.kuaiwen_realname
							+ "】医生, 您可点击查看我的详细资料</a>");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.view_chat_more_item4:
			if (chatMode == 0) {
				ActivityNavigator.toCreateRecordActivity(this, patient, "", "",
						false);
				break;
			}
			if (chatMode == 1) {
				ActivityNavigator.toReplyTemplateActivity(this, true, TEMPLATE_REQ);
			}
			break;
		case R.id.view_chat_more_item5:
			if (chatMode == 0) {
				ActivityNavigator.toChatHistoryActivity(this, patient, true, false);
				break;
			}
			if (chatMode == 1) {
				ActivityNavigator.toReportActivity(this, patient.getOpenid(),
						REPORT_REQ);
			}
			break;
		case R.id.view_chat_more_item21:
			if (chatMode == 0) {
				ActivityNavigator.toChatHistoryActivity(this, patient, true, false);
				break;
			}
			if (chatMode == 1) {
				// subMode is not declared here; the value 4 turns this item into report instead of
				// history.
				if (subMode == 4) {
					ActivityNavigator.toReportActivity(this, patient.getOpenid(),
							REPORT_REQ);
					break;
				}
				ActivityNavigator.toChatHistoryActivity(this, patient, true, false);
			}
			break;
		case R.id.view_chat_more_item22:
			if (chatMode == 1) {
				ActivityNavigator.toChatHistoryActivity(this, patient, true, false);
			}
			break;
		case R.id.title_tv_right:
			if (chatMode == 0) {
				ActivityNavigator.toServiceRecordsActivity(this, patient.getOpenid());
				break;
			}
			ActivityNavigator.toPatientBingli(this, patient.getUser_code());
			break;
		// The footer button, shown as the start-conversation action when there is no relation.
		case R.id.view_listview_pull2refresh_btn:
			openChat();
			break;
		default:
			break;
		}
	}

	// 时间选择器
	private int selectedYear;
	/**
	 * selectedYear, selectedMonth and selectedDay hold the last picked date, with the month
	 * zero-based as DatePicker gives it.
	 */
	private int selectedMonth;
	private int selectedDay;
	private Dialog filterDialog;
	private Spinner statusSpinner;
	private TextView startTimeView;
	private TextView endTimeView;
	private String startTimeText;
	private String endTimeText;
	/**
	 * Request codes for results that come back to handleActivityResult.
	 */
	final int TEMPLATE_REQ = 201;
	final int TRANSFER_REQ = 301;
	final int REPORT_REQ = 203;
	final int SEND_GOODS = 204;
	/**
	 * Chooses which of the two filter fields the next picked date fills.
	 */
	private boolean pickingStartTime;

	/**
	 * Opens the system date dialog at the last selected date; timeClickListener fills in today
	 * first when nothing has been chosen yet.
	 */
	@SuppressWarnings("deprecation")
	private void showDatePicker() {

		DatePickerDialog d = new DatePickerDialog(this, dateSetListener,
				selectedYear, selectedMonth, selectedDay);
		d.show();
	}

	@SuppressLint("SimpleDateFormat")
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Formats the picked date as year-MM-dd with zero padding, so month index 2 and day 7 give
		// the segments 03 and 07. The fixed width lets compareTo order the dates correctly as
		// strings. If the new value puts start after end, both fields revert to their previous
		// text and a toast is shown; otherwise both views are refreshed.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			selectedYear = year;
			selectedMonth = monthOfYear;
			selectedDay = dayOfMonth;
			StringBuffer sb = new StringBuffer();
			String date;
			if ((selectedMonth + 1) < 10) {
				if (selectedDay < 10) {
					date = sb.append(selectedYear).append("-").append("0")
							.append(selectedMonth + 1).append("-").append("0")
							.append(selectedDay).toString();
				} else {
					date = sb.append(selectedYear).append("-").append("0")
							.append(selectedMonth + 1).append("-")
							.append(selectedDay).toString();
				}
			} else {
				if (selectedDay < 10) {
					date = sb.append(selectedYear).append("-")
							.append(selectedMonth + 1).append("-").append("0")
							.append(selectedDay).toString();
				} else {
					date = sb.append(selectedYear).append("-")
							.append(selectedMonth + 1).append("-")
							.append(selectedDay).toString();
				}
			}
			Logger.i("date=---" + date);
			String prevStart = startTimeText;
			String prevEnd = endTimeText;

			if (pickingStartTime) {
				startTimeText = date;
			} else {
				endTimeText = date;
			}

			if (!TextUtils.isEmpty(startTimeText)
					&& !TextUtils.isEmpty(endTimeText)
					&& startTimeText.compareTo(endTimeText) > 0) {
				ToastUtil.showToastShort(getApplicationContext(),
						"结束时间不能少于开始时间");
				startTimeText = prevStart;
				endTimeText = prevEnd;
			} else {
				startTimeView.setText(startTimeText);
				endTimeView.setText(endTimeText);
			}
		}
	};

	OnClickListener timeClickListener = new OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// Year and day both at zero mean nothing has been picked yet, so the dialog starts at
			// the current date from Calendar.
			if (selectedYear == 0 && selectedDay == 0) {
				Calendar now = Calendar.getInstance();
				selectedYear = now.get(Calendar.YEAR);
				selectedMonth = now.get(Calendar.MONTH);
				selectedDay = now.get(Calendar.DAY_OF_MONTH);
			}

			int vid = v.getId();
			if (vid == R.id.dialog_clinic_selector_tv_starttime) {
				pickingStartTime = true;
				showDatePicker();
			} else if (vid == R.id.dialog_clinic_selector_tv_endtime) {
				pickingStartTime = false;
				showDatePicker();
			}
		}
	};

	/**
	 * Closes the filter dialog for any button; only for OK does it show the chosen range and the
	 * status position and label.
	 */
	OnClickListener filterOkClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			filterDialog.dismiss();
			int vid = v.getId();
			if (vid == R.id.dialog_clinic_selector_btn_ok) {
				DialogHelper.showDialog(
						ImChatActivity.this,
						"开始时间：" + startTimeText + "  结束时间：" + endTimeText
								+ "  状态："
								+ statusSpinner.getSelectedItemPosition()
								+ statusSpinner.getSelectedItem().toString());
			}
		}
	};

	/**
	 * Download completions are received but not acted on.
	 */
	private VoiceDownloadQueue.DownloadCallback mediaDownloadListener = new VoiceDownloadQueue.DownloadCallback() {
		@Override
		public void onMediaDownloadFinsh(int code, String url, String filepath) {
		}
	};

	private boolean listAtBottom = true;

	/**
	 * Returns false, so long clicks are not consumed.
	 */
	private OnLongClickListener longClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			return false;
		}
	};

	/**
	 * Asks before resending a failed message; on confirmation the message is marked sending,
	 * resent, and moved to the end of the list so it shows as the newest row.
	 */
	private OnClickListener resendClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final IMMessage message = (IMMessage) v.getTag();
			DialogHelper.showDialog(ImChatActivity.this, "重新发送此消息？", "确定",
					"取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
							int vid = v.getId();
							if (vid == R.id.dialog_prompt_btn_ok) {
								Logger.i("msg status = " + message.getStatus());
								message.setStatus(MsgStatusEnum.sending);
								Logger.i("msg status2 = " + message.getStatus());
								NIMClient.getService(MsgService.class)
										.sendMessage(message, false);
								messages.remove(message);
								messages.add(message);
								messageAdapter.notifyDataSetChanged();
								messageListView.post(new Runnable() {
									@Override
									public void run() {
										messageListView
												.setSelection(messages.size());
									}
								});
							}
						}
					});
		}
	};

	/**
	 * Asks the server to close the session; requestFlags[0] blocks repeats, and the reply is
	 * handled as request code 0 in showDataView.
	 */
	private void closeSession() {
		if (!requestFlags[0]) {
			requestFlags[0] = true;
			showLoading();
			HttpParams params = new HttpParams();
			params.put("sid", application.userInfo.kuaiwen_sid);
			params.put("openid", patient.getOpenid());
			params.put("to", "close");
			HttpClient.get("https://im-api.example/im/soft/user", params, 0, this);
		}
	}

	/**
	 * Rolls out without a department, so deptid is left out of the request.
	 */
	private void rollOutSession() {
		rollOutToDept(null);
	}

	/**
	 * Request code 1; the department id is added only when non-empty, and success is handled in
	 * onSuccess.
	 */
	private void rollOutToDept(String departmentid) {
		if (!requestFlags[1]) {
			requestFlags[1] = true;
			showLoading();
			HttpParams params = new HttpParams();
			params.put("sid", application.userInfo.kuaiwen_sid);
			params.put("openid", patient.getOpenid());
			if (!TextUtils.isEmpty(departmentid)) {
				params.put("deptid", departmentid);
			}
			HttpClient.get("https://im-api.example/im/soft/roll_out", params, 1, this);
		}
	}

	/**
	 * Request code 3; on success showDataView opens the phone follow-up record five seconds later.
	 */
	private void callService() {
		if (!requestFlags[3]) {
			requestFlags[3] = true;
			showLoading();
			HttpParams params = new HttpParams();
			params.put("sid", application.userInfo.kuaiwen_sid);
			params.put("openid", patient.getOpenid());
			HttpClient.get("https://im-api.example/im/soft/service_tel_call", params, 3, this);
		}
	}

	/**
	 * Request code 2; on success the input bar is shown and the footer button hidden.
	 */
	private void openChat() {

		if (!requestFlags[2]) {
			requestFlags[2] = true;
			showLoading();
			HttpParams params = new HttpParams();
			params.put("sid", application.userInfo.kuaiwen_sid);
			params.put("openid", patient.getOpenid());
			HttpClient.post("https://im-api.example/im/soft/open_chat", params, 2, this);
		}
	}

	/**
	 * Request code 5; the reply sets the call flags, and its errors are silenced in
	 * showErrorMessage and showNetworkToast.
	 */
	private void loadChatInfo() {
		if (!requestFlags[5]) {
			requestFlags[5] = true;
			HttpParams params = new HttpParams();
			params.put("docid", application.userInfo.kuaiwen);
			params.put("openid", patient.getOpenid());
			HttpClient.post("https://app-api.example/zlzs/v9/clinique/chat_info", params, 5, this);
		}
	}
	
	/**
	 * Request code 6; start, success and failure each send an analytics event, and a reply with
	 * is_show "1" starts the countdown tip.
	 */
	private void loadRemainTime() {
		if(!requestFlags[6]){
			requestFlags[6] = true;
			HttpParams params = new HttpParams();
			params.put("sid", application.userInfo.kuaiwen_sid);
			//声明事件：请求剩余
			MobclickAgent.onEvent(this, "imchat_request_lefttime_start");
			params.put("openid", patient.getOpenid());
			HttpClient.post("https://im-api.example/im/soft/chat_remain_time", params, 6, this);
		}
	}
	
	/**
	 * Request code 7 sends delayTimeSeconds; a positive number in the reply becomes the new
	 * remaining time.
	 */
	private void delayTiming(){
		if(!requestFlags[7]){
			requestFlags[7] = true;
			showLoading();
			HttpParams params = new HttpParams();
			params.put("sid", application.userInfo.kuaiwen_sid);
			params.put("openid", patient.getOpenid());
			params.put("delay_time", "" + delayTimeSeconds);
			HttpClient.post("https://im-api.example/im/soft/chat_delay", params, 7, this);
		}
	}

	/**
	 * Handles roll-out (request code 1) from the raw response: code 200 broadcasts a change for
	 * the patient, shows the server message or a default text, and leaves the screen. Parse errors
	 * are swallowed and the screen stays open.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onSuccess(String t, int requestCode) {
		super.onSuccess(t, requestCode);
		try {
			if (requestCode == 1) {
				ApiResult result = ResponseParser.getInstance().parseData(t);
				if (result.getCode() == 200) {
					Intent intent = new Intent("intent_action_clinic_option_user");
					intent.putExtra("opt", "change");
					intent.putExtra("openid", patient.getOpenid());
					sendBroadcast(intent);
					if (TextUtils.isEmpty(result.getMsg())) {
						ToastUtil.showToastShort(this, "转诊成功");
					} else {
						ToastUtil.showToastShort(this, result.getMsg());
					}
					exitWithAnimation();
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Routes decoded replies by request code: 0 close, 2 open chat, 3 phone call, 4 history page,
	 * 5 chat info, 6 remaining time, 7 delay.
	 */
	@Override
	protected void showDataView(int requestCode, String data) {
		super.showDataView(requestCode, data);
		if (requestCode == 0) {
			Intent intent = new Intent("intent_action_clinic_option_user");
			intent.putExtra("opt", "close");
			intent.putExtra("openid", patient.getOpenid());
			sendBroadcast(intent);
			ToastUtil.showToastShort(this, "关闭成功");
			exitWithAnimation();
			// Runs after exitWithAnimation has started: a summary_id other than empty or "0" opens
			// the summary upload screen, with a profile built from the patient and sex fixed at
			// "0".
			try {
				JSONObject json = new JSONObject(data);
				String summary_id = json.optString("summary_id");
				if (!TextUtils.isEmpty(summary_id)
						&& !summary_id.equals("0")) {
					WechatProfile user = new WechatProfile();
					user.setProvince(patient.getArea());
					user.setHeadimgurl(patient.getFace());
					user.setNickname(patient.getNickname());
					user.setOpenid(patient.getOpenid());
					user.setSex("0");
					ActivityNavigator.toDiseaseSummaryUploadActivity(this,
							summary_id, user);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 2) {
			inputLayout.setVisibility(View.VISIBLE);
			callButton.setVisibility(View.GONE);
		} else if (requestCode == 3) {
			uiHandler.sendEmptyMessageDelayed(Msg_About_Service_Recods, 5000);
		} else if (requestCode == 4) {
			// The refresh indicator stops first, so it ends even if parsing below fails.
			messageListView.onFinishRefresh();
			try {
				synchronized (messages) {
					List<IMMessage> msgs = new ArrayList<IMMessage>();
					JSONArray array = new JSONArray(data);
					if (array != null) {
						// The cache is written only when empty, so a later older page never
						// replaces the stored first page that onCreate replays.
						if (TextUtils.isEmpty(localCache.getStringData("_data"
								+ sessionId, null))) {
							localCache.setStringData("_data" + sessionId, data);
						}

						int length = array.length();
						if (length > 0) {
							for (int i = 0; i < length; i++) {
								// Each row becomes a locally built message with the same type code
								// the SDK uses, msgid as uuid and sendtime as time; an unknown
								// type leaves msg null and the row is skipped.
								JSONObject o = array.getJSONObject(i);
								String msgid = o.optString("msgid");
								String from = o.optString("from");
								long sendtime = o.optLong("sendtime");
								int type = o.optInt("type");
								JSONObject body = o.getJSONObject("body");
								IMMessage msg = null;
								if (type == MsgTypeEnum.text.getValue()) {
									String content = body.getString("msg");
									msg = buildMessage(msgid, content,
											sendtime, MsgTypeEnum.text, from,
											null);
									// A goods card's extra JSON, as written by sendGoodsCard,
									// comes back in ext and is restored as the goods remote
									// extension.
									String ext = o.optString("ext");
									try {
										if (!TextUtils.isEmpty(ext)) {
											JSONObject extj = new JSONObject(
													ext);
											String goods = extj
													.optString("goods");
											if (!TextUtils.isEmpty(goods)) {
												Map<String, Object> map = new HashMap<String, Object>();
												map.put("goods", goods);
												msg.setRemoteExtension(map);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if (type == MsgTypeEnum.image.getValue()) {
									ImageAttachment img = new ImageAttachment();
									img.setUrl(body.optString("url"));
									img.setDisplayName(body.optString("name"));
									img.setExtension(body.optString("ext"));
									img.setMd5(body.optString("md5"));
									img.setSize(body.optLong("size"));
									msg = buildMessage(msgid, null, sendtime,
											MsgTypeEnum.image, from, img);
								} else if (type == MsgTypeEnum.audio.getValue()) {
									AudioAttachment audio = new AudioAttachment();
									audio.setUrl(body.optString("url"));
									audio.setDuration(body.optLong("dur"));
									audio.setMd5(body.optString("md5"));
									audio.setExtension(body.optString("ext"));
									audio.setSize(body.optLong("size"));
									msg = buildMessage(msgid, null, sendtime,
											MsgTypeEnum.audio, from, audio);
								} else if (type == MsgTypeEnum.custom.getValue()) {
									CustomAttachmentBase custom = new CustomAttachment();
									// The custom body is nested JSON text, parsed with fastjson
									// before CustomAttachment reads it.
									custom.fromJson(JSON.parseObject(body
											.getString("data")));
									msg = buildMessage(msgid, null, sendtime,
											MsgTypeEnum.custom, from, custom);
								} else if (type == MsgTypeEnum.notification
										.getValue()) {
									MemberChangeAttachment group = new MemberChangeAttachment();
									// The notification type comes from ope; filterMessages later
									// checks its value for the member-change case.
									group.setType(NotificationType
											.typeOfValue(body.optInt("ope")));
									group.fromJson(body.toString());
									msg = buildMessage(msgid, null, sendtime,
											MsgTypeEnum.notification, from,
											group);
								}
								if (msg != null) {
									msgs.add(msg);
								}
							}
							// 过滤数据并加入列表
							List<IMMessage> validMessages = filterMessages(
									msgs, false);

							// First load: the page is appended, then the SDK is asked for anything
							// newer than its last message, using time plus 1 so that message is
							// not fetched twice; a last time of 1000 starts the query at 1001.
							if (oldestMessageTime == 0) {
								messages.addAll(validMessages);
								if (messages.size() > 0) {
									queryHistoryMessages(messages.get(
											messages.size() - 1).getTime() + 1);
								}
							} else {
								// Older page: rows are prepended and the row at count is selected,
								// which is the first row of the previous list, so the view stays
								// in place; 20 new rows leave the former top at position 20.
								messages.addAll(0, validMessages);
								messageAdapter.notifyDataSetChanged();
								if (messages.size() > 0) {
									final int count = validMessages.size();
									messageListView.post(new Runnable() {
										@Override
										public void run() {
											messageListView.setSelection(count);
										}
									});
									// The next pull ends at this new first row.
									oldestMessageTime = messages.get(0)
											.getTime();
								}
							}
						} else {
							// An empty first page still scrolls to any messages already present;
							// otherwise the no-more-records toast appears.
							if (oldestMessageTime == 0) {
								if (messages.size() > 0) {
									messageListView.setSelection(messages
											.size());
								} else {
									ToastUtil.showToastShort(this, "没有更多记录了");
								}
							} else {
								ToastUtil.showToastShort(this, "没有更多记录了");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 5) {
			try {
				JSONObject json = new JSONObject(data);
				// optInt yields 0 for a missing key, which keeps the matching call item out of the
				// panel.
				videoCallEnabled = json.optInt("video");
				voiceCallEnabled = json.optInt("audio");
				setupMorePanel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(requestCode == 6) {
			MobclickAgent.onEvent(this, "imchat_request_lefttime_success");
			try {
				JSONObject json = new JSONObject(data);
				// 剩余时长
				final String isShow = json.optString("is_show");
				// valid_time and delay_time are in seconds; the tip is built only when is_show is
				// "1".
				leftTimeSeconds = json.optInt("valid_time");
				delayTimeSeconds = json.optInt("delay_time");
				if("1".equals(isShow)){
					uiHandler.sendEmptyMessage(Msg_IM_LEFT_TIME);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(requestCode == 7){
			// The delay reply body is a bare number, converted by string2int.
			int delayTime = KeyboardUtils.string2int(data);
			if(delayTime > 0){
				leftTimeSeconds = delayTime;
				// While a tick is still scheduled, the running countdown just continues from the
				// new value; only a countdown that has already reached zero needs a new tick.
				if(!uiHandler.hasMessages(Msg_Request_Left_Time)){ // 已走到0的倒计时重新开始
					uiHandler.sendEmptyMessage(Msg_Request_Left_Time);
				}
			}
		}
	}

	/**
	 * Request code 6 failures send an analytics event instead of the base error, code 5 failures
	 * are silent, and code 4 also ends the refresh indicator.
	 */
	@Override
	protected void showErrorMessage(int requestCode, String data) {
		if(requestCode == 6){
			MobclickAgent.onEvent(this, "imchat_request_lefttime_fail400");
		}else if(requestCode != 5){
			super.showErrorMessage(requestCode, data);
		}
		if (requestCode == 4) {
			messageListView.onFinishRefresh();
		}
	}

	/**
	 * Network failures are shown for every code except 5; code 4 also ends the refresh.
	 */
	@Override
	protected void showNetworkToast(okhttp3.Response error, int requestCode) {
		if (requestCode != 5) {
			super.showNetworkToast(error, requestCode);
		}
		if (requestCode == 4) {
			messageListView.onFinishRefresh();
		}
	}

	/**
	 * Runs UI work on the main thread and ignores every message once the screen is finishing. what
	 * 0 scrolls to the newest row; Msg_About_Service_Recods opens a prefilled phone follow-up
	 * record; Msg_IM_LEFT_TIME builds the countdown tip; Msg_Request_Left_Time is the one-second
	 * tick that redraws the remaining time and reschedules itself until it reaches zero.
	 */
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				if (msg.what == 0) {
					messageListView.setSelection(messages.size());
				} else if (msg.what == Msg_About_Service_Recods) {
					if (!isFinishing()) {
						String serviceString = application.userInfo.getRealname()
								+ "医生于"
								+ TimeUtil.getCurrentTime("yyyy年MM月dd日")
								+ "向" + patient.getNickname() + "主动发起了电话随访。";
						ActivityNavigator.toAddPhoneServiceRecord(
								ImChatActivity.this, patient.getOpenid(),
								serviceString, false, "");
					}
				} else if (msg.what == Msg_IM_LEFT_TIME) {
					ViewStub viewStub = (ViewStub) findViewById(R.id.view_listview_top);
					// A ViewStub can inflate only once, so Msg_IM_LEFT_TIME must be sent only
					// once; the remain-time reply is its only sender here.
					timeTipView = (ViewGroup)viewStub.inflate();
					timeTipView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							delayTiming();
						}
					});
					leftTimeView = (TextView) timeTipView
							.findViewById(R.id.stub_imchat_tv_time_left);
					TextView addTimeView = (TextView) timeTipView
							.findViewById(R.id.stub_imchat_tv_time_add);
					// delay_time 600 shows as 10 minutes; integer division drops leftover seconds,
					// so 90 shows as 1.
					int minutes = delayTimeSeconds/60;
					addTimeView.setText("续时" + minutes + "分钟");
					
					timeFormat = new SimpleDateFormat(); 
				    timeFormat.applyPattern("mm:ss");
				    Logger.e("leftTime =  " + leftTimeSeconds);
					// Seconds become milliseconds for the mm:ss pattern: 125 seconds gives 125000
					// ms, shown as 02:05.
					long syssec = leftTimeSeconds * 1000;
					Date date = new Date(syssec);
					String dateStr = timeFormat.format(date); 
					leftTimeView.setText("免费咨询剩余时长 " + dateStr);
					// The count is reduced before the first tick is scheduled one second out, so
					// the tip shows the full value first.
					if(leftTimeSeconds > 0){
						leftTimeSeconds --;
						sendEmptyMessageDelayed(Msg_Request_Left_Time, 1000);
					}
				}else if(msg.what == Msg_Request_Left_Time){
					// Uses the timeFormat and leftTimeView set up by Msg_IM_LEFT_TIME, so this
					// tick must not run before the tip exists.
					long syssec = leftTimeSeconds * 1000;
					Date date = new Date(syssec);
					String dateStr = timeFormat.format(date);
					leftTimeView.setText("免费咨询剩余时长 " + dateStr);
					if(leftTimeSeconds > 0){
						leftTimeSeconds --;
						sendEmptyMessageDelayed(Msg_Request_Left_Time, 1000);
					}
				}
			}
		};
	};

	/**
	 * Message codes for uiHandler; 0 is used directly for scrolling to the bottom.
	 */
	private static final int Msg_About_Service_Recods = 1;
	private static final int Msg_IM_LEFT_TIME = 2;
	private static final int Msg_Request_Left_Time = 3;

	/**
	 * Wraps server history fields into a local message; content is null for media types, which
	 * carry their data in the attachment.
	 */
	private IMMessage buildMessage(final String uuid, final String content,
			final long datetime, final MsgTypeEnum type, final String from,
			final MsgAttachment attachment) {
		IMMessage im = createEmptyMessage(uuid, datetime, type);
		im.setContent(content);
		im.setFromAccount(from);
		im.setAttachment(attachment);
		return im;
	}

	/**
	 * Minimal in-memory IMMessage for rows parsed from server history. It stores only uuid, time,
	 * type, status, sender, content, remote extension and attachment. Session id and session type
	 * are never set and return null, the setters for push, local extension, direction, config and
	 * attach status discard their input, and isTheSame returns false.
	 */
	private IMMessage createEmptyMessage(final String uuid, final long time,
			final MsgTypeEnum type) {
		return new IMMessage() {
			// Starts null; only setStatus, from the status observer or the resend path, fills it.
			MsgStatusEnum status;
			SessionTypeEnum sessionType;
			String sessionId;
			String fromAccount;
			String content;
			Map<String, Object> remoteExtension;
			MsgAttachment attachment;

			@Override
			public void setStatus(MsgStatusEnum status) {
				this.status = status;
			}

			@Override
			public void setRemoteExtension(Map<String, Object> arg0) {
				this.remoteExtension = arg0;
			}

			@Override
			public void setPushPayload(Map<String, Object> arg0) {
			}

			@Override
			public void setPushContent(String arg0) {
			}

			@Override
			public void setLocalExtension(Map<String, Object> arg0) {
			}

			@Override
			public void setFromAccount(String fromAccount) {
				this.fromAccount = fromAccount;
			}

			@Override
			public void setDirect(MsgDirectionEnum arg0) {
			}

			@Override
			public void setContent(String content) {
				this.content = content;
			}

			@Override
			public void setConfig(CustomMessageConfig arg0) {
			}

			@Override
			public void setAttachment(MsgAttachment attachment) {
				this.attachment = attachment;
			}

			@Override
			public void setAttachStatus(AttachStatusEnum arg0) {
			}

			@Override
			public boolean isTheSame(IMMessage arg0) {
				return false;
			}

			@Override
			public String getUuid() {
				return uuid;
			}

			@Override
			public long getTime() {
				return time;
			}

			@Override
			public MsgStatusEnum getStatus() {
				return status;
			}

			@Override
			public SessionTypeEnum getSessionType() {
				return sessionType;
			}

			@Override
			public String getSessionId() {
				return sessionId;
			}

			@Override
			public Map<String, Object> getRemoteExtension() {
				return remoteExtension;
			}

			@Override
			public Map<String, Object> getPushPayload() {
				return null;
			}

			@Override
			public String getPushContent() {
				return null;
			}

			@Override
			public MsgTypeEnum getMsgType() {
				return type;
			}

			@Override
			public Map<String, Object> getLocalExtension() {
				return null;
			}

			@Override
			public String getFromAccount() {
				return fromAccount;
			}

			@Override
			public MsgDirectionEnum getDirect() {
				return null;
			}

			@Override
			public String getContent() {
				return content;
			}

			@Override
			public CustomMessageConfig getConfig() {
				return null;
			}

			@Override
			public MsgAttachment getAttachment() {
				return attachment;
			}

			@Override
			public AttachStatusEnum getAttachStatus() {
				return null;
			}

			@Override
			public boolean isRemoteRead() {
				return false;
			}

			@Override
			public String getFromNick() {
				return null;
			}

			@Override
			public int getFromClientType() {
				return 0;
			}

			@Override
			public MemberPushOption getMemberPushOption() {
				return null;
			}

			@Override
			public NIMAntiSpamOption getNIMAntiSpamOption() {
				return null;
			}

			@Override
			public void setMemberPushOption(MemberPushOption arg0) {

			}

			@Override
			public void setNIMAntiSpamOption(NIMAntiSpamOption arg0) {

			}

		};
	}

	/**
	 * Handles results of the screens started here, only when the result is RESULT_OK.
	 */
	@Override
	protected void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.handleActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == TEMPLATE_REQ) {
				// A chosen reply template fills the input. If the text box is visible, open panels
				// close and the keyboard appears with the cursor at the end; otherwise voice mode
				// is switched back to text through the same handler as the toggle button.
				String content = data.getStringExtra("content");
				inputEditText.setText(content);
				if (inputEditText.getVisibility() == View.VISIBLE) {
					faceLayout.setVisibility(View.GONE);
					moreLayout.setVisibility(View.GONE);
					if (more2Layout.getVisibility() == View.VISIBLE) {
						more2Layout.setVisibility(View.GONE);
					}
					inputEditText.requestFocus();
					inputEditText.setSelection(inputEditText.getText()
							.toString().length());
					if (!TextUtils.isEmpty(inputEditText.getText().toString())) {
						moreButton.setVisibility(View.GONE);
						sendButton.setVisibility(View.VISIBLE);
					}
					KeyboardUtils.showKeyBoard(this, inputEditText);
				} else {
					handleTitleClick(R.id.view_chat_btn_voice2text);
				}
			} else if (requestCode == REPORT_REQ) {
				// A finished report closes the session.
				ToastUtil.showToastShort(this, "正在关闭当前对话");
				closeSession();
			} else if (requestCode == SEND_GOODS) {
				if (data != null) {
					GoodsItem goods = (GoodsItem) data
							.getSerializableExtra("goodsContent");
					if (goods != null) {
						sendGoodsCard(goods);
					}
				}
			} else if (requestCode == TRANSFER_REQ) {
				// The department picked on the transfer screen is passed on; an empty id sends no
				// deptid.
				rollOutToDept(data.getStringExtra("deptid"));
			}
		}
	}

	/**
	 * Sends a goods card as a text message holding an anchor to the goods page, plus a goods
	 * remote extension holding JSON text with image, price, title, endorsement count and goods id.
	 * This is the same goods key that history parsing reads back from ext. The send then follows
	 * the optimistic flow of sendTextMessage, with events tagged textextmsg.
	 */
	private void sendGoodsCard(GoodsItem goods) {
		String content = "<a href='https://shop.example/user/goods?gid="
				+ goods.getGoods_id()+"&docid="+application.userInfo.getKuaiwen()+"'>"+goods.getGoods_name()+"</a>";
		IMMessage textMessage = MessageBuilder.createTextMessage(sessionId,
				sessionType, content);
		String ext = "{\"image_url\":\""+goods.getGoods_img()+"\",\"price\":\"¥"+goods.getGoods_price()+"\",\"title\":\""+goods.getGoods_name()+"\",\"desc\":\""+goods.getGoods_agent_docs()+"名医生代言"+"\",\"gid\":\""+goods.getGoods_id()+"\"}";
		Map<String, Object> map  = new HashMap<String,Object>();
		map.put("goods", ext);
		textMessage.setRemoteExtension(map);
		
		
		Logger.i("msg uuid 1 = " + textMessage.getUuid());
		NIMClient
				.getService(MsgService.class)
				.sendMessage(textMessage, false)
				.setCallback(new RequestCallback<Void>() {
					@Override
					public void onSuccess(Void param) {

					}

					@Override
					public void onFailed(int code) {
						Logger.i("onFailed " + code);
						try {
							Analytics.onEvent(getApplicationContext(),
									"v924_clinic_chat_"
											+ application.userInfo.getKuaiwen(),
									sessionType.name() + "_" + sessionId, "fail_"
											+ code
											+ "_"
											+ NetworkUtil
													.getNetworkTypeName(application),
									4, "textextmsg");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onException(Throwable exception) {
						try {
							Analytics.onEvent(getApplicationContext(),
									"v924_clinic_chat_"
											+ application.userInfo.getKuaiwen(),
									sessionType.name() + "_" + sessionId,
									"Exception_" + exception.toString()
											+ "_"
											+ NetworkUtil
													.getNetworkTypeName(application),
									4, "textextmsg");
							Logger.i("onException " + exception.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
		messages.add(textMessage);
		messageAdapter.notifyDataSetChanged();
		messageListView.post(new Runnable() {
			@Override
			public void run() {
				messageListView.setSelection(messages.size());
			}
		});
	}

	@Override
	public void OnResize(int w, int h, int oldw, int oldh) {
		Logger.i("w = " + w + "  h = " + h + "   oldw = " + oldw + "  oldh = "
				+ oldh);
		// A shrinking height, such as oldh 1800 becoming h 1000, scrolls to the newest row so the
		// last message stays visible.
		if (oldh > h) {
			uiHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Pulling down moves oldestMessageTime to the current first row, so the next page ends there;
	 * with an empty list the previous value is kept.
	 */
	@Override
	public void onRefresh() {
		if (messages.size() > 0) {
			oldestMessageTime = messages.get(0).getTime();
		}
		loadServerHistory();
		Analytics.onListViewPullRefreshEvent(this, this.getClass()
				.getSimpleName() + titleText.getText().toString());
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The list counts as at the bottom when at most one item lies past the visible window:
		// with 50 items, first 40 and 9 visible, 50 <= 50 is true, while 51 items would not be.
		listAtBottom = totalItemCount <= (firstVisibleItem + visibleItemCount) + 1;
		synchronized (messageListView) {
			if (unreadCount > 0 && !listAtBottom) {
				// The number of messages after the last visible position caps the unread count:
				// with 60 messages and position 55 visible, count is 5, and an unreadCount of 8
				// drops to 5.
				int count = messages.size()
						- messageListView.getLastVisiblePosition();
				if (unreadCount > count) {
					unreadCount = count;
				}
				if (unreadCount < 100) {
					newTipView.setText(unreadCount + "");
				} else {
					newTipView.setText("...");
				}
			} else {
				// Being at the bottom, or having no unread, hides the tip; this branch leaves
				// unreadCount unchanged.
				newTipView.setVisibility(View.GONE);
			}
		}
	}
}
