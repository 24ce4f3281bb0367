/*
 * Builds the chat tab. It embeds the RongIM conversation list, and above it a "my messages" row
 * that shows the latest text and an unread badge loaded from the server. The title and a
 * not-connected banner follow the IM connection state in two ways: from a broadcast receiver
 * registered in onCreateView, and from a direct status check on every onResume. A lazily built
 * top-right menu leads to group chat, adding friends, QR scanning and message settings. Scan
 * results come back through onActivityResult and are routed by prefix. Network replies use request
 * ids 0, 5 and 6; each id matches its own loadingFlags index and its own case in onSuccessData.
 */
package com.ts.zlzs.ui.tabfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.jkyzxing.CaptureActivity;
import com.ixvivel.libs.notify.NotificationBuilder;
import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.views.RoundImageView;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.circle.QrCodeResultActivity;
import com.ts.zlzs.ui.dialog.CircleConfirmDialog;
import com.ts.zlzs.ui.personal.MyMsgActivity;
import com.ts.zlzs.ui.personal.PersonalDataSettingActivity;
import com.ts.zlzs.utils.PermissionUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;

public class FriendFragment extends BaseFragment {

    private FrameLayout unreadContainer;
    private TextView contentView;
    private TextView unreadCountView;
    private RoundImageView avatarView;

