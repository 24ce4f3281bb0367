/*
 * Shows an IM chat screen for one conversation whose target id, type and title come from the
 * launching intent's URI. onCreate builds the views and registers two broadcast receivers. It then
 * either sends the two system target ids to other screens and finishes, or looks up cached user or
 * group info; groups also ask the server for membership, so the title menu icon is shown only to
 * members. The private-chat settings dialog and its click handling share isTop, notifyEnabled,
 * userInfo and settingDialog, which are set asynchronously and change only on successful IM
 * callbacks. onResume and the connection receiver keep a "not connected" banner and the title in
 * step with the IM connection, and force a full logout when the account is kicked or a manual
 * reconnect fails.
 */
package com.ts.zlzs.ui.circle;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.DensityUtil;
import com.ixvivel.libs.util.ScreenUtil;
import com.ixvivel.libs.util.ScreenInfo;
import com.ixvivel.libs.util.ToastUtil;
import com.ts.zlzs.BaseFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.constants.AppConstants;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.views.DialogHelper;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationNotificationStatus;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.Locale;

/**
 * 聊天页面
 */
public class ConversationActivity extends BaseFragmentActivity {

  /**
   * Banner shown while the IM link is down; tapping it tries to reconnect.
   */
  private TextView     notConnectView;
  private Dialog       settingDialog;
  private String       targetId, title;
  private Conversation.ConversationType conversationType;
  private UserInfo     userInfo;
  private Group        groupInfo;
  /**
   * Pinned and notification state of a private chat. They start as not pinned and notifying, and
   * change only when the IM SDK returns the stored conversation or confirms an update.
   */
  private boolean      isTop = false;
  private boolean      notifyEnabled = true;
  /**
   * Height in pixels of the window area covered at the bottom, minus the status bar. It is
   * recomputed on every global layout.
   */
  private int keyboardHeight;
  private ConversationNotificationStatus notificationStatus;

