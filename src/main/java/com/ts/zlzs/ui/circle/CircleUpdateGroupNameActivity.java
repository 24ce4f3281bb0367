/*
 * Edits a group's name, posts the change to the server and hands the new name back to the caller.
 * setViews prefills the input with the current name, and a text watcher turns the title's right
 * text into a clickable save label only when the trimmed input is non-empty and differs from that
 * name. A save tap runs submitGroupName, and the reply for request id 0 is handled in
 * showDataView, which returns the new name under updateGroupName with RESULT_OK and finishes.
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

public class CircleUpdateGroupNameActivity extends BaseActivity {
    private ClearEditText nameInput;
    private String groupName;
    private String groupId;
    private String newGroupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_circle_update_group_name);
        setViews();
    }

    @Override
    protected void initVariable() {
        groupName = getIntent().getStringExtra("groupName");
        groupId = getIntent().getStringExtra("groupId");
    }


    @Override
    protected void setTitleViews() {
        // Save starts as empty, unclickable text; the text watcher is the only place that enables
        // it.
        titleRightIcon.setVisibility(View.GONE);
        titleText.setText("更改本群的名称");
        titleRightText.setText("");
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setClickable(false);
    }

    @Override
    protected void setViews() {
        nameInput = (ClearEditText) findViewById(R.id.act_circle_update_et_groups_name);
        nameInput.setText(groupName);
        // Places the cursor after the prefilled name.
        nameInput.setSelection(groupName.length());

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }

            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
                // Example: with current name Team, input " Team " trims to Team and keeps save
                // disabled, while Team2 enables it; blank input also disables it.
                if (!TextUtils.isEmpty(nameInput.getText().toString().trim()) && !groupName.equals(nameInput.getText().toString().trim())) {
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
            submitGroupName();
        }
    }

    private void submitGroupName() {
        // The untrimmed text is sent and returned, so "Team2 " keeps its trailing space even
        // though the enable check used the trimmed value.
        newGroupName = nameInput.getText().toString();
        // Flag 0 is set before posting, so further taps send nothing while it stays set.
        if (!requestFlags[0]) {
            requestFlags[0] = true;
            showLoading();
            HttpParams params = new HttpParams();
            params.put("uid", application.userInfo.uid, new boolean[0]);
            params.put("groupid", groupId, new boolean[0]);
            params.put("name", newGroupName, new boolean[0]);
            // Request id 0 links this post to the case handled in showDataView, with this activity
            // passed as the callback.
            HttpClient.post("https://app.medcircle.example/zlzs/v9/circle/group_name", params, 0, this);
        }
    }

    @Override
    protected void showDataView(int what, String result) {
        super.showDataView(what, result);
        switch (what) {
            case 0:
                Intent intent = new Intent();
                intent.putExtra("updateGroupName", newGroupName);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
