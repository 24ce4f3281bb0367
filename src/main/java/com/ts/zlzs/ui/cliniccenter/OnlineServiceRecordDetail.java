/*
 * Shows one online follow-up service record: its times, content, level, optional summary and the
 * chat log with the patient. The record id comes from the "id" extra. loadRecordDetail sends
 * request code 0, and showDataView rebuilds the chat target, the log adapter and the text fields
 * from the response. The "intent_action_refresh_record" broadcast repeats the load, and the title
 * button opens the record editor with the current summary and chat target.
 */
package com.ts.zlzs.ui.cliniccenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.TimeUtil;
import com.ixvivel.libs.voice.VoiceDownloadQueue;
import com.ixvivel.libs.voice.VoiceRecordPopup;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.chat.adapter.ChatRecordAdapter2;
import com.ts.zlzs.data.model.ConversationItem;
import com.ts.zlzs.model.ChatEntry;
import com.ts.zlzs.ui.ActivityNavigator;

public class OnlineServiceRecordDetail extends BaseActivity {
    private LinearLayout summaryLayout;
    private TextView timeView;
    private TextView typeView;
    private TextView dateView;
    private TextView contentView;
    private TextView summaryView;
    private TextView levelView;
    private ListView chatLogList;

    private String recordId;
    /**
     * Rebuilt from each response and passed to the editor by the title button, so it is null until
     * the first response arrives.
     */
    private ConversationItem chatTarget;
    private ChatEntry chatEntry;
    private ChatRecordAdapter2 chatLogAdapter;
    private VoiceDownloadQueue.DownloadCallback mediaDownloadListener = new VoiceDownloadQueue.DownloadCallback() {
        @Override
        public void onMediaDownloadFinsh(int stateCode, String url, String filePath) {

        }
    };

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads, but only if no detail request is still flagged as pending.
            loadRecordDetail();
        }
    };

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentLayout(R.layout.act_online_service_record_layout);
        setViews();
        loadRecordDetail();
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_action_refresh_record");
        registerReceiver(refreshReceiver, filter);
    }

    @Override
    protected void initVariable() {
        recordId = getIntent().getStringExtra("id");
    }

    @Override
    protected void setTitleViews() {
        titleLeftIcon.setVisibility(View.GONE);
        titleText.setText("服务记录详情");
        titleRightText.setText("修改");
        titleRightText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setViews() {
        summaryLayout = (LinearLayout) findViewById(R.id.act_online_service_ll_summary);
        timeView = (TextView) findViewById(R.id.act_online_service_tv_time);
        typeView = (TextView) findViewById(R.id.act_online_service_tv_type);
        dateView = (TextView) findViewById(R.id.act_online_service_tv_date);
        contentView = (TextView) findViewById(R.id.act_online_service_tv_content);
        summaryView = (TextView) findViewById(R.id.act_online_service_tv_summary);
        levelView = (TextView) findViewById(R.id.act_online_service_tv_level);
        chatLogList = (ListView) findViewById(R.id.act_online_service_ll_listview);
        // chatLogAdapter is still null at this point; the real adapter is set in showDataView.
        chatLogList.setAdapter(chatLogAdapter);
    }

    @Override
    protected void handleTitleClick(int btnId) {
        super.handleTitleClick(btnId);
        if (btnId == R.id.title_tv_right) {
            ActivityNavigator.toCreateRecordActivity(OnlineServiceRecordDetail.this, chatTarget, recordId, summaryView.getText().toString(), true);
        }
    }

    private void loadRecordDetail() {
        if (!requestFlags[0]) {
            showLoading();
            requestFlags[0] = true;
            HttpParams params = new HttpParams();
            params.put("sid", application.userInfo.kuaiwen_sid);
            params.put("id", recordId);
            HttpClient.post("https://api.clinic.example/im/soft/service_record_detail", params, 0, this);
        }
    }

    @Override
    protected void showDataView(int requestType, String response) {
        super.showDataView(requestType, response);
        // Every response is parsed as a record, since request code 0 is the only one this screen
        // sends.
        chatEntry = JSON.parseObject(response, ChatEntry.class);
        chatTarget = new ConversationItem();
        chatTarget.setFace(chatEntry.getFace());
        chatTarget.setNickname(chatEntry.getNickname());
        chatTarget.setOpenid(chatEntry.getOpenid());
        // The popup is built here only to obtain the player that the log adapter receives; a new
        // one is made for each response.
        VoiceRecordPopup recordPopup = new VoiceRecordPopup(this, "", null, null);
        // A new adapter for each response replaces the previous log.
        chatLogAdapter = new ChatRecordAdapter2(this, chatEntry.getChat_log(), chatTarget, recordPopup.getRecorderPlayer(), mediaDownloadListener);
        chatLogList.setAdapter(chatLogAdapter);

        // Server times are in seconds and are multiplied by 1000 to get milliseconds, so "120"
        // becomes 120000. A non-numeric value makes Long.parseLong throw NumberFormatException.
        timeView.setText(TimeUtil.getFormatTimeFromTimestamp(Long.parseLong(chatEntry.getAdd_time()) * 1000, "yyyy-MM-dd"));
        typeView.setText("在线随访");
        dateView.setText(TimeUtil.getFormatTimeFromTimestamp(Long.parseLong(chatEntry.getCom_time()) * 1000, "yyyy-MM-dd  HH:mm"));
        contentView.setText(chatEntry.getCom_content());
        // The text is set in both branches because the edit button reads summaryView, so an empty
        // summary is passed on as empty rather than as an older value.
        if (chatEntry.getSummary().length() > 0) {
            summaryLayout.setVisibility(View.VISIBLE);
            summaryView.setText(chatEntry.getSummary());
        } else {
            summaryView.setText(chatEntry.getSummary());
            summaryLayout.setVisibility(View.GONE);
        }
        levelView.setText(chatEntry.getCom_level());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // As in the other screens, any exception from unregistering is ignored so that teardown
        // continues.
        if (refreshReceiver != null) {
            try {
                unregisterReceiver(refreshReceiver);
            } catch (Exception e) {
            }
        }
    }
}
