/*
 * Shows the system-message conversation as a chat-style list, using the chat base activity with
 * its input area hidden. On start it loads the latest 20 history messages; each pull-to-refresh
 * loads the next older 20 before pageMessageId and prepends them. Text messages carry a JSON extra
 * mapped to MediaMessage; anything else becomes an "un_supported" entry. A broadcast receiver
 * appends live messages, and the messageCenterActive flag tells the application whether this page
 * is in the foreground.
 */
package com.ts.zlzs.ui.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ixvivel.libs.voice.VoiceDownloadQueue;
import com.ts.zlzs.BaseChatActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.circle.CircleAdapter;
import com.ts.zlzs.bean.contact.MediaMessage;
import com.ts.zlzs.constants.AppConstants;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 消息中心
 * 
 */
public class CircleMessageCenterActivity extends BaseChatActivity implements PullableViewListener {
    private JKYRefreshListView listView;
    /**
     * 需要加载的消息
     */
    private List<MediaMessage> messages = new ArrayList<MediaMessage>();;
    /**
     * 历史消息以及当前消息
     */
    private CircleAdapter messageAdapter;
    /**
     * 当前页的消息Id
     */
    private int pageMessageId = -1;
    /**
     * 刷新前的消息数目
     */
    private int previousSize;
    /**
     * 是否还有更多消息
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBodyView(R.layout.act_circle_system_message_layout);
        initListView();
        // -1 as the message id requests the newest page, and it also matches pageMessageId's start
        // value, so the first batch is appended rather than prepended.
        loadHistoryMessages(-1, 20);
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.circleMessageCenterIntent);
        registerReceiver(newMessageReceiver, filter);
    }

    @Override
    protected void initVariable() {
        super.initVariable();
        messageAdapter = new CircleAdapter(this, messages, application, recorder.getRecorderPlayer(), mediaDownloadListener);
    }

    @Override
    protected void setTitleViews() {
        super.setTitleViews();
        titleText.setText("消息中心");
        titleRightIcon.setVisibility(View.INVISIBLE);
    }

    private void initListView() {
        inputShowLayout.setVisibility(View.GONE);
        listView = (JKYRefreshListView) findViewById(R.id.act_circle_system_message_lv);
        listView.setAdapter(messageAdapter);
        listView.setPullableViewListener(this);
    }

    @Override
    protected void onPause() {
        // The flag is cleared on pause and set on resume, so it is true only while this page is in
        // the foreground.
        application.messageCenterActive = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        application.messageCenterActive = true;
        super.onResume();
    }

    private android.content.BroadcastReceiver newMessageReceiver = new android.content.BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A live message is appended to the end and the list jumps to the bottom. The adapter
            // update is posted to the list view's queue. The system conversation's unread state is
            // then cleared, because the user is viewing it.
            if (intent != null) {
                MediaMessage messageCenterBean = (MediaMessage) intent.getSerializableExtra("messageCenterBean");
                if (messageCenterBean != null) {
                    messages.add(messageCenterBean);
                    listView.post(new Runnable() {

                        @Override
                        public void run() {
                            messageAdapter.setDatas(messages);
                            messageAdapter.notifyDataSetChanged();
                            // 跳到列表底部
                            listView.setSelection(messages.size());
                            listView.smoothScrollToPosition(messages.size());
                        }
                    });
                    RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.SYSTEM, "system_message", null);
                }
            }
        }
    };

    /**
     * 下载监听
     */
    private VoiceDownloadQueue.DownloadCallback mediaDownloadListener = new VoiceDownloadQueue.DownloadCallback() {

        @Override
        public void onMediaDownloadFinsh(int requestId, String requestPath, String mediaPath) {
        }
    };

