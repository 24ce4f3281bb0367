/*
 * Lets the user pick group members to remove, posts their uids, then returns the updated member
 * list to the caller. The list arrives in the "membersBeanList" extra, and the current user's own
 * entry is taken out so it can't be picked. That entry is put back at index 0 of the list sent
 * back as the result. Selection is kept in three places that must agree: each MemberItem's check
 * flag, selectedMembers and the horizontal avatar strip, with the adapter's check status mirroring
 * the flags. While search text is present, the adapter shows filteredMembers, and filteredIndexes
 * maps each visible row back to its position in members.
 */
package com.ts.zlzs.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.views.ClearEditText;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.circle.RemoveMemberAdapter;
import com.ts.zlzs.bean.contact.GroupInfo.MemberItem;
import com.ts.zlzs.views.DialogHelper;
import com.ts.zlzs.views.horizontalview.HorizontalMenuView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CircleRemoveMemberActivity extends BaseActivity implements AdapterView.OnItemClickListener, RemoveMemberAdapter.OnItemCheckedChangeListener, HorizontalMenuView.OnHorizontalItemClickListener {

    private ListView memberListView;

    private HorizontalMenuView horizontalMenu;
    private HorizontalScrollView menuScrollView;
    private LinearLayout menuLayout;

    private RemoveMemberAdapter memberAdapter;

    /**
     * Full member list minus the current user; the avatar strip refers to members by their index
     * in this list.
     */
    private List<MemberItem> members = new ArrayList<MemberItem>();
    /**
     * Members picked for removal, in the order they were checked.
     */
    private List<MemberItem> selectedMembers = new ArrayList<MemberItem>();
    private List<MemberItem> filteredMembers = new ArrayList<MemberItem>();
    /**
     * filteredIndexes.get(i) is the index in members of filteredMembers.get(i); the callbacks read
     * an empty list as "no filter active".
     */
    private List<Integer> filteredIndexes = new ArrayList<Integer>();

    private ClearEditText searchEditText;

    /**
     * The current user's entry, held aside while editing and restored in the result.
     */
    private MemberItem selfMember;

    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_circle_remove_member_layout);
        setViews();
    }

    @Override
    protected void initVariable() {
        members = (List<MemberItem>) getIntent().getSerializableExtra("membersBeanList");
        groupId = getIntent().getStringExtra("groupid");
        // An empty list shows an error toast and finishes, but still builds the adapter because
        // setViews attaches it.
        if (members.size() == 0) {
            showShortToast("数据出错，请稍后重试");
            memberAdapter = new RemoveMemberAdapter(this, members, application);
            finish();
        } else {
            // Scans the whole list; if several entries match the user's uid, the last one wins.
            for (int i = 0; i < members.size(); i++) {
                if (application.userInfo.getUid().equals(members.get(i).getUid())) {
                    selfMember = members.get(i);
                }
            }
            // If no entry matches, selfMember stays null and remove changes nothing.
            members.remove(selfMember);
            memberAdapter = new RemoveMemberAdapter(this, members, application);
        }
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("删除成员");
        // Stays empty until something is selected, then shows the delete count.
        titleRightText.setText("");
        titleRightText.setVisibility(View.VISIBLE);
        titleLeftIcon.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        memberListView = (ListView) findViewById(R.id.act_circle_remove_member_lv);
        memberListView.setAdapter(memberAdapter);
        memberListView.setOnItemClickListener(this);
        memberAdapter.setOnItemCheckedChangeListener(this);
        menuScrollView = (HorizontalScrollView) findViewById(R.id.horizonMenu);
        menuLayout = (LinearLayout) findViewById(R.id.linearLayoutMenu);
        searchEditText = (ClearEditText) findViewById(R.id.act_circle_remove_member_et_search);
        horizontalMenu = new HorizontalMenuView(this, application);
        horizontalMenu.init(menuScrollView, menuLayout);
        horizontalMenu.setOnHorizontalItemClickListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is a plain substring match on the trimmed text, so "Li" keeps "Li Wei"
                // and records its index. An empty field shows the full list again, and
                // filteredIndexes was already cleared in beforeTextChanged, so it is rebuilt on
                // every edit.
                if (s.length() > 0) {
                    String keywords = searchEditText.getText().toString().trim();
                    filteredMembers.clear();
                    for (int i = 0; i < members.size(); i++) {
                        if (members.get(i).getName().contains(keywords)) {
                            filteredMembers.add(members.get(i));
                            filteredIndexes.add(i);
                        }
                        memberAdapter.setDatas(filteredMembers);
                    }

                } else {
                    memberAdapter.setDatas(members);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Clearing before each edit keeps indexes from the previous query out of the new
                // mapping.
                filteredIndexes.clear();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        switch (id) {
            case R.id.title_tv_right:
                // With nothing selected the title tap does nothing.
                if (selectedMembers.size() == 0) {
                    break;
                }
                // The two branches differ only in the prompt: one member is named alone, while for
                // several only the first is named with "and others".
                if (selectedMembers.size() == 1) {
                    DialogHelper.showDialog(this, "确定要删除群成员“" + selectedMembers.get(0).getName() + "”成员",
                            "确定", "取消", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (v.getId() == R.id.dialog_prompt_btn_cancel) {// 取消
                                        DialogHelper.cancelDialog();
                                    } else if (v.getId() == R.id.dialog_prompt_btn_ok) {// 确定
                                        List<String> uids = new ArrayList<String>();
                                        for (int i = 0; i < selectedMembers.size(); i++) {
                                            uids.add(selectedMembers.get(i).getUid());
                                        }
                                        // The selected uids go to the server as one
                                        // comma-separated string.
                                        deleteMembers(joinUids(uids));
                                    }

                                }
                            });
                } else {
                    DialogHelper.showDialog(this, "确定要删除群成员“" + selectedMembers.get(0).getName() + "”等成员", "确定", "取消",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (v.getId() == R.id.dialog_prompt_btn_cancel) {// 取消
                                        DialogHelper.cancelDialog();
                                    } else if (v.getId() == R.id.dialog_prompt_btn_ok) {// 确定
                                        List<String> uids = new ArrayList<String>();
                                        for (int i = 0; i < selectedMembers.size(); i++) {
                                            uids.add(selectedMembers.get(i).getUid());
                                        }
                                        deleteMembers(joinUids(uids));
                                    }
                                }
                            });

                }
                break;
        }
    }

    private void deleteMembers(String joinUids) {
        // Posts only while requestFlags[0] is clear; request code 0 brings the answer to case 0 of
        // showDataView.
        if (!requestFlags[0]) {
            showLoading();
            HttpParams params = new HttpParams();
            params.put("uid", application.userInfo.uid, new boolean[0]);
            params.put("groupid", groupId, new boolean[0]);
            params.put("members", joinUids, new boolean[0]);
            HttpClient.post("https://server.example/zlzs/v9/circle/group_member_delete", params, 0,
                    this);

        }
    }

    @Override
    protected void showDataView(int what, String result) {
        super.showDataView(what, result);
        switch (what) {
            case 0:
                showShortToast("踢除成功");
                // Removes the deleted members by object, then puts selfMember back at the front,
                // so the result is the user followed by the remaining members.
                for (int i = 0; i < selectedMembers.size(); i++) {
                    members.remove(selectedMembers.get(i));
                }
                members.add(0, this.selfMember);
                Intent intent = new Intent();
                // Returned under the same key it arrived with, so the caller can read it the same
                // way.
                intent.putExtra("membersBeanList", (Serializable) members);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onHorizontalItemClick(int pos, int positionOfSourceData) {
        horizontalMenu.removeImgWithPositionOfSelf(pos);
        selectedMembers.remove(members.get(positionOfSourceData));
        if (filteredIndexes.size() != 0) {
            members.get(positionOfSourceData).setCheck(false);
            for (int i = 0; i < filteredMembers.size(); i++) {
                if (members.get(positionOfSourceData).equals(filteredMembers.get(i))) {
                    memberAdapter.updateCheckStatus(i, false);
                    break;
                }
            }
        } else {
            members.get(positionOfSourceData).setCheck(false);
            memberAdapter.updateCheckStatus(positionOfSourceData, false);
        }
        // The title shows the count in parentheses, so two selections give "删除(2)". The search
        // icon stays hidden while anything is selected.
        if (selectedMembers.size() != 0) {
            titleRightText.setText("删除(" + selectedMembers.size() + ")");
            findViewById(R.id.act_circle_remove_member_iv_search).setVisibility(View.GONE);
        } else {
            titleRightText.setText("");
            findViewById(R.id.act_circle_remove_member_iv_search).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null for a null list and "" for an empty one. Otherwise the items are joined with
     * commas and no trailing comma, so ["7","9"] gives "7,9"; f is false only before the first
     * item.
     */
    private String joinUids(List<String> uids) {
        if (uids == null)
            return null;
        else {
            StringBuilder sb = new StringBuilder();
            boolean f = false;
            for (String string : uids) {
                if (f)
                    sb.append(",");
                else
                    f = true;
                sb.append(string);
            }
            return sb.toString();
        }
    }

    @Override
    public void OnItemCheckedChange(CompoundButton buttonView, int position, boolean isChecked) {
        // Converts a filtered row position into its index in members.
        if (filteredIndexes.size() != 0) {
            position = filteredIndexes.get(position);
        }
        members.get(position).setCheck(isChecked);
        // Acts only when the strip's count differs from the number of checked flags. A callback
        // that leaves the checked count unchanged therefore adds nothing to or removes nothing
        // from the strip and selectedMembers.
        if (horizontalMenu.getListCount() != countCheckedMembers()) {
            if (!isChecked) {
                selectedMembers.remove(members.get(position));
                horizontalMenu.removeImgWithPositionOfSourceData(position);
            } else {
                selectedMembers.add(members.get(position));
                // The strip is given the source index, which is what
                // removeImgWithPositionOfSourceData later removes by.
                horizontalMenu.addImg(position, members.get(position).getAvatar());
            }
            if (selectedMembers.size() != 0) {
                titleRightText.setText("删除(" + selectedMembers.size() + ")");
                findViewById(R.id.act_circle_remove_member_iv_search).setVisibility(View.GONE);
            } else {
                titleRightText.setText("");
                findViewById(R.id.act_circle_remove_member_iv_search).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int sourcePosition;
        // Same row-to-source translation as in OnItemCheckedChange: the adapter is addressed by
        // row position and members by source position.
        if (filteredIndexes.size() == 0) {
            sourcePosition = position;
        } else {
            sourcePosition = filteredIndexes.get(position);
        }
        if (members != null && !members.isEmpty()) {
            if (memberAdapter.isItemCheck(position)) {
                memberAdapter.updateCheckStatus(position, false);
                members.get(sourcePosition).setCheck(false);
            } else {
                memberAdapter.updateCheckStatus(position, true);
                members.get(sourcePosition).setCheck(true);
            }
        }
    }

    /**
     * Counts check flags across all members, not only the rows currently shown by a filter.
     */
    private int countCheckedMembers() {
        int checkedSize = 0;
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).isCheck()) {
                checkedSize++;
            }
        }
        return checkedSize;
    }

}
