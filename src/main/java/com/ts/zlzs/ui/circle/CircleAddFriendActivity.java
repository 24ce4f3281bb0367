/*
 * Friend-request screen. It loads incoming requests into a swipeable list, accepts pending ones
 * and deletes requests through one endpoint, which switches on the "op" value. Each action is sent
 * with its own tag: 0 loads, 1 accepts and 2 deletes. showDataView then updates the shared friends
 * list on that tag, using selectedIndex to find the row that was acted on. A header row above the
 * list opens the search screen and four category lists. Opening the screen also clears the unread
 * mark on the system new-friend conversation.
 */
package com.ts.zlzs.ui.circle;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.DensityUtil;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.views.swipemenulistview.SwipeMenu;
import com.ixvivel.libs.views.swipemenulistview.SwipeMenuCreator;
import com.ixvivel.libs.views.swipemenulistview.SwipeMenuItem;
import com.ixvivel.libs.views.swipemenulistview.SwipeMenuListView;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.circle.FriendRequestAdapter;
import com.ts.zlzs.bean.contact.StatusMessage;
import com.ts.zlzs.ui.ActivityNavigator;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 添加好友界面
 */
public class CircleAddFriendActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private SwipeMenuListView listView;
    private FriendRequestAdapter adapter;
    /**
     * Starts empty and is replaced by the parsed list when the response for tag 0 arrives. The
     * adapter, the accept listener and the swipe menu all read rows from this field.
     */
    private List<StatusMessage> friends = new ArrayList<>();
    private View headerLine;
    /**
     * The row chosen for the latest accept or delete. The success handler reads it afterwards, so
     * it must still point at that row when the reply arrives.
     */
    private int selectedIndex = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_circle_add_friend_layout);
        setViews();
        loadFriendRequests();
        // Clears the unread count of the system "system_new_friend" conversation, since opening
        // this screen counts as seeing the new requests.
        RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.SYSTEM,"system_new_friend",null);
    }


    FriendRequestAdapter.AcceptClickListener itemListener = new FriendRequestAdapter.AcceptClickListener() {
        @Override
        public void acceptOnClick(int position, View view) {
            // Only rows still marked "pending" can be accepted; taps on other rows do nothing.
            if ("pending".equals(friends.get(position).getStatus())) {
                selectedIndex = position;
                acceptFriend(friends.get(position).getUid());
            }
        }
    };

    @Override
    protected void initVariable() {
        // The adapter is built here around the friends list, and this list is replaced later in
        // showFriendList.
        adapter = new FriendRequestAdapter(this, friends, application, itemListener);
    }

    @Override
    protected void setTitleViews() {
        titleRightIcon.setVisibility(View.GONE);
        titleText.setText("添加医友");
    }

    @Override
    protected void setViews() {
        listView = (SwipeMenuListView) findViewById(R.id.act_circle_add_friend_list);
        listView.setPullLoadEnable(false);
        listView.setPullToRefreshEnable(false);
        listView.setOnItemClickListener(this);
        View view = LayoutInflater.from(this).inflate(R.layout.view_circle_add_friend_top_layout, null);
        // This divider stays hidden until showFriendList finds at least one request.
        headerLine = view.findViewById(R.id.circle_add_view_line);
        // The header clicks go to this activity, and handleTitleClick sorts them by view id.
        view.findViewById(R.id.view_circle_add_friend_top_search).setOnClickListener(this);
        view.findViewById(R.id.view_circle_forum_friend).setOnClickListener(this);
        view.findViewById(R.id.view_circle_hospital_friend).setOnClickListener(this);
        view.findViewById(R.id.view_circle_departments_friend).setOnClickListener(this);
        view.findViewById(R.id.view_circle_school_friend).setOnClickListener(this);
        // The header takes list position 0, which onItemClick allows for when it maps a position
        // to a row.
        listView.addHeaderView(view);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(DensityUtil.dip2px(CircleAddFriendActivity.this, 90));
                // Each row gets exactly one swipe button, so it has index 0 in onMenuItemClick.
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }

        };

        listView.setMenuCreator(creator);
// listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // delete
                        selectedIndex = position;
                        // The position is used directly as an index into friends.
                        deleteFriend(friends.get(position).getUid());
                        break;
                }
                return false;
            }
        });
        listView.setAdapter(adapter);

    }

    @Override
    protected void handleTitleClick(int v) {
        super.handleTitleClick(v);
        // Each category button opens the same list screen with a type string ("bbs", "hospital",
        // "localdept" or "school"), and the list screen sets its title from that string.
        if (v == R.id.view_circle_forum_friend) { //论坛好友
            ActivityNavigator.toCircleAddFriendList(this, "bbs");
        } else if (v == R.id.view_circle_hospital_friend) {//同医院好友
            ActivityNavigator.toCircleAddFriendList(this, "hospital");
        } else if (v == R.id.view_circle_departments_friend) {//同城医生
            ActivityNavigator.toCircleAddFriendList(this, "localdept");
        } else if (v == R.id.view_circle_school_friend) {//医校好友
            ActivityNavigator.toCircleAddFriendList(this, "school");
        } else if (v == R.id.view_circle_add_friend_top_search) {
            ActivityNavigator.toCircleSearchFriendList(this);
        }
    }

    /**
     * 获取好友申请列表
     */
    private void loadFriendRequests() {
        // requestFlags[0] blocks a second list request while it is set. Tag 0 here matches case 0
        // in showDataView.
        if (!requestFlags[0]) {
            requestFlags[0] = true;
            showLoading();
            HttpParams params = new HttpParams();
            params.put("op", "list");
            params.put("uid", application.userInfo.uid);
            HttpClient.post("https://api.example/v9/circle/greeting", params,
                    0, this);
        }
    }

    /**
     * 接受好友
     */
    private void acceptFriend(String fid) {
        // Same guard with slot 1. Tag 1 sends success to the accept branch.
        if (!requestFlags[1]) {
            requestFlags[1] = true;
            showLoading();
            HttpParams params = new HttpParams();
            params.put("op", "accept");
            params.put("uid", application.userInfo.uid);
            params.put("fid", fid);
            HttpClient.post("https://api.example/v9/circle/greeting", params,
                    1, this);
        }
    }

    /**
     * 删除好友
     */
    private void deleteFriend(String fid) {
        // Same guard with slot 2. Tag 2 sends success to the delete branch.
        if (!requestFlags[2]) {
            requestFlags[2] = true;
            showLoading();
            HttpParams params = new HttpParams();
            params.put("op", "delete");
            params.put("uid", application.userInfo.uid);
            params.put("fid", fid);
            HttpClient.post("https://api.example/v9/circle/greeting", params,
                    2, this);
        }
    }

    /**
     * 显示好友申请列表
     */
    private void showFriendList(String json) {
        Logger.d(json);
        // This assigns a new list object, so setDatas must hand the new object to the adapter.
        friends = JSONArray.parseArray(json, StatusMessage.class);
        adapter.setDatas(friends);
        // The divider is only ever made visible here; an empty result leaves it as it was.
        if (friends.size() != 0) {
            headerLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void showDataView(int tag, String json) {
        super.showDataView(tag, json);
        switch (tag) {
            case 0: //好友列表
                showFriendList(json);
                break;
            case 1: //接受
                // Updates the row in place instead of reloading the list, so the row no longer
                // counts as pending.
                friends.get(selectedIndex).setStatus("accepted");
                adapter.setDatas(friends);
                // Refreshes the chat SDK's cache of this user's name and avatar under an id built
                // as "iiyi" followed by the uid, so chat screens show the new friend.
                RongIM.getInstance().refreshUserInfoCache(new UserInfo("iiyi"+friends.get(selectedIndex).getUid(),friends.get(selectedIndex).getUsername(), Uri.parse(friends.get(selectedIndex).getAvatar())));
                break;
            case 2:  //删除
                // Removes the row at selectedIndex, the index saved when delete was swiped.
                friends.remove(selectedIndex);
                adapter.setDatas(friends);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions are offset by two. For example, position 2 opens friends[0], and positions 0
        // and 1 open nothing.
        if (position-2 >= 0) {
            //好友角色
            ActivityNavigator.toCircleGroupsMemberHome(this,friends.get(position-2).getUid());
        }
    }

}
