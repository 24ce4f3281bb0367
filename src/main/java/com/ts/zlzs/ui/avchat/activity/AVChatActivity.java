/*
 * Screen for one voice or video consultation call through the AVChat SDK. launch keeps the
 * incoming call data in a static field, and start puts the callee and call type into the Intent;
 * initVariable reads both back. setViews shows the account and state. For outgoing calls it places
 * the call, then records the chat id on success or finishes after a short notice on failure.
 * Hanging up ends the chat by id, clears the stored incoming call and closes the screen.
 */
package com.ts.zlzs.ui.avchat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;

/**
 * 音视频接诊：launch 接听来电，start 向 account 发起呼叫（callType 1 语音，2 视频）
 */
public class AVChatActivity extends BaseActivity {
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_CALL_TYPE = "callType";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_INCOMING = "incoming";

    /**
     * Shared between launch and the new instance because the call data is not placed in the
     * Intent; it is cleared only on hang-up.
     */
    private static AVChatData incomingCall;

    private String account;
    private int callType;
    private boolean incoming;
    /**
     * Stays 0 for an outgoing call until call2 succeeds, so hanging up earlier passes 0 to
     * hangUp2.
     */
    private long chatId;

    /**
     * 来电
     */
    public static void launch(Context context, AVChatData config, int source) {
        incomingCall = config;
        Intent intent = new Intent(context, AVChatActivity.class);
        intent.putExtra(KEY_INCOMING, true);
        intent.putExtra(KEY_SOURCE, source);
        // Starting an activity from a non-Activity context requires this flag, so both entry
        // points accept any context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 发起呼叫
     */
    public static void start(Context context, String account, int callType, int source) {
        Intent intent = new Intent(context, AVChatActivity.class);
        intent.putExtra(KEY_ACCOUNT, account);
        intent.putExtra(KEY_CALL_TYPE, callType);
        intent.putExtra(KEY_SOURCE, source);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setViews looks up its views.
        setContentLayout(R.layout.act_avchat_layout);
        setViews();
    }

    @Override
    protected void initVariable() {
        account = getIntent().getStringExtra(KEY_ACCOUNT);
        // Defaults to 1, so incoming calls, which carry no call type, are titled as voice
        // consultations.
        callType = getIntent().getIntExtra(KEY_CALL_TYPE, 1);
        // An Intent counts as incoming only while incomingCall is still set.
        incoming = getIntent().getBooleanExtra(KEY_INCOMING, false) && incomingCall != null;
        if (incoming) {
            chatId = incomingCall.getChatId();
        }
    }

    @Override
    protected void setTitleViews() {
        titleText.setText(callType == 2 ? "视频接诊" : "语音接诊");
        titleRightIcon.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        ((TextView) findViewById(R.id.act_avchat_tv_account)).setText(incoming ? "来电" : account);
        ((TextView) findViewById(R.id.act_avchat_tv_state)).setText(incoming ? "正在接通..." : "正在呼叫...");
        findViewById(R.id.act_avchat_tv_hangup).setOnClickListener(this);
        if (!incoming) {
            // Only outgoing calls are placed here; an incoming call just shows the connecting
            // state.
            AVChatManager.getInstance().call2(account, callType == 2 ? AVChatType.VIDEO : AVChatType.AUDIO, null,
                    new AVChatCallback<AVChatData>() {
                        @Override
                        public void onSuccess(AVChatData data) {
                            chatId = data.getChatId();
                            ((TextView) findViewById(R.id.act_avchat_tv_state)).setText("通话中");
                        }

                        @Override
                        public void onFailed(int code) {
                            callFailed("对方无法接通，请稍后再试");
                        }

                        @Override
                        public void onException(Throwable exception) {
                            callFailed("呼叫失败，请检查网络");
                        }
                    });
        }
    }

    /** 呼叫失败：显示原因并关闭 */
    private void callFailed(String reason) {
        ((TextView) findViewById(R.id.act_avchat_tv_state)).setText(reason);
        showShortToast(reason);
        // Finishes 1.5 s later so the reason stays readable before the screen closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        if (id == R.id.act_avchat_tv_hangup) {
            // Ends the chat by chatId and clears incomingCall before closing, so no stale call
            // data stays in the static field.
            AVChatManager.getInstance().hangUp2(chatId, null);
            incomingCall = null;
            finish();
        }
    }
}
