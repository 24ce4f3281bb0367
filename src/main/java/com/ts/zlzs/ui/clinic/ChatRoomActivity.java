/*
 * Runs a clinic's shared chat room screen on the NIMClient chat room service: it pages history
 * backwards, shows live messages, and sends text, voice, image and goods-recommendation messages.
 * Every message, loaded or sent, goes into the one messages list that the adapter draws. Four
 * service observers are registered in onCreate and removed in onDestroy. Room notifications are
 * stripped from both history and live batches; in live batches they can also update who may speak,
 * or close the screen. Scroll position decides whether new messages jump the list to the end or
 * raise an unread counter.
 */
package com.ts.zlzs.ui.clinic;

import android.app.Activity;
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
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.ixvivel.analytics.Analytics;
import com.ixvivel.libs.notify.NotificationBuilder;
import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.BitmapUtils;
import com.ixvivel.libs.util.NetworkUtil;
import com.ixvivel.libs.util.FileUtils;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.voice.VoiceDownloadQueue;
import com.ixvivel.libs.views.ResizeLayout;
import com.ixvivel.libs.views.ResizeLayout.OnResizeListener;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.supercwn.picture.SuperPictureSelector;
import com.supercwn.picture.config.PictureMimeType;
import com.ts.zlzs.BaseChatActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.data.model.MenuItem;
import com.ts.zlzs.goods.GoodsItem;
import com.ts.zlzs.chat.adapter.ChatRecordAdapter4;
import com.ts.zlzs.ui.store.RecommendGoodsListActivity;
import com.ts.zlzs.utils.PermissionUtils;
import com.ts.zlzs.views.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 诊所公用聊天界面用的是网易聊天室
 */
