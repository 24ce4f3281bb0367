package com.ts.zlzs.ui.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.circle.GroupMemberAdapter;
import com.ts.zlzs.bean.contact.GroupInfo;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊详情：群头像和群成员（成员从 group_info 取）
 */
public class CircleGroupDetailActivity extends BaseActivity {
    private String groupId;
    private String groupPortrait;
    private List<GroupInfo.MemberItem> members = new ArrayList<>();
    private GroupMemberAdapter memberAdapter;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_circle_group_detail_layout);
        setViews();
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
        memberAdapter = new GroupMemberAdapter(this, members, application, false);
        ((GridView) findViewById(R.id.act_circle_group_detail_gv_members)).setAdapter(memberAdapter);
        findViewById(R.id.act_circle_group_detail_tv_all_members).setOnClickListener(this);
    }

    private void loadGroupInfo() {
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
        GroupInfo groupInfo = JSONObject.parseObject(data, GroupInfo.class);
        if (groupInfo != null && groupInfo.getMembers() != null) {
            members = groupInfo.getMembers();
            memberAdapter.setDatas(members, false);
        }
    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        if (id == R.id.act_circle_group_detail_tv_all_members) {
            ActivityNavigator.toCircleGroupsMemberAll(this, groupId, members, false);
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
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
