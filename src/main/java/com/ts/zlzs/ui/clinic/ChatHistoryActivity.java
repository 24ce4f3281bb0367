/*
 * Shows a patient's past chat messages in a pull-to-refresh list and lets the doctor accept the
 * patient, start a return visit, report the patient or open their case record. Requests carry
 * codes 1 (accept), 2 (history page) and 3 (visit). Their results come back through showDataView,
 * showErrorMessage and showNetworkToast, keyed by that code. Each request method returns early
 * while its requestFlags entry is set, and sets the entry before sending. lastTime holds the time
 * of the first loaded record, so each pull-down asks for the next older page and prepends it. A
 * successful accept or visit broadcasts "intent_action_clinic_option_user", opens the live chat
 * and closes this screen.
 */
package com.ts.zlzs.ui.clinic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import okhttp3.Response;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.analytics.Analytics;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ixvivel.libs.voice.VoiceDownloadQueue;
import com.ixvivel.libs.voice.VoiceRecordPopup;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.chat.adapter.ChatRecordAdapter;
import com.ts.zlzs.data.model.ChatRecord;
import com.ts.zlzs.data.model.ConversationItem;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ChatHistoryActivity extends BaseActivity implements PullableViewListener {
    /**
     * Request code for the report screen; a RESULT_OK from it closes this activity in
     * onActivityResult.
     */
    final int REPORT_REQ = 203;
    private JKYRefreshListView pullListView;
    private ChatRecordAdapter chatAdapter;
    private List<ChatRecord> messages;
    private ConversationItem patientInfo;
    private TextView visitButton;
    /**
     * 0 means no page has been loaded yet. It switches loadHistory to showing a spinner, and
     * showDataView to appending instead of prepending.
     */
    private long lastTime = 0;
    private boolean askBack;
    /**
     * Closes the screen when the "intent_action_Kickout" broadcast arrives; registered in onCreate
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver kickoutReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    /**
     * Handed to the adapter because its constructor takes one; finished downloads trigger nothing
     * here.
     */
    private VoiceDownloadQueue.DownloadCallback mediaDownloadListener = new VoiceDownloadQueue.DownloadCallback() {

        @Override
        public void onMediaDownloadFinsh(int code, String url, String localPath) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setViews attaches chatAdapter and reads patientInfo-backed state, so initVariable must
        // have run before this point.
        setContentLayout(R.layout.view_listview_pull2refresh_default);
        setViews();
        registerReceiver(kickoutReceiver, new IntentFilter("intent_action_Kickout"));
        boolean history = getIntent().getBooleanExtra("is_history", false);
        askBack = getIntent().getBooleanExtra("ask_back", false);
        // History mode without ask_back hides the bottom button. With ask_back it shows "回访患者"
        // only for user_type 0. Outside history mode the button stays visible as the accept
        // action.
        if (history) {
            if (askBack) {
                if (patientInfo.getUser_type() == 0) {
                    visitButton.setVisibility(View.VISIBLE);
                    visitButton.setText("回访患者");
                    visitButton.setBackgroundResource(R.color.color_blue_368ecc);
                }

            } else {
                visitButton.setVisibility(View.GONE);
            }

        } else {
            visitButton.setVisibility(View.VISIBLE);
            // Overrides the "患者病历" text set in setTitleViews; handleTitleClick reads this text to
            // choose between reporting and opening the case record.
            titleRightText.setText("举报");
            titleRightText.setVisibility(View.VISIBLE);
        }
        loadHistory();
    }

    @Override
    protected void initVariable() {
        patientInfo = (ConversationItem) getIntent().getSerializableExtra("patient_info");
        messages = new ArrayList<ChatRecord>();
        // The popup is created only to get its recorder player, which the adapter uses for voice
        // messages.
        VoiceRecordPopup pop = new VoiceRecordPopup(this, "", null, null);
        chatAdapter = new ChatRecordAdapter(this, messages, patientInfo, pop.getRecorderPlayer(), mediaDownloadListener);
    }

    @Override
    protected void setTitleViews() {
        titleLeftIcon.setVisibility(View.GONE);
        titleText.setText(patientInfo.getNickname());
        if (!TextUtils.isEmpty(patientInfo.getUser_code())) {
            titleRightText.setText("患者病历");
            titleRightText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setViews() {
        visitButton = (TextView) findViewById(R.id.view_listview_pull2refresh_btn);
        pullListView = (JKYRefreshListView) findViewById(R.id.view_listview_pull2refresh);
        visitButton.setOnClickListener(this);
        pullListView.setAdapter(chatAdapter);
        pullListView.setPullableViewListener(this);
        // Only pull-down refresh is used; onLoadMore is left empty.
        pullListView.setPullLoadEnable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Flag shared through the application object, true only while this screen is in the
        // foreground.
        application.isClinicPageShowing = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        application.isClinicPageShowing = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so the failure is caught and logged.
        try {
            unregisterReceiver(kickoutReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        // The same bottom button sends a visit request in ask_back mode and an accept request
        // otherwise.
        if (id == R.id.view_listview_pull2refresh_btn) {
            if (askBack) {
                requestVisit();
            } else {
                acceptPatient();
            }
        } else if (id == R.id.title_tv_right) {
            // The right title button has two roles, told apart only by its current text.
            if ("举报".equals(titleRightText.getText().toString())) {
                ActivityNavigator.toReportActivity(this, patientInfo.getOpenid(), REPORT_REQ);
            } else {
                ActivityNavigator.toPatientBingli(this, patientInfo.getUser_code());
            }
        }
    }

    @Override
    public void onRefresh() {
        // Each pull-down fetches the page older than lastTime, then logs an analytics event keyed
        // by class name plus title.
        loadHistory();
        Analytics.onListViewPullRefreshEvent(this,
                this.getClass().getSimpleName() + titleText.getText().toString());
    }

    @Override
    public void onLoadMore() {

    }

    private void acceptPatient() {
        if (requestFlags[1]) {
            return;
        } else {
            requestFlags[1] = true;
        }
        showLoading();
        HttpParams p = new HttpParams();
        p.put("sid", application.userInfo.kuaiwen_sid);
        p.put("openid", patientInfo.getOpenid());
        p.put("to", "accept");
        HttpClient.get("https://im.api.example/im/soft/user", p, 1, this);
    }

    private void loadHistory() {
        if (requestFlags[2]) {
            return;
        } else {
            requestFlags[2] = true;
        }
        // The spinner is shown only for the first page; later pages rely on the pull-to-refresh
        // header.
        if (lastTime == 0) {
            showLoading();
        }
        HttpParams p = new HttpParams();
        p.put("sid", application.userInfo.kuaiwen_sid);
        p.put("openid", patientInfo.getOpenid());
        p.put("lasttime", lastTime + "");
        // In ask_back mode the extra "only"=1 parameter is added to the history request.
        if (askBack) {
            p.put("only", "1");
        }
        HttpClient.get("https://im.api.example/im/soft/moremsg", p, 2, this);
    }

    private void requestVisit() {
        if (requestFlags[3]) {
            return;
        } else {
            requestFlags[3] = true;
        }
        showLoading();
        HttpParams p = new HttpParams();
        p.put("sid", application.userInfo.kuaiwen_sid);
        p.put("openid", patientInfo.getOpenid());
        p.put("to", "visit");
        HttpClient.get("https://im.api.example/im/soft/user", p, 3, this);
    }

    @Override
    protected void showDataView(int requestCode, String response) {
        super.showDataView(requestCode, response);
        // Code 0 appends a plain JSON array of records and scrolls to the end, replacing the
        // viewer's own card links as code 2 does.
        if (requestCode == 0) {
            pullListView.onFinishRefresh();
            try {
                titleRightText.setText("举报");
                titleRightText.setVisibility(View.VISIBLE);
                JSONArray arr = new JSONArray(response);
                for (int i = 0; i < arr.length(); i++) {
                    ChatRecord record = JSONObject.parseObject(arr.getString(i), ChatRecord.class);
                    // Own doctor card links are shown as a placeholder text
                    if (record.getBody() != null && (record.getBody().startsWith("&lt;a href=\\'http://m.120ask.com/kuaiwen/site/doctor?id=" + application.userInfo.kuaiwen)
                            || record.getBody().startsWith("<a href='http://m.120ask.com/kuaiwen/site/doctor?id=" + application.userInfo.kuaiwen)
                            || record.getBody().startsWith("&lt;a href=\\'https://m.120ask.com/kuaiwen/site/doctor?id=" + application.userInfo.kuaiwen)
                            || record.getBody().startsWith("<a href='https://m.120ask.com/kuaiwen/site/doctor?id=" + application.userInfo.kuaiwen))) {
                        // Only the displayed body changes; the record is otherwise kept as
                        // received.
                        record.setBody("【名片消息】");
                    }
                    messages.add(record);
                }
                chatAdapter.notifyDataSetChanged();
                if (messages.size() > 0)
                    pullListView.setSelection(messages.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1) {
            // The accept response supplies groupid, user_code and user_type. They are broadcast,
            // then copied into patientInfo so the chat screen opened next gets the updated
            // conversation.
            try {
                org.json.JSONObject jo = new org.json.JSONObject(response);
                String groupid = jo.optString("groupid");
                String user_code = jo.optString("user_code");
                int user_type = jo.optInt("user_type");
                Intent intent = new Intent("intent_action_clinic_option_user");
                intent.putExtra("opt", "accept");
                intent.putExtra("groupid", groupid);
                intent.putExtra("user_code", user_code);
                intent.putExtra("user_type", user_type);
                intent.putExtra("openid", patientInfo.getOpenid());
                sendBroadcast(intent);
                ToastUtil.showToastShort(ChatHistoryActivity.this, "接诊成功");
                patientInfo.setGroupid(groupid);
                patientInfo.setUser_code(user_code);
                patientInfo.setUser_type(user_type);
                ActivityNavigator.toImChatActivity(ChatHistoryActivity.this, patientInfo);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 2) {
            pullListView.onFinishRefresh();
            try {
                // Records are collected in temp first so that an older page can be inserted as one
                // block at the top.
                ArrayList<ChatRecord> temp = new ArrayList<ChatRecord>();
                JSONArray arr = new JSONArray(response);
                int length = arr.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        ChatRecord record = JSONObject.parseObject(arr.getString(i), ChatRecord.class);
                        // Same own-card replacement as for code 0: escaped and raw anchor
                        // prefixes, over http and https, that end with this user's id.
                        if (record.getBody() != null && (record.getBody().startsWith("&lt;a href=\\'http://m.120ask.com/kuaiwen/site/doctor?id=" + application.userInfo.kuaiwen)
                                || record.getBody().startsWith("<a href='http://m.120ask.com/kuaiwen/site/doctor?id=" + application.userInfo.kuaiwen)
                                || record.getBody().startsWith("&lt;a href=\\'https://m.120ask.com/kuaiwen/site/doctor?id=" + application.userInfo.kuaiwen)
                                || record.getBody().startsWith("<a href='https://m.120ask.com/kuaiwen/site/doctor?id=" + application.userInfo.kuaiwen))) {
                            record.setBody("【名片消息】");
                        }
                        temp.add(record);
                    }
                    // Later pages are older, so they go in front. Example: 20 messages shown and
                    // 10 older arrive; the list becomes 30 and selection index 10 keeps the
                    // previous top message in view.
                    if (lastTime > 0) {
                        messages.addAll(0, temp);
                    } else {
                        messages.addAll(temp);
                    }
                    chatAdapter.notifyDataSetChanged();
                    if (messages.size() > 0) {
                        if (lastTime > 0) {
                            pullListView.setSelection(temp.size());
                        } else {
                            // On the first page the list scrolls to its end, so the newest message
                            // is visible.
                            pullListView.setSelection(messages.size());
                        }
                        // The next request continues from the time of the first record in the
                        // list.
                        lastTime = messages.get(0).getTime();
                    }
                } else {
                    // An empty page leaves lastTime and the list unchanged, so the next pull asks
                    // for the same range again.
                    ToastUtil.showToastShort(ChatHistoryActivity.this, "没有更多记录了");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 3) {
            // The visit broadcast carries the whole patientInfo as "userinfo" instead of the
            // separate fields sent on accept.
            Intent intent = new Intent("intent_action_clinic_option_user");
            intent.putExtra("opt", "visit");
            intent.putExtra("openid", patientInfo.getOpenid());
            intent.putExtra("userinfo", patientInfo);
            sendBroadcast(intent);
            ActivityNavigator.toImChatActivity(ChatHistoryActivity.this, patientInfo);
            finish();
        }

    }

    @Override
    protected void showNetworkToast(Response errorInfo, int requestCode) {
        super.showNetworkToast(errorInfo, requestCode);
        // Stops the refresh header after a failed history load, so the list does not stay in the
        // refreshing state.
        if (requestCode == 0 || requestCode == 2) {
            pullListView.onFinishRefresh();
        }
    }

    @Override
    protected void showErrorMessage(int requestCode, String response) {
        super.showErrorMessage(requestCode, response);
        if (requestCode == 0 || requestCode == 2) {
            pullListView.onFinishRefresh();
        } else if (requestCode == 1) {
            Intent intent = new Intent("intent_action_clinic_option_user");
            intent.putExtra("opt", "accept400");
            intent.putExtra("openid", patientInfo.getOpenid());
            sendBroadcast(intent);
            exitWithAnimation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REPORT_REQ) {
                exitWithAnimation();
            }
        }
    }

    /**
     * Scrolls to the end of the list whenever any message is handled, whatever its contents.
     */
    Handler scrollHandler = new Handler() {
        public void handleMessage(Message msg) {
            pullListView.setSelection(messages.size());
        }
    };
}
