/*
 * Shows one private conversation with another user and lets the signed-in user reply. The other
 * user's id arrives as the "fid" extra. loadDetail fetches the whole thread as request 0, and
 * sendMessage posts the typed text as request 1. For request 0, showDataView builds or refreshes
 * the list; for request 1 it appends a locally built copy of the sent message instead of
 * reloading. Two separate requestFlags slots keep a load and a send independent, each blocking
 * only a duplicate of itself. Leaving through the back icon sets RESULT_OK so the calling list can
 * reload.
 */
package com.ts.zlzs.ui.personal.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapters.PrivateMsgAdapter;
import com.ts.zlzs.forum.ReplyItem;

import java.util.List;

public class PrivateMsgDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullableViewListener {

    private String friendId;
    private JKYRefreshListView listView;
    private List<ReplyItem> messages;
    private PrivateMsgAdapter adapter;
    private EditText inputEditText;
    private Button sendButton;

    /**
     * Text captured when the send button is tapped; sendMessage reads it from here.
     */
    private String content;

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_private_msg_detail_layout);
        setViews();
        loadDetail();
    }

    /**
     * There is no paging: each call fetches the full conversation, and the refresh text in the
     * title calls it again.
     */
    private void loadDetail() {
        // Slot 0 guards only the thread load. It is set before posting, so another tap on refresh
        // is ignored while the load is marked as running.
        if (!requestFlags[0]) {
            showLoading();
            HttpParams params = new HttpParams();
            params.put("uid", application.userInfo.uid);
            params.put("fid", friendId);
            requestFlags[0] = true;
            HttpClient.post("https://app.clinic-forum.example/zlzs/v9/center/pms_detail", params, 0, PrivateMsgDetailActivity.this);
        }
    }

    private void sendMessage() {
        // Slot 1 is separate from slot 0, so a send can start while a thread load is running.
        if (!requestFlags[1]) {
            requestFlags[1] = true;
            showLoading();
            HttpParams params = new HttpParams();
            params.put("uid", application.userInfo.uid);
            params.put("fid", friendId);
            params.put("text", content);
            // Request id 1 selects case 1 in showDataView.
            HttpClient.post("https://app.clinic-forum.example/zlzs/v9/center/pms_post", params, 1, PrivateMsgDetailActivity.this);
        }
    }

    @Override
    protected void showDataView(int id, String data) {
        super.showDataView(id, data);
        switch (id) {
            case 0:
                // The reply is a JSON array of messages, parsed into ReplyItem objects.
                List<ReplyItem> result = JSONArray.parseArray(data, ReplyItem.class);
                // The first load creates the adapter around the parsed list; after that the
                // adapter is reused.
                if (adapter == null) {
                    messages = result;
                    adapter = new PrivateMsgAdapter(this, messages, application, application.userInfo.uid);
                    listView.setAdapter(adapter);
                } else {
                    // 复用适配器持有的列表，刷新后才能显示新数据
                    if (messages != null && result != null) {
                        messages.clear();
                        messages.addAll(result);
                    } else {
                        messages = result;
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case 1:
                // After a successful send, the new message is built locally from the input field
                // and the current user instead of fetching the thread again.
                ReplyItem message = new ReplyItem();
                message.setContent(inputEditText.getText().toString());
                message.setUid(application.userInfo.uid);
                message.setUsername(application.userInfo.username);
                message.setAvatar(application.userInfo.getAvatar());
                // The add time is stored as whole seconds in a string: 12345 ms becomes "12".
                message.setAddtime((System.currentTimeMillis() / 1000) + "");
                messages.add(message);
                adapter.notifyDataSetChanged();
                // Selecting the index equal to the list size scrolls to the bottom so the new
                // message is visible.
                listView.setSelection(messages.size());
                // The input is cleared only after the new item has copied its text from the field.
                inputEditText.setText("");
                break;
        }
    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        switch (id) {
            case R.id.title_iv_left:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.activity_detail_private_msg_layout_btn_confirm:
                // Whitespace-only text is rejected, but the untrimmed text is what gets sent.
                content = inputEditText.getText().toString();
                if (TextUtils.isEmpty(content.trim())) {
                    showShortToast("请输入内容");
                } else {
                    if (!requestFlags[1]) {
                        sendMessage();
                    }
                }
                break;
            // The title's right text, labelled refresh in setTitleViews, reloads the conversation.
            case R.id.title_tv_right:
                loadDetail();
                break;
        }
    }

    @Override
    public void setTitleViews() {
        titleText.setText("私信");
        titleRightIcon.setVisibility(View.GONE);
        titleRightText.setText("刷新");
        titleRightText.setVisibility(View.VISIBLE);
    }

    @Override
    public void setViews() {
        listView = (JKYRefreshListView) findViewById(R.id.activity_private_msg_detail_layout_lv);
        listView.setOnItemClickListener(this);
        listView.setPullToRefreshEnable(false);
        listView.setPullLoadEnable(false);
        inputEditText = (EditText) findViewById(R.id.activity_detail_private_msg_layout_et_content);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps input at 500 characters: pasting 520 keeps the first 500 and puts the
                // cursor at the end. Resetting the text fires this watcher again, but the length
                // is then 500, so it stops there.
                if (s.length() > 500) {
                    inputEditText.setText(inputEditText.getText().toString().substring(0, 500));
                    inputEditText.setSelection(500);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sendButton = (Button) findViewById(R.id.activity_detail_private_msg_layout_btn_confirm);
        // The send button reports clicks to this activity, and its id is handled in
        // handleTitleClick alongside the title ids.
        sendButton.setOnClickListener(this);
    }

    @Override
    protected void initVariable() {
        intent = getIntent();
        // loadDetail sends friendId, so it must be read here before onCreate calls loadDetail.
        friendId = intent.getStringExtra("fid");
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
