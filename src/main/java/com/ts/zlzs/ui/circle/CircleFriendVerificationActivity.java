/*
 * Friend-request screen: the send action in the title bar posts an add operation to the circle
 * greeting endpoint with the current uid, the target fid and the edited message. Once data comes
 * back it shows a confirmation toast and closes.
 */
package com.ts.zlzs.ui.circle;

import android.view.View;
import android.widget.EditText;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;

/**
 * 好友验证：向 fid 发送加好友申请（申请列表、接受、删除走同一个 greeting 接口）
 */
public class CircleFriendVerificationActivity extends BaseActivity {
    private String fid;
    private String myName;
    private EditText messageInput;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_circle_friend_verification_layout);
        setViews();
    }

    @Override
    protected void initVariable() {
        fid = getIntent().getStringExtra("fid");
        // fName is the sender's own name, used only to prefill the message.
        myName = getIntent().getStringExtra("fName");
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("好友验证");
        titleRightIcon.setVisibility(View.GONE);
        titleRightText.setText("发送");
        titleRightText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setViews() {
        messageInput = (EditText) findViewById(R.id.act_circle_friend_verification_et_message);
        // Prefills a self-introduction, e.g. a name X gives 我是X, which the user may edit before
        // sending.
        messageInput.setText("我是" + myName);
    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        // requestFlags[0] blocks repeat taps while a send is in flight; it is set before the
        // request, and the screen finishes on success.
        if (id == R.id.title_tv_right && !requestFlags[0]) {
            requestFlags[0] = true;
            showLoading();
            HttpParams params = new HttpParams();
            params.put("op", "add");
            params.put("uid", application.userInfo.uid);
            params.put("fid", fid);
            // The message is trimmed, so a message of only spaces is sent as an empty string.
            params.put("content", messageInput.getText().toString().trim());
            HttpClient.post("https://api.example/v9/circle/greeting", params, 0, this);
        }
    }

    @Override
    protected void showDataView(int id, String data) {
        super.showDataView(id, data);
        showShortToast("已发送");
        finish();
    }
}
