/*
 * Shows a pull-to-refresh list of recommended goods from the server and lets the user pick one to
 * hand back to the calling screen. onCreate lays out the views and posts request 0, and
 * showDataView parses the JSON array, clears all selection marks and gives the list to the
 * adapter. Tapping a row marks it as the single selection and shows a send button in the title.
 * Clicking that button returns the chosen item as "goodsContent" with RESULT_OK.
 */
package com.ts.zlzs.ui.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.goods.RecommendGoodsAdapter;
import com.ts.zlzs.goods.GoodsItem;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

public class RecommendGoodsListActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullableViewListener {

    private JKYRefreshListView listView;
    private List<GoodsItem> goodsList = new ArrayList<>();
    private RecommendGoodsAdapter goodsAdapter;
    private LinearLayout emptyView;

    /**
     * Index into goodsList of the chosen item, or -1 when nothing is chosen. It is reset on every
     * load and decides which item the send button returns.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_recommend_goods_layout);
        setViews();
        loadGoods();
    }

    @Override
    protected void initVariable() {
        goodsAdapter = new RecommendGoodsAdapter(goodsList, this, application);
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("推荐商品");
        titleRightIcon.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        listView = (JKYRefreshListView) findViewById(R.id.act_recommend_goods_listview);
        emptyView = (LinearLayout) findViewById(R.id.lay_empty);
        findViewById(R.id.act_recommend_tv_goto_goods_list).setOnClickListener(this);

        listView.setPullableViewListener(this);
        // Only pull-down refresh is used. Load-more is turned off, which is why onLoadMore is left
        // empty.
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(this);
        listView.setAdapter(goodsAdapter);
    }

    @Override
    protected void handleTitleClick(int vId) {
        super.handleTitleClick(vId);
        if (vId == R.id.title_tv_right) {
            Intent intent = new Intent();
            // This branch can only be reached after a row tap has shown the send button, so
            // selectedPosition holds a real index here.
            intent.putExtra("goodsContent", goodsList.get(selectedPosition));
            setResult(Activity.RESULT_OK, intent);
            exitWithAnimation();
        } else if (vId == R.id.act_recommend_tv_goto_goods_list) {
            ActivityNavigator.toAPPWeb(this, "http://mall.example/index/nlist", "医生商城");
        }
    }

    private void loadGoods() {
        // The flag at index 0 is set before the post, so repeated calls send no second request
        // while it stays set. Request id 0 links the reply to the flag == 0 branch of
        // showDataView.
        if (!requestFlags[0]) {
            requestFlags[0] = true;
            showLoading();
            HttpParams p = new HttpParams();
            p.put("sid", application.userInfo.getKuaiwen_sid());
            HttpClient.post("https://im.example/im/soft/agent", p, 0, this);
        }
    }

    @Override
    protected void showDataView(int flag, String data) {
        super.showDataView(flag, data);
        if (flag == 0) {
            listView.onFinishRefresh();
            listView.onFinishLoadMore();
            // The parsed list replaces the field outright, so the adapter and later row taps work
            // on this new list object.
            goodsList = JSONArray.parseArray(data, GoodsItem.class);
            for (GoodsItem item : goodsList) {
                item.setSelect(false);
            }
            // An old selection has no meaning for the new list, so the index and the send button
            // are cleared together.
            selectedPosition = -1;
            titleRightText.setVisibility(View.GONE);
            goodsAdapter.setDatas(goodsList);
            // An empty result hides the list and shows the empty layout in its place.
            if  (goodsList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The reload waits one second on a Handler bound to the current thread's looper before the
        // request goes out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadGoods();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // position 0 is the list header
        if (i != 0) {
            for (GoodsItem item : goodsList) {
                item.setSelect(false);
            }
            // Row positions are offset by the header, so a tap on the first goods row (i = 1)
            // selects goodsList index 0.
            selectedPosition = i - 1;
            goodsList.get(i - 1).setSelect(true);
            // Passing the list to the adapter again redraws the selection marks, leaving exactly
            // one item selected.
            goodsAdapter.setDatas(goodsList);

            titleRightText.setVisibility(View.VISIBLE);
            titleRightText.setText("发送");
        }
    }
}
