/*
 * Lists the current user's forum replies in a pull-to-refresh list and opens a tapped reply's
 * thread in the in-app web view. onCreate builds the list and calls loadMyPosts(1); a pull calls
 * it with 2 after a delay, and reaching the end calls it with 3. Each request posts with request
 * code 0, and showDataView handles that code. It clears the list when page is 1, appends the
 * parsed rows, and turns load-more on or off by the batch size. requestFlags[0] keeps a second
 * request from starting while one is marked in flight.
 */
package com.ts.zlzs.ui.personal;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.forum.ThreadPost;
import com.ts.zlzs.forum.adapter.CommentAdapter;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的回复页面
 * 
 */
public class MyReplyActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullableViewListener {

    private TextView emptyView;
    private JKYRefreshListView listView;

    private CommentAdapter replyAdapter;
    /**
     * Shared with replyAdapter from setViews, so it is only cleared and appended to, never
     * replaced; initVariable must run before setViews creates the adapter.
     */
    private List<ThreadPost> replyList;// 我的回复
    private List<ThreadPost> newReplies;
    /**
     * 1-based page number sent with each request; showDataView also reads it to decide whether to
     * replace or append.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_message_layout);
        setViews();
        loadMyPosts(1);
    }

    @Override
    protected void initVariable() {
        this.replyList = new ArrayList<ThreadPost>();
        this.newReplies = new ArrayList<ThreadPost>();
    }

    @Override
    protected void setTitleViews() {
        titleRightText.setVisibility(View.GONE);
        titleText.setText("我的回复");
    }

    @Override
    protected void setViews() {
        emptyView = (TextView) findViewById(R.id.view_defalut_empty_tv_no_data);

        listView = (JKYRefreshListView) findViewById(R.id.act_message_rls_message);
        listView.setOnItemClickListener(this);
        listView.setPullableViewListener(this);
        listView.setPullToRefreshEnable(true);// 可下拉刷新
        listView.setPullLoadEnable(false);// 不可上拉加载
        // 设置适配器
        replyAdapter = new CommentAdapter(this, replyList, application);
        listView.setAdapter(replyAdapter);
    }

    /**
     * 加载我的回复
     * 
     * @param requestType 1 初次加载，2 下拉刷新，其他为加载更多
     */
    private void loadMyPosts(int requestType) {
        if (!requestFlags[0]) {
            HttpParams params = new HttpParams();
            params.put("uid", application.userInfo.uid);
            // Type 1 shows the loading view, types 1 and 2 restart at page 1, and any other type
            // asks for the next page, e.g. page 2 becomes 3.
            if (requestType == 1) {
                showLoading();
                page = 1;
            } else if (requestType == 2) {
                page = 1;
            } else {
                page++;
            }
            params.put("page", page + "");
            params.put("limit", "10");
            // The flag is set before posting so a refresh or load-more arriving meanwhile is
            // ignored.
            requestFlags[0] = true;
            HttpClient.post("https://api.example/zlzs/v9/forum/mine_post", params, 0, this);
        }
    }

    @Override
    protected void showDataView(int requestCode, String result) {
        super.showDataView(requestCode, result);
        switch (requestCode) {
            case 0: {
                // 我的回复
                listView.onFinishRefresh();
                listView.onFinishLoadMore();
                if (page == 1) {
                    replyList.clear();
                }
                newReplies = JSONArray.parseArray(result, ThreadPost.class);
                replyList.addAll(newReplies);
                if (replyList.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("暂无相关的数据");
                } else {
                    emptyView.setVisibility(View.GONE);
                    replyAdapter.notifyDataSetChanged();
                    listView.setOnItemClickListener(this);
                    // A batch shorter than the limit of 10 means no further page: 7 rows disables
                    // load-more, while exactly 10 keeps it on.
                    if (newReplies.size() < 10) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // The reload starts 2000 ms after the pull, on this thread's handler.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                loadMyPosts(2);
            }
        }, 2000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is skipped and position p opens replyList entry p-1, so list positions run
        // one ahead of the data.
        if (position > 0) {
            String url = "https://api.example/zlzs/v9/forum/show?tid=" + replyList.get(position - 1).getThreadid();
            ActivityNavigator.toAPPWeb(MyReplyActivity.this, url, "");
        }
    }

    @Override
    public void onLoadMore() {
        loadMyPosts(3);
    }

}
