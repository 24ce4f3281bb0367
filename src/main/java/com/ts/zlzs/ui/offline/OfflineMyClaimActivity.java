/*
 * Shows the signed-in user's claimed questions in a pull-to-refresh list, fetched page by page
 * from the remark_mine endpoint. loadClaims restarts at page 1 under request code 0, and
 * loadMoreClaims moves to the next page under code 1; both post to the same URL with this activity
 * as the callback. showDataView uses that code to either replace or append to the shared claims
 * list, then turns refresh, load-more and the empty view on or off, while onAfter stops the
 * matching animation. On a network or server error, rollbackPage undoes a load-more page step, and
 * tapping a row opens the claim screen for that question.
 */
package com.ts.zlzs.ui.offline;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.offline.adapter.MyClaimAdapter;
import com.ts.zlzs.model2.DocQuestion;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.views.adapter.ItemBeanClickListener;

import java.util.ArrayList;
import java.util.List;

public class OfflineMyClaimActivity extends BaseActivity implements ItemBeanClickListener<DocQuestion> {

    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;

    private MyClaimAdapter claimAdapter;

    /**
     * Page number sent with the next request. It starts at 1, loadClaims resets it, loadMoreClaims
     * moves it forward, and the rollback paths move it back.
     */
    private int page = 1;
    /**
     * Holds every row shown. Request 0 replaces it, request 1 appends to it, and it is handed to
     * the adapter after each change.
     */
    private List<DocQuestion> claims = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_offline_my_claim_layout);
        setViews();
        loadClaims(false);
    }

    @Override
    protected void initVariable() {
        // The adapter starts with no data; rows arrive through setData in showDataView.
        claimAdapter = new MyClaimAdapter(this, null);
        claimAdapter.setOnItemBeanClickListener(this);
    }

    @Override
    protected void setTitleViews() {
        titleRightIcon.setVisibility(View.GONE);
        titleText.setText("我的认领");
    }

    @Override
    protected void setViews() {
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.common_refresh_view);
        recyclerView = (RecyclerView) findViewById(R.id.common_refresh_recycler_view_rv);
        emptyView = findViewById(R.id.view_empty);

        // Load-more stays off until a first page of at least 10 rows has arrived.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                loadClaims(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                loadMoreClaims();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(claimAdapter);
    }

    private void loadClaims(boolean isRefresh) {
        // requestFlags[0] stops a second first-page request while one is pending; it is set below
        // and not cleared in this class.
        if (requestFlags[0]) {
            return;
        }
        // A fresh load always starts from page 1, so a refresh drops any load-more progress.
        page = 1;

        requestFlags[0] = true;
        // A pull-to-refresh passes true and so gets no loading dialog; the first load from
        // onCreate passes false and does.
        if (!isRefresh) {
            showLoading();
        }
        HttpParams params = new HttpParams();
        params.put("sid", application.userInfo.getKuaiwen_sid());
        params.put("page", page);

        // Request code 0 routes the reply to case 0 of showDataView and to the refresh branch of
        // onAfter.
        HttpClient.post("https://service.example/im/ask/remark_mine", params, 0, this);
    }

    private void loadMoreClaims() {
        if (requestFlags[1]) {
            return;
        }
        // page is moved forward before sending; an empty reply or a failed request moves it back
        // again.
        page++;

        requestFlags[1] = true;
        showLoading();
        HttpParams params = new HttpParams();
        params.put("sid", application.userInfo.getKuaiwen_sid());
        params.put("page", page);

        HttpClient.post("https://service.example/im/ask/remark_mine", params, 1, this);
    }

    @Override
    protected void showDataView(int requestCode, String json) {
        super.showDataView(requestCode, json);
        switch (requestCode) {
            case 0:
                try {
                    // This replaces the list object itself, so the new list is what the adapter
                    // receives below.
                    claims = JSONArray.parseArray(json, DocQuestion.class);
                    if (claims == null) {
                        claims = new ArrayList<>();
                    }

                    // The row count sets the controls: 0 rows turns off both gestures and shows
                    // the empty view, 1 to 9 rows keeps refresh but turns off load-more as the
                    // last page, and 10 or more turns load-more on. For example, 7 rows leaves
                    // refresh only.
                    if (claims.size() == 0) {
                        refreshLayout.setEnableRefresh(false);
                        refreshLayout.setEnableLoadmore(false);
                        emptyView.setVisibility(View.VISIBLE);
                    } else if (claims.size() < 10) {
                        refreshLayout.setEnableRefresh(true);
                        refreshLayout.setEnableLoadmore(false);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        refreshLayout.setEnableLoadmore(true);
                        refreshLayout.setEnableRefresh(true);
                        emptyView.setVisibility(View.GONE);
                    }
                    claimAdapter.setData(claims);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    List<DocQuestion> result = JSONArray.parseArray(json, DocQuestion.class);
                    // An empty or null page means there is no further data, so page steps back
                    // (from 3 to 2, for example), a toast is shown and load-more is turned off.
                    if (result == null || result.size() == 0) {
                        page--;
                        showShortToast("没有更多数据了...");
                        refreshLayout.setEnableLoadmore(false);
                    } else {
                        refreshLayout.setEnableLoadmore(true);
                    }
                    if (result != null) {
                        claims.addAll(result);
                    }
                    claimAdapter.setData(claims);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Only load-more (code 1) moves page forward, so only it is rolled back, and the page > 1
     * check keeps page at 1 or above. For example, a failure on page 3 returns page to 2, so the
     * next load-more asks for page 3 again.
     */
    private void rollbackPage(int requestCode) {
        if (requestCode == 1) {
            if (page > 1) {
                page--;
            }
        }
    }

    @Override
    public void onAfter(String result, Exception exception, int requestCode) {
        super.onAfter(result, exception, requestCode);
        // Each request code stops its own indicator: 0 the refresh header and 1 the load-more
        // footer.
        if (requestCode == 0) {
            refreshLayout.finishRefreshing();
        } else if (requestCode == 1) {
            refreshLayout.finishLoadmore();
        }
    }

    @Override
    public void handleNetErr(Call call, Response response, Exception exception, int flag) {
        super.handleNetErr(call, response, exception, flag);
        rollbackPage(flag);
    }

    @Override
    protected void showErrorMessage(int requestCode, String message) {
        super.showErrorMessage(requestCode, message);
        rollbackPage(requestCode);
    }

    @Override
    public void onItemClick(View v, int position, DocQuestion item) {
        // Passes 2 together with the tapped question's tid and pid.
        ActivityNavigator.toOfflineQuestionClaimActivity(this, 2, item.getTid(), item.getPid());
    }
}