  /**
   * Handles three actions: finish this screen, a group rename and a friend remark change. The last
   * two update the title only when the broadcast names this conversation and carries a non-empty
   * name.
   */
  private BroadcastReceiver finishReceiver2 = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null) {
        if (intent.getAction().equals("com.ixvivel.zlzs.intent_finish_conversation")) {
          finish();
        } else if (intent.getAction().equals(AppConstants.updateGroupNameIntent)) {
          if (intent.getStringExtra("com.ixvivel.zlzs.key_targetId_of_message").equals(targetId)) {
            if (!TextUtils.isEmpty(intent.getStringExtra("com.ixvivel.zlzs.key_new_group_name"))) {
              tvTitle.setText(intent.getStringExtra("com.ixvivel.zlzs.key_new_group_name"));
            }
          }
        } else if (intent.getAction().equals(AppConstants.friendRemarkIntent)) {
          // Friend ids arrive without the "iiyi" text that the target id carries, so that text is
          // removed before comparing.
          if (intent.getStringExtra("id").equals(targetId.replace("iiyi", ""))) {
            if (!TextUtils.isEmpty(intent.getStringExtra("name"))) {
              tvTitle.setText(intent.getStringExtra("name"));
            }
          }
        }
      }
    }

  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentLayout(R.layout.act_rong_chat_layout);
    setViews();

    // Receivers are registered before the redirect branch below, so onDestroy unregisters them
    // even when the screen finishes at once.
    IntentFilter ifilter= new IntentFilter();
    ifilter.addAction("com.ixvivel.zlzs.intent_finish_conversation");
    ifilter.addAction(AppConstants.updateGroupNameIntent);
    ifilter.addAction(AppConstants.friendRemarkIntent);
    registerReceiver(finishReceiver2, ifilter);
    
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.ixvivel.zlzs.intent_update_circle_title");
    registerReceiver(connectionReceiver, intentFilter);
    
    // These two target ids are not real chats. Their unread status is cleared and the user is sent
    // to the add-friend or message-center screen instead.
    if (targetId != null && targetId.equals("system_new_friend")) {
      RongIM.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
      ActivityNavigator.toCircleAddFriend(this);
      finish();
    } else if (targetId != null && targetId.equals("system_message")) {
      RongIM.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
      ActivityNavigator.toCircleMessageCenter(this);
      finish();
    } else {
      loadTargetInfo();
    }
  }

  @Override
  protected void initVariable() {
    Intent intent = getIntent();
    if (intent != null && intent.getData() != null) {
      targetId = intent.getData().getQueryParameter("targetId");
      // The last path segment names the type. Upper-casing with Locale.ENGLISH keeps it matching
      // the enum under any device locale, so "private" gives PRIVATE; an unknown segment makes
      // valueOf throw.
      conversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.ENGLISH));
      title = intent.getData().getQueryParameter("title");
    }
  }

  @Override
  protected void setTitleViews() {
    if (!TextUtils.isEmpty(title)) {
      tvTitle.setText(title);
    } else {
      tvTitle.setText("未知用户");
    }
    // Groups get a menu icon that opens group details, which onSuccessData hides again for
    // non-members. Private chats swap the icon for a "chat settings" text button, and other types
    // show neither.
    if (conversationType.equals(Conversation.ConversationType.GROUP)) {
      ivRight.setImageResource(R.drawable.ic_rong_menu2);
    } else if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {
      ivRight.setVisibility(View.GONE);
      tvRight.setText("聊天设置");
      tvRight.setVisibility(View.VISIBLE);
    } else {
      ivRight.setVisibility(View.GONE);
    }
  }

  @Override
  protected void setViews() {
    notConnectView = (TextView) findViewById(R.id.act_rong_chat_tv_not_connect);
    notConnectView.setOnClickListener(this);
    // Only private chats read the stored conversation, to seed the pinned and notify flags used by
    // the settings dialog. On error or a null conversation the defaults stay.
    if (!TextUtils.isEmpty(targetId) && conversationType.equals(Conversation.ConversationType.PRIVATE)) {
      RongIM.getInstance().getConversation(conversationType, targetId, new RongIMClient.ResultCallback<Conversation>() {

        @Override
        public void onSuccess(Conversation conversation) {
          if (conversation != null) {
            isTop = conversation.isTop();
            notificationStatus = conversation.getNotificationStatus();
            if (notificationStatus == ConversationNotificationStatus.NOTIFY) {
              notifyEnabled = true;
            } else {
              notifyEnabled = false;
            }
          }
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
        }
      });
    }
    // Estimates the soft keyboard height from how much of the root view lies outside the visible
    // window frame.
    getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int srcollHeight = dataLayout.getRootView().getHeight() - (r.bottom - r.top);
        int statusHeight = 0;
        // A difference over 100 px is taken as an open keyboard, and the status bar height, read
        // by reflection from the platform's internal dimen resource, is subtracted. Example: a
        // 1920 px root, a 1100 px visible frame and a 60 px status bar give 820 - 60 = 760. Below
        // the threshold the raw difference is kept as is.
        if (srcollHeight > 100) {
          try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            int height = Integer.parseInt(c.getField("status_bar_height").get(o).toString());
            statusHeight = getResources().getDimensionPixelSize(height);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        keyboardHeight = srcollHeight - statusHeight;
      }
    });
  }

  /**
   * Group info comes from the IM user-info cache and may be null until cached; groups also fetch
   * membership from the server. Any other type reads the user cache, and userInfo gates the
   * do-not-disturb and clear-history actions.
   */
  private void loadTargetInfo() {
    if (!TextUtils.isEmpty(targetId)) {
      if (conversationType.equals(Conversation.ConversationType.GROUP)) {
        groupInfo = RongUserInfoManager.getInstance().getGroupInfo(targetId);
        loadGroupInfo();
      } else {
        userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
      }
    }
  }

  @Override
  protected void onViewClick(int id) {
    super.onViewClick(id);
    // The title icon and title text do the same thing. For groups they open group details, which
    // needs the cached group portrait; for private chats they show the settings dialog.
    if (id == R.id.title_iv_right) {
      if (conversationType.equals(Conversation.ConversationType.GROUP)) {
        if (groupInfo != null) {
          ActivityNavigator.toCircleGroupsDetails(this, targetId, groupInfo.getPortraitUri().toString());
        }
      } else if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {
        showPrivateChatDialog(isTop);
      }
    } else if (id == R.id.title_tv_right) {
      if (conversationType.equals(Conversation.ConversationType.GROUP)) {
        if (groupInfo != null) {
          ActivityNavigator.toCircleGroupsDetails(this, targetId, groupInfo.getPortraitUri().toString());
        }
      } else if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {
        showPrivateChatDialog(isTop);
      }
    } else if (id == R.id.dialog_rong_setting_top_chat) {
      // Requests the opposite pinned state. isTop flips only in the success callback, so a failed
      // call leaves it as it was.
      if (isTop) {
        RongIM.getInstance().setConversationToTop(conversationType, targetId, false, new RongIMClient.ResultCallback<Boolean>() {
          @Override
          public void onSuccess(Boolean aBoolean) {
            isTop = false;
          }

          @Override
          public void onError(RongIMClient.ErrorCode errorCode) {
          }
        });
      } else {
        RongIM.getInstance().setConversationToTop(conversationType, targetId, true, new RongIMClient.ResultCallback<Boolean>() {
          @Override
          public void onSuccess(Boolean aBoolean) {
            isTop = true;
          }

          @Override
          public void onError(RongIMClient.ErrorCode errorCode) {
          }
        });
      }
      // Dropping the dialog reference makes showPrivateChatDialog rebuild it next time, so its
      // labels are read again from the current flags.
      if (settingDialog != null) {
        settingDialog.dismiss();
        settingDialog = null;
      }
    } else if (id == R.id.dialog_rong_setting_not_disturb) {
      // Toggles between DO_NOT_DISTURB and NOTIFY only when the target's user info was found in
      // the cache. notifyEnabled changes only on success.
      if (userInfo != null) {
        if (notifyEnabled) {
          RongIM.getInstance().setConversationNotificationStatus(conversationType, targetId, ConversationNotificationStatus.DO_NOT_DISTURB,
              new RongIMClient.ResultCallback<ConversationNotificationStatus>() {

                @Override
                public void onSuccess(ConversationNotificationStatus conversationNotificationStatus) {
                  notifyEnabled = false;
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
              });
        } else {
          RongIM.getInstance().setConversationNotificationStatus(conversationType, targetId, ConversationNotificationStatus.NOTIFY,
              new RongIMClient.ResultCallback<ConversationNotificationStatus>() {

                @Override
                public void onSuccess(ConversationNotificationStatus conversationNotificationStatus) {
                  notifyEnabled = true;
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
              });
        }
      }
      if (settingDialog != null) {
        settingDialog.dismiss();
        settingDialog = null;
      }
    } else if (id == R.id.dialog_rong_setting_clear_record) {
      // The settings dialog closes before the confirmation prompt opens. Only the OK button clears
      // history, and only for a private chat with known user info.
      if (settingDialog != null) {
        settingDialog.dismiss();
        settingDialog = null;
      }
      DialogHelper.showDialog(this, "确定删除聊天记录吗?", "确定", "取消", new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (v.getId() == R.id.dialog_prompt_btn_cancel) {
            DialogHelper.cancelDialog();
          } else if (v.getId() == R.id.dialog_prompt_btn_ok) {
            if (RongIM.getInstance() != null && userInfo != null) {
              RongIM.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, userInfo.getUserId(), new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                  showToast("清除成功");
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                  showToast("清除失败");
                }
              });
            }
          }
        }
      });
    } else if (id == R.id.act_rong_chat_tv_not_connect) {
      // Reconnects with the user's stored circle token, and success hides the banner. A rejected
      // token or any error runs the same logout as being kicked: it clears login flags in memory
      // and in stored settings, broadcasts finish-all and logout, logs out of IM and opens the
      // login screen.
      RongIM.connect(app.userInfo.circle_token, new RongIMClient.ConnectCallback() {

        /**
         * Token 错误
         */
        @Override
        public void onTokenIncorrect() {
          app.isLoggedIn = false;
          app.isCircleLogin = false;
          app.userInfo.uid = "0";
          helper.setBooleanData("isLogin", false);
          helper.setStringData("uid", "0");
          helper.setBooleanData("user_is_login_out", true);
          sendBroadcast(new Intent("jky_finishall"));
          sendBroadcast(new Intent("intent_action_login_out"));
          RongIM.getInstance().logout();
          ActivityNavigator.toLogin(ConversationActivity.this);
        }

        /**
         * 连接融云成功
         * 
         * @param userid
         *          当前用户 id
         */
        @Override
        public void onSuccess(String userid) {
          notConnectView.setVisibility(View.GONE);
        }

        /**
         * 连接融云失败
         * 
         * @param errorCode
         *          错误码
         */
        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
          app.isLoggedIn = false;
          app.isCircleLogin = false;
          app.userInfo.uid = "0";
          helper.setBooleanData("isLogin", false);
          helper.setStringData("uid", "0");
          helper.setBooleanData("user_is_login_out", true);
          sendBroadcast(new Intent("jky_finishall"));
          sendBroadcast(new Intent("intent_action_login_out"));
          RongIM.getInstance().logout();
          ActivityNavigator.toLogin(ConversationActivity.this);
        }
      });
    }
  }
  
  /**
   * Sends the group info request only while loadingFlags[0] is false, and sets it first so
   * repeated calls do not stack requests. The group id is the target id with every "group"
   * removed, and the response arrives in onSuccessData with what 0.
   */
  private void loadGroupInfo() {
    if (!loadingFlags[0]) {
      loadingFlags[0] = true;
      com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
      params.put("uid", app.userInfo.uid);
      params.put("groupid", targetId.replace("group", ""));
      params.put("simple", "1");
      HttpClient.post("https://api.example/zlzs/v9/circle/group_info", params, 0, this);
    }
  }

  @Override
  protected void onSuccessData(int what, String data) {
    super.onSuccessData(what, data);
    switch (what) {
      case 0:
        JSONObject groupJo = JSONObject.parseObject(data);
        String mine_status = groupJo.getString("mine_status");
        // Only a mine_status of "in" shows the group menu icon; any other value or a missing field
        // hides it.
        if ("in".equals(mine_status)) {
          ivRight.setVisibility(View.VISIBLE);
        } else {
          ivRight.setVisibility(View.GONE);
        }
        break;
      default:
        break;
    }
  }

  @SuppressLint("InflateParams")
  private void showPrivateChatDialog(final boolean isTop) {
    if (settingDialog == null) {
      settingDialog = new Dialog(this, R.style.DialogStyleNoFullBGNoChange);
      View view = inflater.inflate(R.layout.dialog_rong_private_chat, null);
      if (isTop) {
        ((TextView) view.findViewById(R.id.dialog_rong_setting_top_chat)).setText("取消置顶");
      } else {
        ((TextView) view.findViewById(R.id.dialog_rong_setting_top_chat)).setText("置顶聊天");
      }
      if (notifyEnabled) {
        ((TextView) view.findViewById(R.id.dialog_rong_setting_not_disturb)).setText("消息免打扰");
      } else {
        ((TextView) view.findViewById(R.id.dialog_rong_setting_not_disturb)).setText("打开消息提醒");
      }
      settingDialog.setContentView(view);

      view.findViewById(R.id.dialog_rong_setting_top_chat).setOnClickListener(this);
      view.findViewById(R.id.dialog_rong_setting_not_disturb).setOnClickListener(this);
      view.findViewById(R.id.dialog_rong_setting_clear_record).setOnClickListener(this);

      settingDialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.RIGHT;
    }
    settingDialog.show();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Refreshes the banner and title from the current connection status, and marks this target as
    // the open chat in app state, which onPause clears.
    updateConnectionStatus();
    app.inCurrentChat = true;
    app.currentTargetId = targetId;
    // For groups, asks by broadcast for the cached user info of this group's members to be
    // refreshed.
    if (Conversation.ConversationType.GROUP.equals(conversationType)) {
      Intent intent = new Intent();
      intent.setAction("com.ixvivel.zlzs.intent_refresh_rccloud_cache");
      intent.putExtra("com.ixvivel.zlzs.key_message_type", "groupuserinfo");

      intent.putExtra("com.ixvivel.zlzs.key_targetId_of_group_user_info", targetId);
      sendBroadcast(intent);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    app.inCurrentChat = false;
    app.currentTargetId = "";
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregistering is wrapped so a receiver that was already removed does not crash teardown.
    if (finishReceiver2 != null) {
      try {
        unregisterReceiver(finishReceiver2);
      } catch (Exception e) {
      }
    }
    if (connectionReceiver != null) {
      try {
        unregisterReceiver(connectionReceiver);
      } catch (Exception e) {
      }
    }
  }

  @Override
  protected void handleTouchOutside(MotionEvent event) {
    //隐藏键盘的触摸区域高度为 屏幕高度 - 键盘高度 - 标题栏高度(44dp)
    float hideKeyboardTouchAreaHeight = ScreenInfo.getInstance(this).screenHeight - keyboardHeight - DensityUtil.dip2px(this, 44);
    // Example: on a 1920 px screen with a 760 px keyboard, 44 dp at density 3 is 132 px, so only
    // touches above y = 1028 reach the base handling. Lower touches, over the input and keyboard
    // area, are ignored.
    float newTouchY = event.getY();
    if(newTouchY < hideKeyboardTouchAreaHeight){
      super.handleTouchOutside(event);
    }
  }

  /**
   * Drives the banner from a "type" extra. A value of 1 hides it, and any other value shows it,
   * including a missing extra read as -1.
   */
  private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null) {
        int intType = intent.getIntExtra("type", -1);
        if (intType == 1) {
          notConnectView.setVisibility(TextView.GONE);
        } else if (intType == 2) {
          notConnectView.setVisibility(TextView.VISIBLE);
        } else if (intType == 3) {
          notConnectView.setVisibility(TextView.VISIBLE);
        } else {
          notConnectView.setVisibility(TextView.VISIBLE);
        }
      }
    }
  };

  /**
   * Runs only once the banner and title views exist. Being kicked by another device shows a toast
   * and logs out fully, and CONNECTED restores the plain title. DISCONNECTED and CONNECTING show
   * the banner and add a suffix to the title, and other statuses change nothing.
   */
  private void updateConnectionStatus() {
    if (notConnectView != null) {
      if (tvTitle != null) {
        ConnectionStatusListener.ConnectionStatus connectionStatus = RongIM.getInstance().getCurrentConnectionStatus();
        if (connectionStatus.equals(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE)) {
          notConnectView.setVisibility(TextView.VISIBLE);
        } else if (connectionStatus.equals(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT)) {
          ToastUtil.showToastShort(ConversationActivity.this, "该账号已在其他设备登录,请重新登录");
          app.isLoggedIn = false;
          app.isCircleLogin = false;
          app.userInfo.uid = "0";
          helper.setBooleanData("isLogin", false);
          helper.setStringData("uid", "0");
          helper.setBooleanData("user_is_login_out", true);
          sendBroadcast(new Intent("jky_finishall"));
          sendBroadcast(new Intent("intent_action_login_out"));
          RongIM.getInstance().logout();
          ActivityNavigator.toLogin(ConversationActivity.this);
        } else if (connectionStatus.equals(ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
          tvTitle.setText(title);
        } else if (connectionStatus.equals(ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
          notConnectView.setVisibility(TextView.VISIBLE);
          tvTitle.setText(title + "(未连接)");
        } else if (connectionStatus.equals(ConnectionStatusListener.ConnectionStatus.CONNECTING)) {
          notConnectView.setVisibility(TextView.VISIBLE);
          tvTitle.setText(title + "(正在链接)");
        }
      }
    }
  }
}