    private TextView notConnectedView;
    private Dialog moreMenuDialog;
    /**
     * Reacts to the connection broadcast. type 1 means connected and hides the banner. type 2 and
     * any unknown type both show "not connected". type 3 shows "connecting". A null intent changes
     * nothing.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                int type = intent.getIntExtra("type", -1);
                if(type == 1){
                    tvTitle.setText("医圈");
                    notConnectedView.setVisibility(View.GONE);

                }else if(type == 2){
                    tvTitle.setText("医圈(未连接)");
                    notConnectedView.setVisibility(View.VISIBLE);

                }else if(type==3){
                    tvTitle.setText("医圈(正在连接)");
                    notConnectedView.setVisibility(View.VISIBLE);
                }else{
                    tvTitle.setText("医圈(未连接)");
                    notConnectedView.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Stays true until the first onResume. onCreateView already requests the latest message, so
     * that first resume can skip a duplicate request.
     */
    boolean firstResume = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.frag_tab_friend);
        // The conversation list is placed as a child fragment in R.id.rong_content. The URI
        // carries the app's package name plus one flag for each conversation type.
        ConversationListFragment listFragment = new ConversationListFragment();
        Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") // 设置私聊会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")// 设置群组会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")// 设置讨论组会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")// 设置系统会话非聚合显示
                .build();
        listFragment.setUri(uri);
        FragmentTransaction fragmentTransaction =
                getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.rong_content, listFragment);
        fragmentTransaction.commit();
        setViews();
        // Views must be bound before this request is sent, because its reply writes into
        // unreadContainer and contentView.
        loadLatestMessage();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixvivel.zlzs.intent_update_circle_title");
        // The matching unregister is in onDestroy, so the title follows connection broadcasts for
        // the fragment's whole lifetime.
        getActivity().registerReceiver(connectionReceiver, intentFilter);
        return rootView;
    }

    @Override
    protected void initViews() {
        tvTitle.setText("医圈");// 重写父类标题，每个子类可自行订制
        ivRight.setImageResource(R.drawable.ic_title_more);// 重写父类标题，每个子类可自行订制
        ivLeft.setImageResource(R.drawable.ic_circle_title_left);// 重写父类标题，每个子类可自行订制
    }

    @Override
    protected void initVariable() {

    }

    @Override
    protected void setViews() {
        unreadContainer = (FrameLayout) rootView.findViewById(R.id.frag_tab_friend_flay_unread_number);
        notConnectedView = (TextView) rootView.findViewById(R.id.frag_tab_friend_tv_not_connect);
        unreadCountView = (TextView) rootView.findViewById(R.id.frag_tab_friend_tv_unread_number);
        contentView = (TextView) rootView.findViewById(R.id.frag_tab_friend_tv_content);

        rootView.findViewById(R.id.frag_tab_friend_temporary_message).setOnClickListener(this);
        avatarView = (RoundImageView) rootView.findViewById(R.id.frag_tab_friend_iv_head);
        avatarView.setRectAdius(4f);
        avatarView.setImageResource(R.drawable.ic_temporary_news);
        notConnectedView.setOnClickListener(this);
        // The key includes the uid, so each account sees the prompt to complete its profile once.
        // The flag is saved before the dialog opens, so closing the dialog without acting still
        // counts as seen.
        boolean is_first = helper.getBooleanData("is_first_circle" + app.userInfo.uid, false);
        if (!is_first) {
            // 是否第一次进入医圈，是否完善信息
            helper.setBooleanData("is_first_circle" + app.userInfo.uid, true);
            final CircleConfirmDialog confirmDialog = new CircleConfirmDialog(getActivity());
            confirmDialog.show(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), PersonalDataSettingActivity.class);
                    startActivity(intent);
                    confirmDialog.cancel();
                }
            });
        }

    }

    @Override
    protected void onViewClick(int vId) {
        super.onViewClick(vId);
        // The menu items call back here too, since showMoreMenu sets this fragment as their click
        // listener. Every menu branch dismisses the dialog.
        if (vId == R.id.title_iv_right) {
            showMoreMenu();
        } else if (vId == R.id.title_iv_left) {
            ActivityNavigator.toCircleContacts(getActivity());
        } else if (vId == R.id.frag_tab_friend_temporary_message) {
            Intent intent = new Intent(getActivity(), MyMsgActivity.class);
            startActivity(intent);
        } else if (vId == R.id.dialog_rong_more_group_chat) {
            ActivityNavigator.toCircleSelectContacts(getActivity());
            if (moreMenuDialog != null) {
                moreMenuDialog.dismiss();
            }
        } else if (vId == R.id.dialog_rong_more_add_friends) {
            ActivityNavigator.toCircleAddFriend(getActivity());
            if (moreMenuDialog != null) {
                moreMenuDialog.dismiss();
            }
        } else if (vId == R.id.dialog_rong_more_scan) {
            // The menu closes before the camera permission request. Only the permission callback
            // starts the scanner, using request code 10003, which onActivityResult checks for.
            if (moreMenuDialog != null) {
                moreMenuDialog.dismiss();
            }
            PermissionUtils.hiPermissionCamera(activity, "扫一扫", new PermissionUtils.PermissionCallback() {
                @Override
                public void callback() {
                    startActivityForResult(new Intent(activity, CaptureActivity.class), 10003);
                }
            });

        } else if (vId == R.id.dialog_rong_more_message_settings) {
            ActivityNavigator.toCircleMessageSetting(getActivity());
            if (moreMenuDialog != null) {
                moreMenuDialog.dismiss();
            }
        } else if (vId == R.id.frag_tab_friend_tv_not_connect) {
            // Tapping the banner starts a reconnect with the stored circle token, and the title
            // shows that a connection is in progress.
            tvTitle.setText("医圈（正在连接）");
            RongIM.connect(app.userInfo.circle_token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    // A rejected token gets the same full sign-out as onError and the
                    // kicked-offline case. It clears the login flags in memory and in saved
                    // preferences, resets the uid to "0", broadcasts the finish-all and logout
                    // actions, logs out of RongIM and opens the login screen.
                    app.isLoggedIn = false;
                    app.isCircleLogin = false;
                    app.userInfo.uid = "0";
                    helper.setBooleanData("isLogin", false);
                    helper.setStringData("uid", "0");
                    helper.setBooleanData("user_is_login_out", true);
                    getActivity().sendBroadcast(new Intent("jky_finishall"));
                    getActivity().sendBroadcast(new Intent("intent_action_login_out"));
                    RongIM.getInstance().logout();
                    ActivityNavigator.toLogin(getActivity());
                }

                @Override
                public void onSuccess(String userId) {
                    tvTitle.setText("医圈");
                    notConnectedView.setVisibility(View.GONE);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    app.isLoggedIn = false;
                    app.isCircleLogin = false;
                    app.userInfo.uid = "0";
                    helper.setBooleanData("isLogin", false);
                    helper.setStringData("uid", "0");
                    helper.setBooleanData("user_is_login_out", true);
                    getActivity().sendBroadcast(new Intent("jky_finishall"));
                    getActivity().sendBroadcast(new Intent("intent_action_login_out"));
                    RongIM.getInstance().logout();
                    ActivityNavigator.toLogin(getActivity());
                }
            });
        }
    }

    /**
     * 加入群组
     *
     * @param code 群成员二维码中的code码
     */
    private void joinGroup(String code) {
        // Index 5 blocks a second join request while it is set. Request id 5 sends the reply to
        // case 5 of onSuccessData, which opens the group chat.
        if (!loadingFlags[5]) {
            loadingFlags[5] = true;
            showLoadingDialog();
            // uid-当前用户uid，code-群成员二维码中的code码。
            HttpParams httpParams = new HttpParams();
            httpParams.put("uid", app.userInfo.uid);
            httpParams.put("code", code);
            HttpClient.post("https://app.example/zlzs/v9/circle/group_member_join", httpParams, 5, this);
        }
    }

    /**
     * 根据code加好友
     *
     * @param code uid-当前用户uid，code-名片二维码中的code码。
     */
    private void addFriendByCode(String code) {
        // Same guard pattern with index 6. Its reply goes to case 6 of onSuccessData, which opens
        // the scanned user's profile.
        if (!loadingFlags[6]) {
            loadingFlags[6] = true;
            showLoadingDialog();
            HttpParams httpParams = new HttpParams();
            httpParams.put("uid", app.userInfo.uid);
            httpParams.put("code", code);
            HttpClient.post("https://app.example/zlzs/v9/circle/code2uid", httpParams, 6, this);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with any status other than RESULT_OK, such as a cancelled scan, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10003:
                    // 处理扫描结果
                    Bundle bundle = data.getExtras();
                    // Checks run in order, and the first match wins. The group prefix is removed
                    // and the rest is used as the join code. For example, the prefix followed by
                    // "abc" joins with code "abc". Next the card prefix is stripped to get a
                    // friend code, and then web or zys links open in the in-app browser. A barcode
                    // is turned into a drug page URL, and any other text is shown raw in
                    // QrCodeResultActivity.
                    String result = bundle.getString("result");
                    if (!TextUtils.isEmpty(result) && result.startsWith("zlzs://circle/group/")) {
                        Logger.d("qrscan_result" + result);
                        joinGroup(result.replace("zlzs://circle/group/", ""));
                    } else  if (!TextUtils.isEmpty(result) && result.startsWith("http://card.example/d-")) {
                        // 添加好友
                        addFriendByCode(result.replace("http://card.example/d-", ""));
                    } else if (result.startsWith("http://") || result.startsWith("https://") || result.startsWith("zys://")) {
                        ActivityNavigator.toAPPWeb(activity, result, "");
                    } else if (KeyboardUtils.isBarcode(result)) {
                        String url = "http://drug.example/added/yaopin/barcode/" + result + ".html";
                        ActivityNavigator.toAPPWeb(activity, url, null);
                    } else {
                        Intent resultAct = new Intent(activity, QrCodeResultActivity.class);
                        resultAct.putExtra("qr_result", result);
                        startActivity(resultAct);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressLint("InflateParams")
    private void showMoreMenu() {
        // The dialog is built once and reused. Its four items are wired to this fragment, and the
        // window is anchored to the top right.
        if (moreMenuDialog == null) {
            moreMenuDialog = new Dialog(getActivity(),
                    R.style.DialogStyleNoFullBGNoChange);
            View dialogMorePop = inflater.inflate(R.layout.dialog_rong_more,
                    null);
            moreMenuDialog.setContentView(dialogMorePop);
            dialogMorePop.findViewById(R.id.dialog_rong_more_group_chat)
                    .setOnClickListener(this);
            dialogMorePop.findViewById(R.id.dialog_rong_more_add_friends)
                    .setOnClickListener(this);
            dialogMorePop.findViewById(R.id.dialog_rong_more_scan)
                    .setOnClickListener(this);
            dialogMorePop.findViewById(R.id.dialog_rong_more_message_settings)
                    .setOnClickListener(this);
            moreMenuDialog.getWindow().getAttributes().gravity = Gravity.RIGHT
                    | Gravity.TOP;
        }
        moreMenuDialog.show();
    }

    /**
     * 获取医圈我的消息的信息最新一条文本纪录
     *
     */
    private void loadLatestMessage() {
        // Index 0 allows only one request at a time. Its failure is hidden by showLoadError, so
        // this background fetch fails without any error shown.
        if (!loadingFlags[0]) {
            loadingFlags[0] = true;
            HttpParams httpParams = new HttpParams();
            httpParams.put("uid", app.userInfo.uid);
            HttpClient.post("https://app.example/zlzs/v9/circle/web_message", httpParams, 0, this);
        }

    }

    @Override
    protected void onSuccessData(int flag, String data) {
        super.onSuccessData(flag, data);
        switch (flag) {
            case 0:
                //获取医圈我的消息的信息最新一条文本纪录
                String unread = JSONObject.parseObject(data).getString("unread");
                String lasttext = JSONObject.parseObject(data).getString("lasttext");
                if ("0".equals(unread)) {
                    unreadContainer.setVisibility(View.GONE);
                } else {
                    unreadContainer.setVisibility(View.VISIBLE);

                }
                contentView.setText(lasttext);
                break;
            case 5:
                Logger.d("json" + data);
                // The server's group id gets the "group" prefix to form the RongIM target id. The
                // group's name and cover go into the cache only when it has no entry for that id,
                // and then the chat opens.
                String id = JSONObject.parseObject(data).getString("id");
                String name = JSONObject.parseObject(data).getString("name");
                String cover = JSONObject.parseObject(data).getString("cover");
                Group group = RongUserInfoManager.getInstance().getGroupInfo("group" + id);
                if (group == null) {
                    RongIM.getInstance().refreshGroupInfoCache(new Group("group" + id,
                            name, Uri.parse(cover)));
                }
                RongIM.getInstance().startGroupChat(getActivity(),
                        "group" + id, name);
                break;
            case 6:
                // 添加好友
                String targetId = JSONObject.parseObject(data).getString("uid");
                ActivityNavigator.toCircleGroupsMemberHome(getActivity(), targetId);
                break;
            default:
                break;
        }
    }

    @Override
    protected void showLoadError(okhttp3.Response ei, int flag) {
        // Errors for request 0 are dropped. Errors for the join request (5) and the add-friend
        // request (6) go to the base class.
        if (flag != 0) {
            super.showLoadError(ei, flag);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //更新医圈小红点
        app.notifyBlocked = true;
        new NotificationBuilder(activity).clearAll();
        checkConnectionStatus();

        // Every resume after the first reloads the latest message, so the row stays current after
        // the user returns from other screens.
        if (!firstResume) {
            loadLatestMessage();
        } else {
            firstResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        app.notifyBlocked = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (connectionReceiver != null)
            getActivity().unregisterReceiver(connectionReceiver);
    }

    private void checkConnectionStatus() {
        // Returns early when the banner or the title view is not yet available.
        if (notConnectedView == null || tvTitle == null)
            return;
        ConnectionStatus status = RongIM.getInstance().getCurrentConnectionStatus();
        // Some states change only the banner or only the title, and states that are not listed
        // here change nothing. Being kicked offline by another device shows a toast and then runs
        // the full sign-out.
        if (status.equals(ConnectionStatus.NETWORK_UNAVAILABLE)) {
            notConnectedView.setVisibility(View.VISIBLE);
        } else if (status.equals(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT)) {
            ToastUtil.showToastShort(getActivity(), "该账号已在其他设备登录,请重新登录");

            app.isLoggedIn = false;
            app.isCircleLogin = false;
            app.userInfo.uid = "0";
            helper.setBooleanData("isLogin", false);
            helper.setStringData("uid", "0");
            helper.setBooleanData("user_is_login_out", true);
            getActivity().sendBroadcast(new Intent("jky_finishall"));
            getActivity().sendBroadcast(new Intent("intent_action_login_out"));
            RongIM.getInstance().logout();
            ActivityNavigator.toLogin(getActivity());
        } else if (status.equals(ConnectionStatus.CONNECTED)) {
            tvTitle.setText("医圈");
        } else if (status.equals(ConnectionStatus.DISCONNECTED)) {
            notConnectedView.setVisibility(View.VISIBLE);
            tvTitle.setText("医圈(未连接)");
        } else if (status.equals(ConnectionStatus.CONNECTING)) {
            notConnectedView.setVisibility(View.VISIBLE);
            tvTitle.setText("医圈(正在链接)");
        }
    }

}
