/*
 * Shows a paged list of cases with pull-to-refresh, ordered by a sort id chosen in a sliding side
 * menu. loadList picks the page from its op code and posts the request; onSuccessData replaces the
 * list for page 1 or appends later pages, and allows load-more only when a page returns 10 items.
 * A "inient_action_case_sort" broadcast updates sortId and reloads from the first page. A search
 * opens a separate result screen, and tapping a row opens the case page in a web view.
 */
package com.ts.zlzs.ui.index.bingli;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import okhttp3.Response;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.views.ClearEditText;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ixvivel.libs.views.slidingmenu.SlidingMenu;
import com.ts.zlzs.BaseFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.CaseCenterAdapter;
import com.ts.zlzs.model.entity.Comment;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 病例中心
 */

public class CaseCenterActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, PullableViewListener {
    private JKYRefreshListView listView;
    private CaseCenterAdapter caseAdapter;
    /**
     * Used only to open the search result screen; list requests never send it.
     */
    private String keyword = "";
    /**
     * Accumulates every loaded page and backs the adapter; pageResults holds only the most recent
     * page.
     */
    private List<Comment> caseList = new ArrayList<>();
    private List<Comment> pageResults = new ArrayList<Comment>();
    /**
     * One-based page index; loadList resets or advances it, and onSuccessData reads it to decide
     * between replacing and appending.
     */
    private int pageNumber = 1;
    private ClearEditText searchEditText;
    private SlidingMenu slidingMenu;
    private SlidingMenuFragment menuFragment;
    /**
     * Starts as "0" and is replaced by the "sortId" extra of the sort broadcast.
     */
    private String sortId = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_case_center_layout);
        setViews();
        loadList(1);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("inient_action_case_sort");
        // Registered here and unregistered in onDestroy, so sort changes are received only while
        // this screen exists.
        registerReceiver(sortReceiver,intentFilter);
    }

    @Override
    protected void initVariable() {
        caseAdapter = new CaseCenterAdapter(this, caseList);
        slidingMenu = new SlidingMenu(this);
        // The fragment gets the menu itself and is placed in menu_frame, which becomes the menu
        // content through setMenu.
        menuFragment = new SlidingMenuFragment(slidingMenu);
        slidingMenu.setShadowWidth(0);
        slidingMenu.setBehindOffset(150);
        slidingMenu.setMode(1);
        slidingMenu.attachToActivity(this, 1);
        slidingMenu.setMenu(R.layout.sliding_menu_frame);
        slidingMenu.setTouchModeAbove(1);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menuFragment).commit();
    }

    @Override
    protected void setTitleViews() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        findViewById(R.id.act_msg_iv_left).setOnClickListener(this);
        findViewById(R.id.title_tv_sort).setOnClickListener(this);
        findViewById(R.id.title_tv_upload).setOnClickListener(this);
        listView = (JKYRefreshListView) findViewById(R.id.act_bingli_center_lv);
        searchEditText = (ClearEditText) findViewById(R.id.view_search_etv_keywords);
        listView.setAdapter(caseAdapter);
        listView.setOnItemClickListener(this);
        listView.setPullableViewListener(this);
        listView.setPullToRefreshEnable(true);
        // Load-more stays off until a page arrives with at least 10 items.
        listView.setPullLoadEnable(false);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Responds to the keyboard search action or a hardware search key; an empty
                // keyword shows a toast and leaves the event unhandled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    keyword = searchEditText.getText().toString();
                    if (TextUtils.isEmpty(keyword)) {
                        showToast("请输入关键字");
                        return false;
                    }
                    ActivityNavigator.toSearchCaseResult(CaseCenterActivity.this, keyword);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onViewClick(int viewId) {
        super.onViewClick(viewId);
        switch (viewId) {
            case R.id.act_msg_iv_left:
                super.goBack();
                break;
            case R.id.title_tv_upload:
                ActivityNavigator.toAddBingli(this);
                break;
            case R.id.title_tv_sort:
                slidingMenu.toggle();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is the list header, so position p maps to caseList.get(p - 1); e.g. position 3
        // opens the case at index 2.
        if (position > 0) {  // 位置0为列表头部
            ActivityNavigator.toAPPWeb(this, "https://app.service.example/zlzs/v9/case/show?cid=" + caseList.get(position - 1).getCid(), "");
        }
    }

    /**
     * op 1 is the first load with a dialog, op 2 is a refresh without one, and any other value
     * asks for the next page; e.g. page 2 with op 3 requests page 3.
     */
    private void loadList(int op) {
        if (!loadingFlags[1]) {
            HttpParams model = new HttpParams();
            model.put("type", "sort");
            model.put("sort",sortId);
            if (op == 1) {
                showLoadingDialog();
                pageNumber = 1;
            } else if (op == 2) {
                pageNumber = 1;
            } else {
                pageNumber++;
            }
            model.put("page", "" + pageNumber);
            // Set before posting, so calls made while this flag is set are ignored.
            loadingFlags[1] = true;
            HttpClient.post("https://app.service.example/zlzs/v9/case/list", model, 1, this);
        }
    }

    @Override
    protected void onSuccessData(int requestType, String data) {
        super.onSuccessData(requestType, data);
        switch (requestType) {
            case 1:
                listView.onFinishLoadMore();
                listView.onFinishRefresh();
                pageResults.clear();
                // Page 1 replaces the list, so a refresh or a new sort does not leave old rows
                // behind.
                if (pageNumber == 1) {
                    caseList.clear();
                }
                Logger.e("病例列表的数据:"+data);
                if (!TextUtils.isEmpty(data)) {
                    pageResults = JSONArray.parseArray(data, Comment.class);
                    caseList.addAll(pageResults);
                    caseAdapter.setDatas(caseList);
                    // A page of fewer than 10 items is treated as the last page and turns
                    // load-more off.
                    if (pageResults.size() < 10) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                } else {
                    showToast("暂无相关数据");
                    listView.setPullLoadEnable(false);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The refresh request is posted 2000 ms after the pull gesture.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadList(2);
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        loadList(3);
    }

    private BroadcastReceiver sortReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new sort clears the search box; after 500 ms the list scrolls to the top and
            // reloads page 1 with the loading dialog.
            sortId = intent.getStringExtra("sortId");
            searchEditText.setText("");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(0);
                    loadList(1);
                }
            }, 500);
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(sortReceiver != null) {
            unregisterReceiver(sortReceiver);
        }
    }

    @Override
    protected void showLoadError(Response error, int requestCode) {
        super.showLoadError(error, requestCode);
        listView.onFinishLoadMore();
        listView.onFinishRefresh();
    }
}
