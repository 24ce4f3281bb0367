/*
 * One thread-list tab for a board and thread type, fetched ten threads per page from the forum
 * list endpoint. It either starts from a list handed in by the activity or, when setViews finds
 * none, loads page 1 itself under code 0. Pulling up loads the next page under code 1 and appends
 * it. A sort change from the activity is stored in orderUpdate and applied at once only while the
 * tab is visible; otherwise it is applied when setUserVisibleHint next fires and finds orderUpdate
 * differing from order. State, including the list, is saved to and restored from a nested "data"
 * bundle.
 */
package com.ts.zlzs.ui.index.bbs;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import okhttp3.Response;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.views.pullableview.PullToRefreshLayout;
import com.ixvivel.libs.views.pullableview.PullableListView;
import com.ts.zlzs.R;
import com.ts.zlzs.content.adapter.BbsAdapter;
import com.ts.zlzs.bean.forum.BbsTopic;
import com.ts.zlzs.ui.index.search.ScrollAbleFragment;
import com.ts.zlzs.views.stickyheaderviewpager.ScrollableHelper;

import java.io.Serializable;
import java.util.List;

public class BBSListFragment extends ScrollAbleFragment implements ScrollableHelper.ScrollableContainer {
    /**
     * Last page requested; load-more increments it before sending and decrements it again on
     * failure.
     */
    private int page = 1;
    private View rootView;
    private PullableListView listView;
    private BbsAdapter adapter;
    private List<BbsTopic> threadList;
    private String fid, typeId, order;
    /**
     * Latest order requested by the activity; it differs from order while a re-sort waits for this
     * tab to become visible.
     */
    private String orderUpdate;
    private PullToRefreshLayout refreshLayout;
    private boolean visible;

    public BBSListFragment() {
    }

    /**
     * A null threadList makes setViews load page 1; a non-null one is shown as is.
     */
    @SuppressLint("ValidFragment")
    public BBSListFragment(List<BbsTopic> threadList, String typeId, String fid, String order) {
        this.threadList = threadList;
        this.typeId = typeId;
        this.fid = fid;
        this.order = order;
        orderUpdate = order;
    }

    //排序刷新列表

    public void upDataOrder(String order) {
        // The new order is always recorded. When the tab is visible it is applied at once by
        // reloading page 1, and the code-0 reply replaces the list.
        orderUpdate = order;
        if (visible) {
            page = 1;
            this.order = order;
            HttpParams params = new HttpParams();
            params.put("fid", fid, new boolean[0]);
            params.put("need", "0", new boolean[0]);
            params.put("type", typeId, new boolean[0]);
            params.put("page", "1", new boolean[0]);
            params.put("limit", "10", new boolean[0]);
            params.put("order", order, new boolean[0]);
            HttpClient.post("https://api.forum.example/v9/forum/list", params, 0, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.adapter_search_result_viewpager, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        // On recreation, fields come back from the bundle written by onSaveInstanceState before
        // setViews runs, so a restored list is shown without a reload.
        if (savedInstanceState != null) {
            Bundle data = savedInstanceState.getBundle("data");
            typeId = data.getString("typeid");
            fid = data.getString("fid");
            order = data.getString("order");
            orderUpdate = data.getString("orderUpdata");
            page = data.getInt("page");
            visible = data.getBoolean("isVisible");
            threadList = (List<BbsTopic>) data.getSerializable("data");
        }
        setViews();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        // Nothing happens until a list exists. When a deferred order differs from the applied one,
        // page 1 is reloaded with it.
        if (threadList == null) return;
        if (!orderUpdate.equals(order)) {
            order = orderUpdate;
            page = 1;
            HttpParams params = new HttpParams();
            params.put("fid", fid, new boolean[0]);
            params.put("need", "0", new boolean[0]);
            params.put("type", typeId, new boolean[0]);
            params.put("page", "1", new boolean[0]);
            params.put("limit", "10", new boolean[0]);
            params.put("order", order, new boolean[0]);
            HttpClient.post("https://api.forum.example/v9/forum/list", params, 0, this);
        }
    }

    @Override
    protected void initVariable() {
    }

    @Override
    protected void initViews() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        listView = (PullableListView) rootView.findViewById(R.id.act_search_lv);
        listView.setBackgroundColor(Color.WHITE);
        // Pull-to-refresh is off and onRefresh is empty; only load-more is used.
        listView.setRefresh(false);
        adapter = new BbsAdapter(getActivity(), threadList, app);
        listView.setAdapter(adapter);
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.act_search_refresh_view);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Page advances before the request, for example from 1 to 2; both failure handlers
                // step it back so a retry asks for the same page.
                page++;
                HttpParams params = new HttpParams();
                params.put("fid", fid, new boolean[0]);
                params.put("need", "0", new boolean[0]);
                params.put("type", typeId, new boolean[0]);
                params.put("page", "" + page, new boolean[0]);
                params.put("limit", "10", new boolean[0]);
                params.put("order", order, new boolean[0]);
                HttpClient.post("https://api.forum.example/v9/forum/list", params, 1, BBSListFragment.this);
            }
        });
        // Only a tab created without a list loads itself here, under code 0.
        if (threadList == null) {
            showLoadingDialog();
            page = 1;
            HttpParams params = new HttpParams();
            params.put("fid", fid, new boolean[0]);
            params.put("need", "0", new boolean[0]);
            params.put("type", typeId, new boolean[0]);
            params.put("page", "1", new boolean[0]);
            params.put("limit", "10", new boolean[0]);
            params.put("order", order, new boolean[0]);
            HttpClient.post("https://api.forum.example/v9/forum/list", params, 0, this);
        }
    }

    @Override
    public View getScrollableView() {
        // Before setViews runs, a throwaway list is returned so the scroll helper never gets null.
        return listView == null ? new PullableListView(activity) : listView;
    }

    @Override
    protected void onSuccessData(int requestCode, String response) {
        JSONObject object = JSONObject.parseObject(response);
        // Code 0 replaces the whole list (first page or re-sort); code 1 appends the next page and
        // ends the load-more state with 0.
        if (requestCode == 0) {
            threadList = JSONArray.parseArray(object.getJSONArray("list").toJSONString(), BbsTopic.class);
            adapter.setData(threadList);
        } else if (requestCode == 1) {
            threadList.addAll(JSONArray.parseArray(object.getJSONArray("list").toJSONString(), BbsTopic.class));
            adapter.notifyDataSetChanged();
            refreshLayout.loadmoreFinish(0);
        }
    }

    @Override
    protected void onCodeError(int requestCode, String response) {
        // Only load-more failures are handled: page is reverted and the footer is finished with 1;
        // code-0 failures leave the view unchanged.
        if (requestCode == 1) {
            page--;
            refreshLayout.loadmoreFinish(1);
        }
    }

    @Override
    protected void showLoadError(Response info, int requestCode) {
        if (requestCode == 1) {
            page--;
            refreshLayout.loadmoreFinish(1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Everything goes into a nested bundle under "data", matching what onCreateView reads
        // back; the list is cast to Serializable to be stored.
        Bundle bundle = new Bundle();
        bundle.putString("typeid", typeId);
        bundle.putString("fid", fid);
        bundle.putString("order", order);
        bundle.putString("orderUpdata", orderUpdate);
        bundle.putInt("page", page);
        bundle.putBoolean("isVisible", visible);
        bundle.putSerializable("data", (Serializable) threadList);
        outState.putBundle("data", bundle);
    }

}
