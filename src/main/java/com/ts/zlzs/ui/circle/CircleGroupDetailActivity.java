/*
 * Loads a group's details from group_info, then fills the member grid, the group name and the
 * current user's nickname in the group. It also opens sub-screens for renaming, nickname, QR code,
 * report and adding or removing members. Results come back through onActivityResult keyed by
 * request code, and a broadcast with the finish-group-details action closes the screen.
 */
package com.ts.zlzs.ui.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.circle.GroupMemberAdapter;
import com.ts.zlzs.bean.contact.GroupInfo;
import com.ts.zlzs.constants.AppConstants;
import com.ts.zlzs.ui.ActivityNavigator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 群聊详情：群头像、群成员、群名、群二维码、我在本群的昵称、删除成员（群主）、投诉（从 group_info 取）
 */
public class CircleGroupDetailActivity extends BaseActivity {
    /**
     * Carries a "group" prefix; each replace("group", "") strips every occurrence, so "group123"
     * becomes "123". The stripped form goes to server calls and most sub-screens, while the
     * all-members screen and the rename broadcast get the full id.
     */
    private String groupId;
    private String groupPortrait;
    /**
     * Starts empty so the adapter has a list before the first reply; it is replaced, not filled,
     * when data arrives or a member result returns.
     */
    private List<GroupInfo.MemberItem> members = new ArrayList<>();
    private GroupMemberAdapter memberAdapter;
    /**
     * Null until group_info answers; handleTitleClick ignores most clicks while it is null.
     */
    private GroupInfo groupInfo;
    private TextView groupNameText, nickNameText;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_circle_group_detail_layout);
        setViews();
        // Registered before the load starts, so a finish broadcast is caught even while the
        // request is pending; it is removed in onDestroy.
        registerReceiver(finishReceiver, new IntentFilter("com.ixvivel.zlzs.intent_finish_group_details"));
        loadGroupInfo();
    }

    @Override
    protected void initVariable() {
        groupId = getIntent().getStringExtra("groupId");
        groupPortrait = getIntent().getStringExtra("groupPortrait");
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("群聊详情");
        titleRightIcon.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        ImageLoader.getInstance().displayImage(groupPortrait,
                (ImageView) findViewById(R.id.act_circle_group_detail_iv_portrait), application.imageDisplayOptions);
        // Created with false for the creator flag; showDataView passes the real value once the
        // creator is known.
        memberAdapter = new GroupMemberAdapter(this, members, application, false);
        ((GridView) findViewById(R.id.act_circle_group_detail_gv_members)).setAdapter(memberAdapter);
        memberAdapter.setDeleteListener(new GroupMemberAdapter.DeleteMemberListener() {
            @Override
            public void OnDeleteListener() {
                ActivityNavigator.toCircleRemoveMember(CircleGroupDetailActivity.this, groupId.replace("group", ""), members);
            }
        });
        memberAdapter.setAddListener(new GroupMemberAdapter.AddMemberListener() {
            @Override
            public void OnAddListener() {
                // Request code 4; on an OK result onActivityResult reloads the whole group info
                // instead of merging the picked contacts.
                startActivityForResult(new Intent(CircleGroupDetailActivity.this, CircleSelectContactsActivity.class)
                        .putExtra("groupid", groupId.replace("group", "")).putExtra("membersBeanList", (Serializable) members), 4);
            }
        });
        groupNameText = (TextView) findViewById(R.id.act_circle_group_detail_tv_group_name);
        nickNameText = (TextView) findViewById(R.id.act_circle_group_detail_tv_nickname);
        findViewById(R.id.act_circle_group_detail_tv_all_members).setOnClickListener(this);
        findViewById(R.id.act_circle_group_detail_ll_group_name).setOnClickListener(this);
        findViewById(R.id.act_circle_group_detail_tv_qrcode).setOnClickListener(this);
        findViewById(R.id.act_circle_group_detail_ll_nickname).setOnClickListener(this);
        findViewById(R.id.act_circle_group_detail_tv_report).setOnClickListener(this);
    }

    private void loadGroupInfo() {
        // Skips the call while requestFlags[0] is still set from an earlier request.
        if (!requestFlags[0]) {
            requestFlags[0] = true;
            showLoading();
            HttpParams params = new HttpParams();
            params.put("uid", application.userInfo.uid);
            params.put("groupid", groupId.replace("group", ""));
            params.put("simple", "0");
            HttpClient.post("https://api.app.example/zlzs/v9/circle/group_info", params, 0, this);
        }
    }

    @Override
    protected void showDataView(int id, String data) {
        super.showDataView(id, data);
        // A reply with no members list leaves the previous members, name and nickname untouched.
        groupInfo = JSONObject.parseObject(data, GroupInfo.class);
        if (groupInfo != null && groupInfo.getMembers() != null) {
            members = groupInfo.getMembers();
            // The second argument is true only when the current uid equals the group creator.
            memberAdapter.setDatas(members, application.userInfo.uid.equals(groupInfo.getCreator()));
            groupNameText.setText(groupInfo.getName());
            // If the user's uid appears more than once the last match wins; if it does not appear,
            // the nickname text keeps its previous value.
            for (GroupInfo.MemberItem member : members) {
                if (application.userInfo.uid.equals(member.getUid())) {
                    nickNameText.setText(member.getName());
                }
            }
        }
    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        // All-members opens even before info loads, with the full prefixed id and isCreat false.
        if (id == R.id.act_circle_group_detail_tv_all_members) {
            ActivityNavigator.toCircleGroupsMemberAll(this, groupId, members, false);
        } else if (groupInfo == null) {
            return;
        } else if (id == R.id.act_circle_group_detail_ll_group_name) {
            startActivityForResult(new Intent(this, CircleUpdateGroupNameActivity.class)
                    .putExtra("groupName", groupNameText.getText().toString()).putExtra("groupId", groupId.replace("group", "")), 1);
        } else if (id == R.id.act_circle_group_detail_ll_nickname) {
            startActivityForResult(new Intent(this, CircleUpdateNickNameInGroupActivity.class)
                    .putExtra("nickName", nickNameText.getText().toString()).putExtra("groupId", groupId.replace("group", "")), 2);
        } else if (id == R.id.act_circle_group_detail_tv_qrcode) {
            ActivityNavigator.toCircleGroupsQrCode(this, groupInfo.getQrcode_url(), groupPortrait, groupNameText.getText().toString());
        } else if (id == R.id.act_circle_group_detail_tv_report) {
            ActivityNavigator.toCircleReport(this, groupId.replace("group", ""));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 is the group name, 2 is the user's own nickname, 3 replaces the members
        // with the returned list, and 4 means members were added. Non-OK results are ignored.
        if (resultCode == RESULT_OK && requestCode == 1) {
            groupNameText.setText(data.getStringExtra("updateGroupName"));
            // Other screens get the new name keyed by the full prefixed id, not the stripped one.
            sendBroadcast(new Intent(AppConstants.updateGroupNameIntent).putExtra("com.ixvivel.zlzs.key_targetId_of_message", groupId)
                    .putExtra("com.ixvivel.zlzs.key_new_group_name", data.getStringExtra("updateGroupName")));
        } else if (resultCode == RESULT_OK && requestCode == 2) {
            nickNameText.setText(data.getStringExtra("updateName"));
        } else if (resultCode == RESULT_OK && requestCode == 3) {
            members = (List<GroupInfo.MemberItem>) data.getSerializableExtra("membersBeanList");
            // Passes true for the creator flag directly, without checking groupInfo.
            memberAdapter.setDatas(members, true);
        } else if (resultCode == RESULT_OK && requestCode == 4) {
            loadGroupInfo();
        }
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate before the base class tears the activity down.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
