/*
 * Pages through the threads the current user started, showing them in a pull-to-refresh list and
 * opening a tapped thread in the in-app web view by its tid. Loading starts in onCreate with
 * loadMyThemes(1); pulling down reloads with type 2 after 2000 ms, and the load-more gesture
 * requests type 3. Responses arrive in showDataView under request code 0. There page 1 replaces
 * themeList, later pages are appended, and the size of the new batch decides whether another page
 * can be loaded. requestFlags[0] keeps requests from overlapping.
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
import com.ts.zlzs.forum.ThreadInfo;
import com.ts.zlzs.forum.adapter.ThemeAdapter;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的主题页面
 */
public class MyThemesActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullableViewListener {

    private TextView emptyView;
    private JKYRefreshListView listView;

    private ThemeAdapter themeAdapter;
    /**
     * Same list object the adapter is built with in setViews, so results are cleared and added in
     * place rather than assigned anew.
     */
    private List<ThreadInfo> themeList;// 我的主题
    private List<ThreadInfo> newThemes;
    /**
     * Current page; loadMyThemes sets or bumps it before the request, and showDataView checks it
     * for page 1.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_message_layout);
        setViews();
        loadMyThemes(1);
    }

    @Override
    protected void initVariable() {
        this.themeList = new ArrayList<ThreadInfo>();
        this.newThemes = new ArrayList<ThreadInfo>();
    }

    @Override
    protected void setTitleViews() {
        titleRightText.setVisibility(View.GONE);
        titleText.setText("我的主题");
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
        themeAdapter = new ThemeAdapter(this, themeList, application);
        listView.setAdapter(themeAdapter);
    }

    /**
     * 加载我的主题
     * 
     * @param requestType 1 初次加载，2 下拉刷新，其他为加载更多
     */
    private void loadMyThemes(int requestType) {
        if (!requestFlags[0]) {
            HttpParams params = new HttpParams();
            params.put("uid", application.userInfo.uid);
            // Initial load adds the loading view; initial load and refresh both reset to page 1,
            // while load-more increments, so three load-mores after the first page request page 4.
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
            // Marked busy before the post; while set, further calls do nothing.
            requestFlags[0] = true;
            HttpClient.post("https://api.example/zlzs/v9/forum/mine_thread", params, 0, this);
        }
    }

    @Override
    protected void showDataView(int requestCode, String result) {
        super.showDataView(requestCode, result);
        switch (requestCode) {
            case 0: {
                // 我的主题
                listView.onFinishRefresh();
                listView.onFinishLoadMore();
                // Clearing on page 1 lets a refresh replace stale rows instead of stacking the new
                // first page under them.
                if (page == 1) {
                    themeList.clear();
                }
                newThemes = JSONArray.parseArray(result, ThreadInfo.class);
                themeList.addAll(newThemes);
                if (themeList.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("暂无相关的数据");
                } else {
                    emptyView.setVisibility(View.GONE);
                    themeAdapter.notifyDataSetChanged();
                    listView.setOnItemClickListener(this);
                    // Ten rows is the requested limit, so a full batch of 10 enables load-more and
                    // anything fewer, such as 4, disables it.
                    if (newThemes.size() < 10) {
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
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                loadMyThemes(2);
            }
        }, 2000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions are one ahead of themeList, so position 0 is ignored and position 3 opens
        // themeList entry 2.
        if (position > 0) {
            String url = "https://api.example/zlzs/v9/forum/show?tid=" + themeList.get(position - 1).getTid();
            ActivityNavigator.toAPPWeb(MyThemesActivity.this, url, "");
        }
    }

    @Override
    public void onLoadMore() {
        loadMyThemes(3);
    }

}
