/*
 * Edits a friend's remark name. The friend arrives as a serialized DoctorInfo extra, and the
 * current remark pre-fills the input. Save in the title bar posts uid, fid and the trimmed remark.
 * On a successful reply a broadcast carries the friend's uid and the new remark to other screens,
 * and then the screen closes.
 */
package com.ts.zlzs.ui.circle;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.bean.contact.DoctorInfo;
import com.ts.zlzs.constants.AppConstants;

/**
 * 好友设置：给好友设备注名
 */
public class CircleFriendSettingActivity extends BaseActivity {
    private DoctorInfo memberInfo;
    private EditText remarkInput;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_circle_friend_setting_layout);
        setViews();
    }

    @Override
    protected void initVariable() {
        // The memberInfoBean extra must be present, because setViews and the save request read
        // memberInfo without a null check.
        memberInfo = (DoctorInfo) getIntent().getSerializableExtra("memberInfoBean");
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("好友设置");
        titleRightIcon.setVisibility(View.GONE);
        titleRightText.setText("保存");
        titleRightText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setViews() {
        ((TextView) findViewById(R.id.act_circle_friend_setting_tv_name)).setText(memberInfo.getUsername());
        remarkInput = (EditText) findViewById(R.id.act_circle_friend_setting_et_remark);
        // The editable field starts from getName, while the fixed label above it shows
        // getUsername.
        remarkInput.setText(memberInfo.getName());
    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        // requestFlags[0] stops a second save while the first is in flight; an empty remark is
        // still sent.
        if (id == R.id.title_tv_right && !requestFlags[0]) {
            requestFlags[0] = true;
            showLoading();
            HttpParams params = new HttpParams();
            params.put("uid", application.userInfo.uid, new boolean[0]);
            params.put("fid", memberInfo.getUid(), new boolean[0]);
            params.put("name", remarkInput.getText().toString().trim(), new boolean[0]);
            HttpClient.post("https://app.example/zlzs/v9/circle/remark", params, 0, this);
        }
    }

    @Override
    protected void showDataView(int id, String data) {
        super.showDataView(id, data);
        // 好友主页、会话页更新备注名
        Intent intent = new Intent(AppConstants.friendRemarkIntent);
        intent.putExtra("id", memberInfo.getUid());
        // Trimmed the same way as in the request, so listeners receive the same text the server
        // got.
        intent.putExtra("name", remarkInput.getText().toString().trim());
        sendBroadcast(intent);
        finish();
    }
}