public class ChatRoomActivity extends BaseChatActivity implements
		OnScrollListener, OnResizeListener, PullableViewListener {

	private ResizeLayout resizeLayout;
	private JKYRefreshListView listView;
	private ChatRecordAdapter4 adapter;

	private String account;
	private String roomTitle;

	/**
	 * Backing list shared with the adapter, oldest first and newest last; history pages are
	 * inserted at index 0 and live or sent messages are appended.
	 */
	private List<ChatRoomMessage> messages;

	/**
	 * Entries are compared against "doc" plus application.userInfo.getKuaiwen(); both lists are
	 * replaced whenever a room-info notification carries new values.
	 */
	public ArrayList<String> adminList, speakerList;
	/**
	 * quietMode silences everyone not listed in adminList or speakerList; muteMode silences this
	 * user even if listed.
	 */
	public boolean quietMode, muteMode;

	/**
	 * Kept current by onScroll; when true, incoming messages scroll the list to the end, otherwise
	 * they add to unreadCount.
	 */
	private boolean atBottom = true;

	/**
	 * Read from the "goods" extra; gates the goods entry in the more-items menu.
	 */
	private boolean goodsEnabled;

	final int goodsRequestCode = 204;

	/**
	 * True only between onResume and onPause; picks sound-only alerts over a full system
	 * notification.
	 */
	boolean resumed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addBodyView(R.layout.view_listview_pull2refresh_default);

		initListView();

		// Any broadcast with this action finishes the screen; onDestroy unregisters it.
		registerReceiver(exitReceiver, new IntentFilter(
				"intent_action_Kickout"));

		observeRoomEvents(true);

		// Quiet mode lets admins and speakers keep typing; mute applies to this user regardless.
		// In either blocked case, input and emoji controls are hidden and a reason label replaces
		// them.
		if (quietMode
				&& !(adminList.contains("doc" + application.userInfo.getKuaiwen())
						|| speakerList.contains("doc" + application.userInfo
								.getKuaiwen()))) {
			resetInputState();
			emojiButton.setVisibility(View.GONE);
			inputShowLayout.setVisibility(View.GONE);
			cannotInputText.setText("全体禁言中");
			cannotInputText.setVisibility(View.VISIBLE);
			KeyboardUtils.hideKeyBoard(getApplicationContext(), inputEditText);
		} else if (muteMode) {
			resetInputState();
			emojiButton.setVisibility(View.GONE);
			inputShowLayout.setVisibility(View.GONE);
			cannotInputText.setText("你已被禁言");
			cannotInputText.setVisibility(View.VISIBLE);
			KeyboardUtils.hideKeyBoard(getApplicationContext(), inputEditText);
		} else {
			inputShowLayout.setVisibility(View.VISIBLE);
			cannotInputText.setVisibility(View.GONE);
		}

		// First page: up to 50 messages older than now.
		loadHistory(50, System.currentTimeMillis());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.i("onnew intent...chat room");
	}

	@Override
	protected void initVariable() {
		super.initVariable();
		Intent intent = getIntent();
		account = intent.getStringExtra("account");
		roomTitle = getIntent().getStringExtra("title");
		adminList = intent.getStringArrayListExtra("admin");
		speakerList = intent.getStringArrayListExtra("speaker");
		quietMode = intent.getBooleanExtra("quiet", false);
		muteMode = intent.getBooleanExtra("mute", false);
		goodsEnabled = intent.getBooleanExtra("goods", false);
		chatMode = 2;
		messages = new ArrayList<>();
		adapter = new ChatRecordAdapter4(this, messages, account,
				recorder.getRecorderPlayer(), mediaListener, longClickListener,
				resendClickListener);
	}

	@Override
	protected void setTitleViews() {
		super.setTitleViews();
		if (!TextUtils.isEmpty(roomTitle)) {
			titleText.setText(roomTitle);
		} else {
			titleText.setText("专家讲座");
		}
		titleRightText.setVisibility(View.GONE);
	}

	/**
	 * Pull-down is enabled and feeds onRefresh to page back; pull-up loading stays off because new
	 * messages arrive through incomingObserver.
	 */
	private void initListView() {
		resizeLayout = (ResizeLayout) findViewById(R.id.view_listview_root);
		resizeLayout.setOnResizeListener(this);

		listView = (JKYRefreshListView) findViewById(R.id.view_listview_pull2refresh);
		listView.setPullToRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setPullableViewListener(this);
		listView.setOnScrollListener(this);
		listView.setAdapter(adapter);
	}

	/**
	 * One switch for all four observers, so the true call in onCreate and the false call in
	 * onDestroy cover exactly the same set.
	 */
	private void observeRoomEvents(boolean register) {
		NIMClient.getService(ChatRoomServiceObserver.class)
				.observeMsgStatus(messageStatusObserver, register);
		NIMClient.getService(ChatRoomServiceObserver.class)
				.observeAttachmentProgress(attachmentObserver, register);
		NIMClient.getService(ChatRoomServiceObserver.class)
				.observeKickOutEvent(kickOutObserver, register);
		NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incomingObserver, register);
	}
	
	/**
	 * Size of messages just before a pull-down page is requested; used to keep the reader's place
	 * after older messages are inserted.
	 */
	private int previousCount;
	
	/**
	 * 加载聊天室历史消息
	 */
	private void loadHistory(int limit, long timestamp){
		NIMClient.getService(ChatRoomService.class).pullMessageHistory(account, timestamp, limit).setCallback(new RequestCallbackWrapper<List<ChatRoomMessage>>(){

			@Override
			public void onResult(int code, List<ChatRoomMessage> result,
					Throwable exception) {
				if (code == 200) { // 成功
					if (result != null && result.size() > 0) {
						// After reversing, element 0 is treated as the oldest message, which
						// earliestTime and the next page request depend on.
						Collections.reverse(result);
						earliestTime = result.get(0).getTime();
						List<ChatRoomMessage> list = filterNotifications(result, false);
						// The spinner stays active through this recursive call because only a
						// later branch calls onFinishRefresh.
						if (list.size() == 0) { // 有历史消息但全是通知消息
							loadHistory(50, earliestTime - 1);
						} else {
							listView.onFinishRefresh();
							synchronized (messages) {
								messages.addAll(0, list);
								adapter.notifyDataSetChanged();
								if (messages.size() > 0) {
									// With previousCount 20 and a new page of 50, messages.size()
									// becomes 70, so the list jumps to position 70 - 20 + 1 = 51;
									// with previousCount 0 it jumps to the end.
									if (previousCount > 0) //定位到之前的位置
										listView.post(new Runnable() {
											
											@Override
											public void run() {
												listView.setSelection(messages.size() - previousCount + 1);
											}
										});
									else
										listView.post(new Runnable() {
											
											@Override
											public void run() {
												listView.setSelection(messages.size());
											}
										});
								}
							}
						}
					} else { //无历史消息
						listView.onFinishRefresh();
						ToastUtil.showToastShort(getApplicationContext(),
								"没有更多记录了");
					}
				} else { //获取失败
					listView.onFinishRefresh();
					ToastUtil.showToastShort(getApplicationContext(),
							"没有更多记录了");
				}
			}
		});
	}
	
	//过滤出通知消息，剩下的是收到的聊天信息， 等后面处理好了直接添加进 adapter data set里
	private List<ChatRoomMessage> filterNotifications(List<ChatRoomMessage> list, boolean processing) {
		List<ChatRoomMessage> nfs = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			ChatRoomMessage message = list.get(i);
			if (message.getMsgType() == MsgTypeEnum.notification) {
				nfs.add(message);
				if (processing) {
					// Assumes every notification-type message carries a
					// ChatRoomNotificationAttachment; any other attachment type would throw here.
					ChatRoomNotificationAttachment attachment = (ChatRoomNotificationAttachment) message.getAttachment();
					if (attachment.getType() == NotificationType.ChatRoomMemberIn || attachment.getType() == NotificationType.ChatRoomMemberExit) {
						Logger.i("聊天室有成员进入与离开");
					} else if (attachment.getType() == NotificationType.ChatRoomInfoUpdated) {
						Logger.i("聊天室信息更新");
						// Proceeds only when the message has a chat room extension, but the new
						// room state is read from the attachment's extension map.
						if (message.getChatRoomMessageExtension() != null) {
							applyRoomState(attachment.getExtension());
						}
					} else if (attachment.getType() == NotificationType.ChatRoomClose) {
						Logger.i("聊天室被关闭了");
						// The dialog's only button finishes the activity.
						DialogHelper.showDialog(this, roomTitle+"已经结束", "退出", new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								finish();
							}
						});
					} else if (attachment.getType() == NotificationType.ChatRoomMemberMuteAdd) {
						Logger.i("聊天室有成员被禁言了");
					} else if (attachment.getType() == NotificationType.ChatRoomMemberMuteRemove) {
						Logger.i("聊天室有成员被解除禁言了");
					}
				}
			}
		}
		// Removal happens after the loop, so the indices used while iterating never shift.
		list.removeAll(nfs); //删除掉通知的消息，剩余的是聊天消息
		return list;
	}
	
	@SuppressWarnings("unchecked")
	private void applyRoomState(Map<String, Object> extension) {
		if (extension != null) {
			Object admins = extension.get("admin");
			if (admins != null && admins instanceof ArrayList) {
				adminList = (ArrayList<String>) admins;
			}
			if (adminList == null) 		
				adminList = new ArrayList<>();
			
			Object speakers = extension.get("speaker");
			if (speakers != null && speakers instanceof ArrayList) 
				speakerList = (ArrayList<String>) speakers;
			if (speakerList == null) 		
				speakerList = new ArrayList<>();
			
			Object quiet = extension.get("quiet");
			// A quiet value of "0" or any other string turns quiet mode off; a missing or
			// non-String value leaves the previous mode unchanged.
			if (quiet != null && quiet instanceof String) 
				quietMode = quiet.equals("1");
						
			if (quietMode
					&& !(adminList.contains("doc" + application.userInfo.getKuaiwen())
							|| speakerList.contains("doc" + application.userInfo
									.getKuaiwen()))) {
				resetInputState();
				emojiButton.setVisibility(View.GONE);
				inputShowLayout.setVisibility(View.GONE);
				cannotInputText.setText("全体禁言中");
				cannotInputText.setVisibility(View.VISIBLE);
				KeyboardUtils.hideKeyBoard(getApplicationContext(), inputEditText);
			} else if (muteMode) {
				resetInputState();
				emojiButton.setVisibility(View.GONE);
				inputShowLayout.setVisibility(View.GONE);
				cannotInputText.setText("你已被禁言");
				cannotInputText.setVisibility(View.VISIBLE);
				KeyboardUtils.hideKeyBoard(getApplicationContext(), inputEditText);
			} else {
				inputShowLayout.setVisibility(View.VISIBLE);
				cannotInputText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Closes this screen when the kickout broadcast registered in onCreate arrives.
	 */
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * Finds the first loaded message whose uuid matches the event, copies the new status onto it
	 * and redraws; events for messages not in the list are ignored.
	 */
	private Observer<ChatRoomMessage> messageStatusObserver = new Observer<ChatRoomMessage>() {
		@Override
		public void onEvent(ChatRoomMessage message) {
			for (ChatRoomMessage msg : messages) {
				if (msg.getUuid().equals(message.getUuid())) {
					msg.setStatus(message.getStatus());

					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	};

	private Observer<AttachmentProgress> attachmentObserver = new Observer<AttachmentProgress>() {
		@Override
		public void onEvent(AttachmentProgress progress) {
		}
	};

	/**
	 * Maps each kick-out reason to a message in a single-button dialog; every branch, including
	 * unknown reasons, finishes the activity when that button is clicked.
	 */
	private Observer<ChatRoomKickOutEvent> kickOutObserver = new Observer<ChatRoomKickOutEvent>() {
		@Override
		public void onEvent(ChatRoomKickOutEvent event) {
			Logger.i("kick out chatroom");

			if (event.getReason() == ChatRoomKickOutEvent.ChatRoomKickOutReason.CHAT_ROOM_INVALID) {
				DialogHelper.showDialog(ChatRoomActivity.this, roomTitle+"已经结束", "退出",
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								finish();
							}
						});
			} else if (event.getReason() == ChatRoomKickOutEvent.ChatRoomKickOutReason.BE_BLACKLISTED) {
				DialogHelper.showDialog(ChatRoomActivity.this, "你已被加入了黑名单",
						"退出", new OnClickListener() {

							@Override
							public void onClick(View v) {
								finish();
							}
						});
			} else if (event.getReason() == ChatRoomKickOutEvent.ChatRoomKickOutReason.ILLEGAL_STAT) {
				DialogHelper.showDialog(ChatRoomActivity.this,
						"网络连接异常，请退出", "退出", new OnClickListener() {

							@Override
							public void onClick(View v) {
								finish();
							}
						});
			} else if (event.getReason() == ChatRoomKickOutEvent.ChatRoomKickOutReason.KICK_OUT_BY_CONFLICT_LOGIN) {
				DialogHelper.showDialog(ChatRoomActivity.this, "你已在其他客户端登录",
						"退出", new OnClickListener() {

							@Override
							public void onClick(View v) {
								finish();
							}
						});
			} else if (event.getReason() == ChatRoomKickOutEvent.ChatRoomKickOutReason.KICK_OUT_BY_MANAGER) {
				DialogHelper.showDialog(ChatRoomActivity.this, "你已被管理员踢出",
						"退出", new OnClickListener() {

							@Override
							public void onClick(View v) {
								finish();
							}
						});
			} else {
				DialogHelper.showDialog(ChatRoomActivity.this, "发生未知错误，请退出",
						"退出", new OnClickListener() {

							@Override
							public void onClick(View v) {
								finish();
							}
						});
			}
		}
	}; 
	
	/**
	 * Handles each batch of live messages: notifications are processed and removed, and any
	 * remaining chat messages are announced, appended and then either scrolled to or counted as
	 * unread.
	 */
	private Observer<List<ChatRoomMessage>> incomingObserver = new Observer<List<ChatRoomMessage>>() {

		@Override
		public void onEvent(List<ChatRoomMessage> list) {
			int origin = list.size();
			Logger.i("size = " + origin);
			if (origin > 0) {
				List<ChatRoomMessage> result = filterNotifications(list, true);
				int after = result.size();
				Logger.i("size valid = " + after);
				if (after > 0) {
					synchronized (messages) {
						// In the foreground only sound and vibration play; otherwise a system
						// notification shows the room title and the first message of the batch,
						// prefixed with its sender's nickname.
						if (resumed) {
							new NotificationBuilder(getApplicationContext()).sendOnlySoundAndVibrate();
						} else {
							String sender = "";
							try {
								sender = result.get(0).getChatRoomMessageExtension().getSenderNick()+"：";
							} catch (Exception e) {}
							new NotificationBuilder(getApplicationContext()).setTitle(roomTitle).setContent(sender + result.get(0).getContent()).setIntent(new Intent(getApplicationContext(), ChatRoomActivity.class)).send();
						}
						messages.addAll(result);
						adapter.notifyDataSetChanged();
						if (atBottom) {
							listView.post(new Runnable() {
								
								@Override
								public void run() {
									listView.setSelection(messages.size());
								}
							});
						} else {
							// Counts accumulate across batches until onScroll clamps or clears
							// them, or the new-message tip is tapped.
							unreadCount += result.size();
							newTipView.setVisibility(View.VISIBLE);
							// The badge shows exact counts up to 99; 100 or more shows "...".
							if (unreadCount < 100) {
								newTipView.setText("" + unreadCount);
							} else {
								newTipView.setText("...");
							}
						}
					}
				}
			}
		}
	};

	private VoiceDownloadQueue.DownloadCallback mediaListener = new VoiceDownloadQueue.DownloadCallback() {

		@Override
		public void onMediaDownloadFinsh(int stateCode, String url, String filePath) {
		}
	};
	
	private OnLongClickListener longClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			return false;
		}
	};

	/**
	 * The clicked view's tag must hold the failed ChatRoomMessage. On confirmation it is resent
	 * with true as the second argument, unlike fresh sends that pass false, marked as sending, and
	 * moved to the end of the list so it shows as the newest item.
	 */
	private OnClickListener resendClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final ChatRoomMessage failedMessage = (ChatRoomMessage) v.getTag();
			DialogHelper.showDialog(ChatRoomActivity.this, "重新发送此消息？", "确定",
					"取消", new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (v.getId() == R.id.dialog_prompt_btn_ok) {
								NIMClient.getService(ChatRoomService.class).sendMessage(failedMessage, true);
								failedMessage.setStatus(MsgStatusEnum.sending);
								// Removing before adding prevents the same message object from
								// being drawn twice.
								messages.remove(failedMessage);
								messages.add(failedMessage);
								adapter.notifyDataSetChanged();
								listView.post(new Runnable() {
									
									@Override
									public void run() {
										listView.setSelection(messages.size());											}
								});
							}
						}
					});
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		observeRoomEvents(false);
		try {
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {

		}
		if (adminList != null) {
			NIMClient.getService(ChatRoomService.class).exitChatRoom(account);
		}
	}
	
	/**
	 * Used by OnResize and by the new-message tip, so scrolling to the end goes through one path;
	 * the message content is ignored.
	 */
	Handler scrollHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(messages.size());
				}
			});
		}
	};
	
	@Override
	public void OnResize(int w, int h, int oldw, int oldh) {
		if (oldh > h) {
			scrollHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	/**
	 * Number of messages that arrived while the user was scrolled away from the end.
	 */
	private int unreadCount;
	
	/**
	 * Time of the oldest loaded message; zero until the first non-empty history page arrives.
	 */
	private long earliestTime;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With 60 items, first visible 50 and 9 visible, 60 <= 50 + 9 + 1 holds, so the list
		// counts as at bottom even when one item is still off screen.
		atBottom = (totalItemCount <= firstVisibleItem + visibleItemCount + 1);
		synchronized (listView) {
			if (unreadCount > 0 && !atBottom) {
				// The count can never exceed the items below the last visible row: with 80
				// messages and last visible position 70, an unread count of 15 drops to 10.
				int leftCount = messages.size() - listView.getLastVisiblePosition();
				if (unreadCount > leftCount) {
					unreadCount = leftCount;
				}
				if (unreadCount < 100) {
					newTipView.setText("" + unreadCount);
				} else {
					newTipView.setText("...");
				}
			} else {
				// Reaching the bottom hides the badge but leaves unreadCount as it is.
				newTipView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		if (id == R.id.act_basechat_tv_new) {
			unreadCount = 0;
			scrollHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onRefresh() {
		Analytics.onListViewPullRefreshEvent(this, this.getClass().getSimpleName()+titleText.getText().toString());
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				long timestamp = 0L;
				// Before any history has loaded, earliestTime is 0, so the request falls back to
				// the current time.
				if (earliestTime > 0L) {
					timestamp = earliestTime;
				} else {
					timestamp = System.currentTimeMillis();
				}
				// Recorded before the request so loadHistory can work out where the old first
				// message now sits.
				previousCount = messages.size();
				loadHistory(50, timestamp-1);
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	protected void setMoreItems(List<MenuItem> items){
		items.add(new MenuItem(R.drawable.ic_icon_chat_picture, "相册"));
		items.add(new MenuItem(R.drawable.ic_icon_chat_photo, "拍照"));
		if (goodsEnabled) {
			items.add(new MenuItem(R.drawable.ic_icon_chat_goods, "推荐商品"));
		}
	}
	
	@Override
	protected void onMoreItemSelected(MenuItem item) {
		super.onMoreItemSelected(item);
		if("相册".equals(item.getTitle())) {
			PermissionUtils.hiPermissionSelectPicture(ChatRoomActivity.this, "相册", new PermissionUtils.PermissionCallback() {
				@Override
				public void callback() {
					SuperPictureSelector.create(ChatRoomActivity.this)
							.openGallery(PictureMimeType.ofImage())
							.selectionMode(1)
							.forResult(188);
				}
			});

		} else if("拍照".equals(item.getTitle())) {
			PermissionUtils.hiPermissionCamera(ChatRoomActivity.this, "拍照", new PermissionUtils.PermissionCallback() {
				@Override
				public void callback() {
					SuperPictureSelector.create(ChatRoomActivity.this)
							.openCamera(PictureMimeType.ofImage())
							.selectionMode(1)
							.forResult(188);
				}
			});
		} else if("推荐商品".equals(item.getTitle())) {
			startActivityForResult(new Intent(this, RecommendGoodsListActivity.class), goodsRequestCode);
		}
	}

	@Override
	protected void sendMessage2() {
		sendTextMessage(inputEditText.getText().toString());
		inputEditText.setText("");
	}

	/**
	 * Adds the message to the list straight after the send call, without waiting for the callback;
	 * later status changes reach it through messageStatusObserver. Failures and exceptions are
	 * only logged and reported to analytics with the code and network type.
	 */
	private void sendTextMessage(String text) {

		ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomTextMessage(account, text);
		
		NIMClient.getService(ChatRoomService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>(){

			@Override
			public void onSuccess(Void v) {
			}

			@Override
			public void onFailed(int code) {
				Logger.i("onFailed "+code);
				try {
					Analytics.onEvent(getApplicationContext(), "v924_clinic_chat_"+application.userInfo.getKuaiwen(), "ChatRoom_"+account, "fail_"+code+"_"+NetworkUtil.getNetworkTypeName(application), 4, "textmsg");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onException(Throwable t) {
				try {
					Analytics.onEvent(getApplicationContext(), "v924_clinic_chat_"+application.userInfo.getKuaiwen(), "ChatRoom__"+account, "Exception_"+t.toString()+"_"+NetworkUtil.getNetworkTypeName(application), 4, "textmsg");
					Logger.i("onException "+t.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
		messages.add(message);
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(messages.size());
			}
		});
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onSendToNet(String filePath, long duration) {
		super.onSendToNet(filePath, duration);
		sendVoiceMessage(filePath, duration);
	}

	private void sendVoiceMessage(String path, long duration) {
		ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomAudioMessage(account, new File(path), duration);
		
		NIMClient.getService(ChatRoomService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>(){

			@Override
			public void onSuccess(Void v) {
			}

			@Override
			public void onFailed(int code) {
				Logger.i("onFailed "+code);
				try {
					Analytics.onEvent(getApplicationContext(), "v924_clinic_chat_"+application.userInfo.getKuaiwen(), "ChatRoom_"+account, "fail_"+code+"_"+NetworkUtil.getNetworkTypeName(application), 4, "voicemsg");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onException(Throwable t) {
				try {
					Analytics.onEvent(getApplicationContext(), "v924_clinic_chat_"+application.userInfo.getKuaiwen(), "ChatRoom_"+account, "Exception_"+(t == null ? "exception_" : t.toString())+"_"+NetworkUtil.getNetworkTypeName(application), 4, "voicemsg");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
		messages.add(message);
		adapter.notifyDataSetChanged();
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(messages.size());
			}
		});
	}

	@Override
	protected void onPicPicked(String path) {
		super.onPicPicked(path);
		sendImageMessage(path);
	}

	/**
	 * Shrinks the picture with an 800 by 800 bound, writes it into the imgcache folder under the
	 * same file name and sends that copy. The message content is then set to the local copy's
	 * path.
	 */
	private void sendImageMessage(String picPath) {
		Bitmap bitmap = BitmapUtils.getSizedBitmap(800, 800, picPath);
		// Keeps the leading slash, so a path ending in "/a.jpg" gives "/a.jpg".
		String picName = picPath.substring(picPath.lastIndexOf("/"));
		FileUtils.saveBmpToSDCard(bitmap, 100, application.storageDir + "imgcache",
				picName);
		// The bitmap is recycled once it has been saved, because only the file on disk is used
		// from here on.
		bitmap.recycle();

		ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomImageMessage(account, new File(application.storageDir + "imgcache/" + picName), "");
		message.setContent(application.storageDir + "imgcache/" + picName);
		
		NIMClient.getService(ChatRoomService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>(){

			@Override
			public void onSuccess(Void v) {
			}

			@Override
			public void onFailed(int code) {
				Logger.i("onFailed "+code);
				try {
					Analytics.onEvent(getApplicationContext(), "v924_clinic_chat_"+application.userInfo.getKuaiwen(), "ChatRoom_"+account, "fail_"+code+"_"+NetworkUtil.getNetworkTypeName(application), 4, "imagemsg");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onException(Throwable t) {
				try {
					Analytics.onEvent(getApplicationContext(), "v924_clinic_chat_"+application.userInfo.getKuaiwen(), "ChatRoom__"+account, "Exception_"+t.toString()+"_"+NetworkUtil.getNetworkTypeName(application), 4, "imagemsg");
					Logger.i("onException "+t.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
		messages.add(message);
		adapter.notifyDataSetChanged();
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(messages.size());
			}
		});
	}
	
	@Override
	protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
		super.handleActivityResult(requestCode, resultCode, data);
		//商品选取
		if (resultCode == Activity.RESULT_OK && requestCode == goodsRequestCode && data != null) {
			GoodsItem goods = (GoodsItem) data.getSerializableExtra("goodsContent");
			if (goods != null) {
				sendGoodsMessage(goods);
			}
		}
	}
	
	/**
	 * Sends the goods as a text message whose body is an HTML anchor labelled with the goods name.
	 * A hand-built JSON card with image, price, title, endorsement count and goods id is attached
	 * as the remote extension under "goods".
	 */
	private void sendGoodsMessage(GoodsItem goods){
		String content = "<a href='https://goods.example/user/goods?gid="+goods.getGoods_id()+"&docid="+application.userInfo.getKuaiwen()+"'>"+goods.getGoods_name()+"</a>";
		ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomTextMessage(account, content);
		// The price gets a ¥ prefix, and the desc field appends a fixed suffix to the endorsing
		// doctor count.
		java.lang.String contentExt = "{\"image_url\":\""+goods.getGoods_img()+"\",\"price\":\"¥"+goods.getGoods_price()+"\",\"title\":\""+goods.getGoods_name()+"\",\"desc\":\""+goods.getGoods_agent_docs()+"名医生代言\",\"gid\":\""+goods.getGoods_id()+"\"}";
		Map<String, Object> pushPayload = new HashMap<>();
		pushPayload.put("goods", contentExt);
		message.setRemoteExtension(pushPayload);
		NIMClient.getService(ChatRoomService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>(){

			@Override
			public void onSuccess(Void v) {
			}

			@Override
			public void onFailed(int code) {
				Logger.i("onFailed "+code);
				try {
					Analytics.onEvent(getApplicationContext(), "v924_clinic_chat_"+application.userInfo.getKuaiwen(), "ChatRoomext_"+account, "fail_"+code+"_"+NetworkUtil.getNetworkTypeName(application), 4, "textextmsg");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onException(Throwable t) {
				try {
					Analytics.onEvent(getApplicationContext(), "v924_clinic_chat_"+application.userInfo.getKuaiwen(), "ChatRoomext__"+account, "Exception_"+t.toString()+"_"+NetworkUtil.getNetworkTypeName(application), 4, "textextmsg");
					Logger.i("onException "+t.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
		messages.add(message);
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(messages.size());
			}
		});
		adapter.notifyDataSetChanged();
	}

}
