/*
 * Edits the user's own nickname within a group, posts it to the server and returns the name to
 * display to the caller. The input is prefilled from the nickName extra, and a text watcher makes
 * the title's right text a clickable save label only when the trimmed input is non-empty and
 * differs from the current nickname. A save tap runs submitNickName, and the reply for request id
 * 0 is handled in showDataView, which returns updateName with RESULT_OK and finishes.
 */
package com.ts.zlzs.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.views.ClearEditText;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;

public class CircleUpdateNickNameInGroupActivity extends BaseActivity {
    private ClearEditText nameInput;
    private String nickName;
    private String groupId;
    private String newNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_circle_update_groups_name_layout);
        setViews();
    }

    @Override
    protected void initVariable() {
        nickName = getIntent().getStringExtra("nickName");
        groupId = getIntent().getStringExtra("groupId");
    }


    @Override
    protected void setTitleViews() {
        titleRightIcon.setVisibility(View.GONE);
        titleText.setText("我在本群的昵称");
        titleRightText.setText("");
        titleRightText.setVisibility(View.VISIBLE);
        // Save starts hidden as empty, unclickable text until the watcher enables it.
        titleRightText.setClickable(false);
    }

    @Override
    protected void setViews() {
        nameInput = (ClearEditText) findViewById(R.id.act_circle_update_et_groups_name);
        nameInput.setText(nickName);
        nameInput.setSelection(nickName.length());

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }

            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
                // Example: current nickname Li with input "Li " keeps save disabled; input Li2
                // enables it; whitespace-only input disables it.
                if (!nickName.equals(nameInput.getText().toString().trim()) && !TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                    titleRightText.setClickable(true);
                    titleRightText.setText("保存");
                } else {
                    titleRightText.setClickable(false);
                    titleRightText.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable p1) {
            }
        });
    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        if (id == R.id.title_tv_right) {
            submitNickName();
        }
    }

    private void submitNickName() {
        // Taken untrimmed, so the server and the caller receive any surrounding spaces.
        newNickName = nameInput.getText().toString();
        // Flag 0 is set before posting, so repeated taps send nothing while it stays set.
        if (!requestFlags[0]) {
            requestFlags[0] = true;
            showLoading();

            HttpParams params = new HttpParams();
            params.put("uid", application.userInfo.uid, new boolean[0]);
            params.put("groupid", groupId, new boolean[0]);

            // Empty text is still sent as an empty nickname rather than left out of the request.
            if (!TextUtils.isEmpty(newNickName)) {
                params.put("nickname", newNickName, new boolean[0]);
            } else {
                params.put("nickname", "", new boolean[0]);
            }

            // Request id 0 matches the single case handled in showDataView.
            HttpClient.post("https://app.medcircle.example/zlzs/v9/circle/group_nickname", params, 0, this);
        }
    }

    @Override
    protected void showDataView(int what, String result) {
        super.showDataView(what, result);
        switch (what) {
            case 0:
                Intent intent = new Intent();
                // An empty nickname falls back to the user's own username as the name the caller
                // should show.
                if (!TextUtils.isEmpty(newNickName)) {
                    intent.putExtra("updateName", newNickName);
                } else {
                    intent.putExtra("updateName", application.userInfo.getUsername());
                }
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