    /**
     * 加载历史消息，从最新排到最旧的
     * 
     * @param latestMessageId
     *            The latest message in time sequence
     * @param count
     *            A maximum number of the messages
     */
    private void loadHistoryMessages(int latestMessageId, int count) {
        // Failures are ignored, so a failed refresh leaves the pull indicator running.
        RongIM.getInstance().getHistoryMessages(Conversation.ConversationType.SYSTEM, "system_message", latestMessageId, count, new RongIMClient.ResultCallback<List<Message>>() {

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }

            @Override
            public void onSuccess(List<Message> arg0) {
                handleHistoryMessages(arg0);
            }
        });
    }

    /**
     * Both pull indicators are stopped first, whatever the batch contains. Each source message
     * keeps its id, sent time and received time, even when it becomes a placeholder.
     */
    private void handleHistoryMessages(List<Message> messagesList) {
        listView.onFinishLoadMore();
        listView.onFinishRefresh();
        List<MediaMessage> circleMessages = new ArrayList<MediaMessage>();
        for (int i = 0; i < messagesList.size(); i++) {
            // Only text messages are parsed. A missing or malformed extra throws, or yields a null
            // bean that throws on the setter, and falls into the catch that builds an
            // "un_supported" placeholder.
            if ("RC:TxtMsg".equals(messagesList.get(i).getObjectName())) {
                try {
                    TextMessage textMessage = (TextMessage) messagesList.get(i).getContent();
                    MediaMessage messageCenterBean = JSONObject.parseObject(textMessage.getExtra(), MediaMessage.class);
                    messageCenterBean.setSentTime(messagesList.get(i).getSentTime());
                    messageCenterBean.setMessageId(messagesList.get(i).getMessageId());
                    messageCenterBean.setReceivedTime(messagesList.get(i).getReceivedTime());
                    circleMessages.add(messageCenterBean);
                } catch (Exception e) {
                    MediaMessage circleMessage = new MediaMessage();
                    circleMessage.setType("un_supported");
                    circleMessage.setMessageId(messagesList.get(i).getMessageId());
                    circleMessage.setSentTime(messagesList.get(i).getSentTime());
                    circleMessage.setReceivedTime(messagesList.get(i).getReceivedTime());
                    circleMessages.add(circleMessage);
                }
            } else {
                MediaMessage circleMessage = new MediaMessage();
                circleMessage.setType("un_supported");
                circleMessage.setSentTime(messagesList.get(i).getSentTime());
                circleMessage.setMessageId(messagesList.get(i).getMessageId());
                circleMessage.setReceivedTime(messagesList.get(i).getReceivedTime());
                circleMessages.add(circleMessage);
            }
        }

        // The batch arrives newest first; reversing it puts it oldest first to match the list.
        // Pages after the first are older than everything shown, so they go at index 0.
        Collections.reverse(circleMessages);
        if (pageMessageId != -1) {// 不是加载第一页
            messages.addAll(0, circleMessages);
        } else {
            messages.addAll(circleMessages);
        }
        listView.post(new Runnable() {

            @Override
            public void run() {
                // A new adapter is built on each load rather than notifying the old one.
                messageAdapter = new CircleAdapter(CircleMessageCenterActivity.this, messages, application, recorder.getRecorderPlayer(), mediaDownloadListener);
                listView.setAdapter(messageAdapter);
                if (messages.size() > 0) {
                    // After a refresh, the view stays near the row that was on top. For example,
                    // previousSize 20 and 40 messages now gives 40 - 20 + 1 = 21. On the first
                    // load previousSize is 0, so the list jumps to the bottom.
                    if (previousSize > 0) {// 刷历史
                        // 保持在刷新前的位置附近
                        listView.setSelection(messages.size() - previousSize + 1);
                        listView.smoothScrollToPosition(messages.size() - previousSize + 1);
                    } else {// 进入页面第一次加载
                        // 跳到列表底部
                        listView.setSelection(messages.size());
                        listView.smoothScrollToPosition(messages.size());
                    }
                }
            }
        });

        // A full page of 20 means older messages may exist. The last item of the unreversed batch
        // is the oldest, and its id becomes the anchor for the next refresh. A short page stops
        // further requests.
        if (messagesList.size() >= 20) {
            hasMore = true;
            pageMessageId = messagesList.get(messagesList.size() - 1).getMessageId();
        } else {
            hasMore = false;
        }
    }

    @Override
    public void onRefresh() {
        // previousSize is recorded before the request so the scroll step can work out how many
        // rows were prepended.
        if (hasMore) {
            previousSize = messages.size();
            loadHistoryMessages(pageMessageId, 20);
        } else {
            listView.onFinishRefresh();
        }
    }

    @Override
    public void onLoadMore() {
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (newMessageReceiver != null) {
            // Any error from unregistering is swallowed, so destroy never fails here.
            try {
                unregisterReceiver(newMessageReceiver);
            } catch (Exception e) {
            }
        }
    }
}
