/*
 * Lists the signed-in user's notifications, ten per page, with pull-to-refresh and load-more.
 * loadNotices sets the page and posts a request tagged 0. Case 0 of showDataView parses the reply
 * into a MessageBundle, clears notices on page 1 and appends otherwise, and enables load-more only
 * after a full page. Only notices whose type is "4" react to a tap, opening a forum thread in the
 * in-app web view.
 */
package com.ts.zlzs.ui.personal.message;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.message.adapter.NotificationAdapter;
import com.ts.zlzs.bean.message.MessageBundle;
import com.ts.zlzs.bean.message.MessageEntry;
import com.ts.zlzs.views.StatusBarTintHelper;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

public class MyNotificationActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullableViewListener {

    private JKYRefreshListView listView;

    private TextView emptyView;

    private NotificationAdapter adapter;

    /**
     * Shared with the adapter built in setViews, so it is cleared and refilled in place.
     */
    private List<MessageEntry> notices;

    /**
     * Page last requested; a value of 1 means the next reply replaces the list.
     */
    private int page = 1;

    private MessageBundle response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_message_layout);
        setViews();
        loadNotices(1);
    }

    @Override
    protected void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarTintHelper statusBarTintHelper = new StatusBarTintHelper(this);
            statusBarTintHelper.setStatusBarTintEnabled(true);
        }
    }

    @Override
    protected void initVariable() {
        notices = new ArrayList<>();
    }

    @Override
    protected void setTitleViews() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        emptyView = (TextView) findViewById(R.id.view_defalut_empty_tv_no_data);
        listView = (JKYRefreshListView) findViewById(R.id.act_message_rls_message);
        listView.setOnItemClickListener(this);
        listView.setPullableViewListener(this);
        listView.setPullToRefreshEnable(true);
        listView.setPullLoadEnable(false);
        adapter = new NotificationAdapter(this, notices);
        listView.setAdapter(adapter);

    }

    /**
     * 加载通知
     *
     * @param action 1 首次加载，2 下拉刷新，其他为加载更多
     */
    private void loadNotices(int action) {
        // Skips the call while requestFlags[0] is set. The flag is set just before posting, so
        // overlapping refreshes and load-mores do not send two list requests.
        if (!requestFlags[0]) {
            HttpParams params = new HttpParams();
            params.put("uid", application.userInfo.uid);
            if (action == 1) {
                showLoading();
                page = 1;
            } else if (action == 2) {
                page = 1;
            } else {
                // Any action other than 1 or 2 advances the page, so the 3 passed by onLoadMore
                // moves from page 2 to page 3.
                page += 1;
            }
            params.put("page", page + "");
            params.put("limit", "10");
            requestFlags[0] = true;
            // Tag 0 routes the reply to case 0 of showDataView.
            HttpClient.post("https://app.clinic-forum.example/zlzs/v9/center/notice", params, 0, this);
        }
    }

    @Override
    protected void showDataView(int id, String data) {
        super.showDataView(id, data);
        switch (id) {
            case 0:
                listView.onFinishRefresh();
                listView.onFinishLoadMore();
                // Page 1 comes from a first load or a refresh, so existing rows are discarded
                // first.
                if (page == 1) {
                    notices.clear();
                }
                response = JSONObject.parseObject(data, MessageBundle.class);
                notices.addAll(response.getList());
                if (notices.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("暂无相关的通知");
                } else {
                    emptyView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    listView.setOnItemClickListener(this);
                    // Fewer than 10 items on this page, for example 4, means the last page was
                    // reached and load-more is disabled; a full page of 10 keeps it enabled.
                    if (response.getList().size() < 10) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                }

                break;
        }
    }

    @Override
    public void onRefresh() {
        // The refresh request goes out 2000 ms after the pull gesture.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadNotices(2);
            }
        },2000);
    }

    @Override
    public void onLoadMore() {
        loadNotices(3);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is not a notice; row n maps to notices[n - 1].
        if (position > 0) {
            // Type "4" notices carry a thread id in their extension, which is appended as the tid
            // query parameter of the thread URL; other types do nothing on tap.
            if (notices.get(position - 1).getType().equals("4")) {
                ActivityNavigator.toAPPWeb(this, "https://app.clinic-forum.example/zlzs/v9/forum/show?tid=" + notices.get(position - 1).getExtension().getTid(), "");
            }
        }
    }
}
