/*
 * Paged list of suggested doctors for one category, taken from the "type" intent extra. It fetches
 * 20 entries per page from the find endpoint and lets the user add a person as a friend or open
 * their profile. Pull-to-refresh resets to page 1 and load-more moves to the next page, each after
 * a 2-second delay. Success appends to friends, or replaces it on page 1. Network and server
 * errors undo the page increment. For the "search" type, the title bar is hidden and no initial
 * load runs.
 */
package com.ts.zlzs.ui.circle;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.circle.AddFriendAdapter;
import com.ts.zlzs.data.UserInfo2;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 添加好友列表界面
 */
public class CircleAddFriendListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, PullableViewListener {

    private String friendType;
    private String keyword;
    private JKYRefreshListView listView;
    private AddFriendAdapter adapter;
    /**
     * A 1-based page counter. It is incremented before a load-more request and rolled back if that
     * request fails.
     */
    private int page = 1;
    private List<UserInfo2> friends = new ArrayList<>();
    /**
     * Holds only the latest page. Its size tells whether more pages exist.
     */
    private List<UserInfo2> fetchedFriends = new ArrayList<>();
    private LinearLayout emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_circle_add_friend_list_layout);
        setViews();
        // For the "search" type the list starts empty and nothing is fetched here.
        if (!"search".equals(friendType)) {
            loadFriends(friendType, keyword, true);
        }
    }

    AddFriendAdapter.AddClickListener addListener = new AddFriendAdapter.AddClickListener() {
        @Override
        public void addOnClick(int position, View view) {
            // Sends the current user's name along to the verification screen with the target uid.
            ActivityNavigator.toCircleFriendVerification(CircleAddFriendListActivity.this, friends.get(position).getUid(), application.userInfo.username);
        }
    };

    @Override
    protected void initVariable() {
        // This is read before the title and the first load, so both depend on the extra being
        // present.
        friendType = getIntent().getStringExtra("type");
        adapter = new AddFriendAdapter(this,friends,application, addListener);
    }

    @Override
    protected void setTitleViews() {
        if ("bbs".equals(friendType)) {
            titleText.setText("论坛好友");
        } else if ("hospital".equals(friendType)) {
            titleText.setText("同医院医生");
        } else if ("localdept".equals(friendType)) {
            titleText.setText("同市区同科室医生");
        } else if ("school".equals(friendType)) {
            titleText.setText("医校好友");
        } else {
            // Any type other than the four known ones, such as "search", hides the whole title
            // bar.
            titleLayout.setVisibility(View.GONE);
        }
        titleRightIcon.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        listView = (JKYRefreshListView) findViewById(R.id.act_circle_add_friend_list);
        emptyView = (LinearLayout) findViewById(R.id.tv_empty);
        listView.setPullToRefreshEnable(true);
        listView.setPullableViewListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void loadFriends(String type, String keyword, boolean showDialog) {
        // requestFlags[0] keeps a second page request from starting while it is set, so a refresh
        // that fires during a load is dropped.
        if (!requestFlags[0]) {
            requestFlags[0] = true;
            if (showDialog) {
                showLoading();
            }
            HttpParams params = new HttpParams();
            params.put("uid", application.userInfo.uid);
            params.put("type", type);
            // The "word" filter is sent only when keyword is non-empty; otherwise the request is
            // filtered by type alone.
            if (!TextUtils.isEmpty(keyword)){
                params.put("word", keyword);
            }
            // Page and limit go as strings. The limit of 20 must match the size check in
            // showFriends.
            params.put("page", "" + page);
            params.put("limit", "20");
            HttpClient.post("https://api.example/v9/circle/find", params, 0,
                    this);
        }
    }

    private void showFriends(String json) {
        Logger.d("json"+ json);
        fetchedFriends = JSONArray.parseArray(json, UserInfo2.class);
        // A page-1 response clears old rows, so a refresh replaces the list instead of adding to
        // it.
        if (page == 1) {
            friends.clear();
        }
        friends.addAll(fetchedFriends);

        // A short page means the end of the results. For example, 45 results arrive as 20, 20 and
        // 5, and the 5 turns off load-more.
        if (fetchedFriends.size() < 20) {//加载全部
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }

        // The empty view follows the whole list, not the latest page.
        if (friends.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.setDatas(friends);
    }

    @Override
    protected void showDataView(int tag, String json) {
        super.showDataView(tag, json);
        switch (tag) {
            case 0:
                // Both spinners are stopped because this one tag serves refresh and load-more
                // alike.
                listView.onFinishRefresh();
                listView.onFinishLoadMore();
                showFriends(json);
                break;
        }
    }

    @Override
    protected void showNetworkToast(okhttp3.Response error, int tag) {
        super.showNetworkToast(error, tag);
        switch (tag) {
            case 0:
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again. Page 1 is never taken below 1.
                if (page != 1) {
                    page--;
                }
                listView.onFinishLoadMore();
                listView.onFinishRefresh();
                break;
        }
    }

    @Override
    protected void showErrorMessage(int tag, String message) {
        super.showErrorMessage(tag, message);
        switch (tag) {
            case 0:
                // Same rollback as for network failures, applied when the server reports an error.
                if (page != 1) {
                    page--;
                }
                listView.onFinishLoadMore();
                listView.onFinishRefresh();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The page is reset at once, but the rows are cleared only when the page-1 response
        // arrives.
        page = 1;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadFriends(friendType, keyword, false);
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request is sent, and the error handlers rely on this
        // when they roll it back.
        page++;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadFriends(friendType, keyword, false);
            }
        }, 2000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 0 is the list's header, so position n opens friends[n-1].
        if (position !=0) {
            ActivityNavigator.toCircleGroupsMemberHome(this, friends.get(position-1).getUid());
        }
    }

}
