/*
 * Shows every member of a group in a grid. The member list, group id and isCreat flag come from
 * intent extras, and isCreat defaults to false. The list goes to the adapter both in its
 * constructor and through setDatas, with a third argument of true.
 */
package com.ts.zlzs.ui.circle;

import android.view.View;
import android.widget.GridView;

import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.circle.GroupMemberEditAdapter;
import com.ts.zlzs.bean.contact.GroupInfo;

import java.util.List;

/**
 * 全部群成员
 */
public class CircleGroupAllMemberActivity extends BaseActivity {
    private String groupId;
    private List<GroupInfo.MemberItem> members;
    private boolean isCreat;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_circle_group_all_member_layout);
        setViews();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initVariable() {
        groupId = getIntent().getStringExtra("groupId");
        members = (List<GroupInfo.MemberItem>) getIntent().getSerializableExtra("membersBeen");
        isCreat = getIntent().getBooleanExtra("isCreat", false);
    }

    @Override
    protected void setTitleViews() {
        // With 12 members the title reads "全部群成员(12)"; with a missing list only the label is
        // shown.
        titleText.setText("全部群成员" + (members == null ? "" : "(" + members.size() + ")"));
        titleRightIcon.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        GroupMemberEditAdapter adapter = new GroupMemberEditAdapter(this, members, application, isCreat);
        adapter.setDatas(members, isCreat, true);
        ((GridView) findViewById(R.id.act_circle_group_all_member_gv)).setAdapter(adapter);
    }
}
