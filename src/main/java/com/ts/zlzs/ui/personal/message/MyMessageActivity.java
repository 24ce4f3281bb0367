/*
 * Shows the signed-in user's private message conversations as a paged list, ten per page, with
 * pull-to-refresh and load-more. onCreate builds the views and calls loadMessages(1). loadMessages
 * picks the page and posts a request tagged 0, and case 0 of showDataView parses the reply,
 * replaces or appends rows, and switches load-more on or off. The messages list is shared with the
 * adapter, so it is changed in place and never reassigned. Tapping a row opens
 * PrivateMsgDetailActivity, and coming back from it reloads the first page.
 */
package com.ts.zlzs.ui.personal.message;

import android.content.Intent;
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
import com.ts.zlzs.ui.message.adapter.MyMessageAdapter;
import com.ts.zlzs.bean.message.MessageGroup;
import com.ts.zlzs.bean.message.MessageItem;
import com.ts.zlzs.views.StatusBarTintHelper;

import java.util.ArrayList;
import java.util.List;

public class MyMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullableViewListener {

    private JKYRefreshListView listView;

    private TextView emptyView;

    private MyMessageAdapter adapter;

    /**
     * This is the same list instance the adapter was built with in setViews; showDataView clears
     * and appends to it rather than replacing it.
     */
    private List<MessageItem> messages;

    /**
     * Page last requested, starting at 1; showDataView treats page 1 as a fresh list.
     */
    private int page = 1;

    /**
     * Last parsed reply, kept so its item count can decide whether load-more stays enabled.
     */
    private MessageGroup response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_message_layout);
        setViews();
        loadMessages(1);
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
        messages = new ArrayList<>();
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
        // Load-more stays off until a reply returns a full page.
        listView.setPullLoadEnable(false);
        adapter = new MyMessageAdapter(this, messages,application);
        listView.setAdapter(adapter);

    }

    /**
     * 加载消息
     *
     * @param action 1 首次加载，2 下拉刷新，其他为加载更多
     */
    private void loadMessages(int action) {
        // requestFlags[0] is set just before posting, so a call made while that flag is set does
        // nothing and a second list request cannot start on top of one still marked as running.
        if (!requestFlags[0]) {
            HttpParams params = new HttpParams();
            params.put("uid", application.userInfo.uid);
            if (action == 1) {
                showLoading();
                page = 1;
            } else if (action == 2) {
                page = 1;
            } else {
                // Load-more moves to the next page: after the first load and two load-mores, page
                // has gone 1, 2, 3. A refresh or first load sets it back to 1.
                page += 1;
            }
            params.put("page", page + "");
            params.put("limit", "10");
            requestFlags[0] = true;
            // Request id 0 is the id that case 0 of showDataView handles.
            HttpClient.post("https://app.clinic-forum.example/zlzs/v9/center/pms_list", params, 0, this);
        }
    }

    @Override
    protected void showDataView(int id, String data) {
        super.showDataView(id, data);
        switch (id) {
            case 0:
                // Both pull indicators are ended, whichever action started the request.
                listView.onFinishRefresh();
                listView.onFinishLoadMore();
                // Page 1 means a first load or a refresh, so old rows are dropped before the new
                // ones are added; later pages append.
                if (page == 1) {
                    messages.clear();
                }
                response = JSONObject.parseObject(data, MessageGroup.class);
                messages.addAll(response.getData());
                if (messages.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("暂无相关的消息");
                } else {
                    emptyView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    listView.setOnItemClickListener(this);
                    // A short page means there are no more pages. With limit 10, a reply of 7
                    // items turns load-more off, while exactly 10 leaves it on even if the next
                    // page turns out empty.
                    if (response.getData().size() < 10) {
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
        // The refresh request is posted 2000 ms after the pull, on a Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMessages(2);
            }
        },2000);
    }

    @Override
    public void onLoadMore() {
        loadMessages(3);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is not a message row; row n of the list maps to messages[n - 1].
        if (position > 0) {
            Intent intent = new Intent(this, PrivateMsgDetailActivity.class);
            intent.putExtra("fid", messages.get(position - 1).getUid());
            intent.putExtra("name", messages.get(position - 1).getUsername());
            // Request code 0; onActivityResult reloads regardless of the request or result code.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every return from an activity started here reloads page 1 with the loading indicator,
        // which picks up replies sent in the detail screen.
        loadMessages(1);
    }
}
