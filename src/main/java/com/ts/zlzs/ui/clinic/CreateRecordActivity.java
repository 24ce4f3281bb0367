/*
 * Lets the doctor write a new service-record summary for a patient, or edit an existing one, while
 * the patient's newest chat log is shown below. onCreate loads that log with request code 2. Its
 * response also supplies bid, which both submit requests send as "content", so submitting depends
 * on that response having arrived. The right title button sends an add request (code 1), or an
 * edit request by id (code 3) when opened with isEdit. Results arrive in showDataView by code.
 * Success closes the screen, and a successful edit also broadcasts "intent_action_refresh_record".
 */
package com.ts.zlzs.ui.clinic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.voice.VoiceDownloadQueue;
import com.ixvivel.libs.voice.VoiceRecordPopup;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.chat.adapter.ChatRecordAdapter2;
import com.ts.zlzs.data.model.ChatRecord;
import com.ts.zlzs.data.model.ConversationItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateRecordActivity extends BaseActivity {
    private ListView listView;
    private ChatRecordAdapter2 recordAdapter;
    private List<ChatRecord> records;
    private EditText inputEdit;
    private ConversationItem patientInfo;
    private String summary;
    private String recordId;
    /**
     * Filled from the "bid" field of the newest-log response and sent as "content" on add and
     * edit.
     */
    private String bid;
    private boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_create_record_layout);
        // kickoutReceiver is declared further down, but instance field initializers run at
        // construction, so it is already set here.
        registerReceiver(kickoutReceiver, new IntentFilter("intent_action_Kickout"));
        setViews();
        loadNewestLog();
    }

    @Override
    protected void initVariable() {
        patientInfo = (ConversationItem) getIntent().getSerializableExtra("patient_info");
        records = new ArrayList<ChatRecord>();
        VoiceRecordPopup pop = new VoiceRecordPopup(this, "", null, null);
        recordAdapter = new ChatRecordAdapter2(this, records, patientInfo, pop.getRecorderPlayer(), mediaDownloadListener);
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        recordId = getIntent().getStringExtra("id");
        // setViews calls summary.length(), so the "summary" extra must be present even when adding
        // a record.
        summary = getIntent().getStringExtra("summary");
    }

    @Override
    protected void setTitleViews() {
        titleLeftIcon.setVisibility(View.GONE);
        titleText.setText("服务记录详情");
        titleRightText.setText("确定");
        titleRightText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setViews() {
        inputEdit = (EditText) findViewById(R.id.act_create_record_input);
        listView = (ListView) findViewById(R.id.act_create_record_listview);
        inputEdit.setText(summary);
        // Places the cursor after the prefilled summary.
        inputEdit.setSelection(summary.length());
        listView.setAdapter(recordAdapter);
    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        if (id == R.id.title_tv_right) {
            if (isEdit) {
                // Compares untrimmed text with the original. Changing only surrounding whitespace
                // passes this check, although submitEdit then trims it.
                if (summary.equals(inputEdit.getText().toString())) {
                    showShortToast("请更改内容后再提交");
                } else {
                    submitEdit();
                }
            } else {
                submitAdd();
            }
        }
    }

    /**
     * 修改
     */
    private void submitEdit() {
        if (requestFlags[3]) {
            return;
        }
        // Unlike submitAdd, the edit path runs no empty check before setting its flag.
        showLoading();
        requestFlags[3] = true;
        HttpParams p = new HttpParams();
        p.put("sid", application.userInfo.kuaiwen_sid);
        p.put("id", recordId);
        p.put("content", bid);
        p.put("type", "2");
        // The local summary shadows the field. A blank value after trimming is left out of the
        // request rather than sent empty.
        String summary = inputEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(summary)) {
            p.put("summary", summary);
        }
        // Edits are sent with POST, while adds and the log load use GET.
        HttpClient.post("https://im.api.example/im/soft/service_record_edit", p, 3, this);
    }

    /**
     * 查看最新日志
     */
    private void loadNewestLog() {
        if (requestFlags[2]) {
            return;
        }
        requestFlags[2] = true;
        showLoading();
        HttpParams p = new HttpParams();
        p.put("sid", application.userInfo.kuaiwen_sid);
        p.put("openid", patientInfo.getOpenid());
        HttpClient.get("https://im.api.example/im/soft/get_newest_chat_log", p, 2, this);
    }

    private VoiceDownloadQueue.DownloadCallback mediaDownloadListener = new VoiceDownloadQueue.DownloadCallback() {

        @Override
        public void onMediaDownloadFinsh(int code, String url, String localPath) {
        }
    };

    /**
     * 添加
     */
    private void submitAdd() {
        if (requestFlags[1]) {
            return;
        }
        // A blank summary returns before requestFlags[1] is set, so the user can correct it and
        // tap again.
        String summary = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(summary)) {
            ToastUtil.showToastLong(CreateRecordActivity.this, "请输入总结内容");
            return;
        }
        requestFlags[1] = true;
        showLoading();
        HttpParams p = new HttpParams();
        p.put("sid", application.userInfo.kuaiwen_sid);
        p.put("openid", patientInfo.getOpenid());
        p.put("content", bid);
        p.put("summary", summary);
        p.put("type", "2");
        HttpClient.get("https://im.api.example/im/soft/service_record_add", p, 1, this);
    }

    @Override
    protected void showDataView(int requestCode, String response) {
        super.showDataView(requestCode, response);
        if (requestCode == 2) {//最新聊天记录
            try {
                JSONObject obj = new JSONObject(response);
                // The bid is read before the list is parsed, so it is kept even if a later record
                // fails to parse.
                bid = obj.optString("bid");
                JSONArray arr = obj.optJSONArray("list");
                // If "list" is absent, optJSONArray gives null, the catch logs the error, and no
                // records are shown.
                for (int i = 0; i < arr.length(); i++) {
                    ChatRecord record = com.alibaba.fastjson.JSONObject.parseObject(arr.getString(i), ChatRecord.class);
                    // Own doctor card links are shown as a placeholder text
                    if (record.getBody() != null && (record.getBody().startsWith("&lt;a href=\\'http://m.120ask.com/kuaiwen/site/doctor?id=" + application.userInfo.kuaiwen)
                            || record.getBody().startsWith("<a href='http://m.120ask.com/kuaiwen/site/doctor?id=" + application.userInfo.kuaiwen)
                            || record.getBody().startsWith("&lt;a href=\\'https://m.120ask.com/kuaiwen/site/doctor?id=" + application.userInfo.kuaiwen)
                            || record.getBody().startsWith("<a href='https://m.120ask.com/kuaiwen/site/doctor?id=" + application.userInfo.kuaiwen))) {
                        record.setBody("【名片消息】");
                    }
                    records.add(record);
                }
                recordAdapter.notifyDataSetChanged();
                if (records.size() > 0)
                    listView.setSelection(records.size() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1) {//服务记录添加
            ToastUtil.showToastLong(CreateRecordActivity.this, "添加服务记录成功");
            exitWithAnimation();
        } else if (requestCode == 3) {//服务记录修改
            ToastUtil.showToastLong(CreateRecordActivity.this, "修改服务记录成功");
            // Tells whichever screen lists service records to reload them after the edit.
            sendBroadcast(new Intent("intent_action_refresh_record"));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        try {
            unregisterReceiver(kickoutReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes this screen on "intent_action_Kickout"; onDestroy unregisters it inside a catch in
     * case it is not registered.
     */
    private BroadcastReceiver kickoutReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
}
