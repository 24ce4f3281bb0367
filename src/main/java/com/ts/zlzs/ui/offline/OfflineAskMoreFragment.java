/*
 * Lists the user's follow-up questions from one request, keeps a parallel list of their tids, and
 * opens the detail activity with that list and the tapped index. The list reloads on retry, on
 * pull-to-refresh, and when the detail activity broadcasts after a submit. Both reloads wait one
 * second and skip the loading dialog. The receiver is registered when the view is created and
 * unregistered when the fragment is destroyed.
 */
package com.ts.zlzs.ui.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.model2.TopicContent;
import com.ts.zlzs.offline.adapter.MyAskedAdapter;
import com.ts.zlzs.ui.ActivityNavigator;

import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Explain：追问区
 */
public class OfflineAskMoreFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullableViewListener {
    private LinearLayout statusLayout;
    private ImageView refreshImage;
    private TextView statusMessageView;
    private TextView retryView;
    private MyAskedAdapter adapter;
    private JKYRefreshListView refreshListView;

    private List<TopicContent> askMoreList = new ArrayList<TopicContent>();
    /**
     * Rebuilt in the same order as askMoreList on each load, so an index in one list is the same
     * question in the other.
     */
    private List<String> tids = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.frag_offline_advisory_department_layout);

        setViews();

        // Registered on the activity, not on the fragment, which is why onDestroy unregisters
        // through getActivity.
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("intent_action_offline_refresh_more_list"));
        return rootView;
    }

    @Override
    protected void initVariable() {
        adapter = new MyAskedAdapter(getActivity(), askMoreList);
    }

    @Override
    protected void initViews() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        statusLayout = (LinearLayout) rootView.findViewById(R.id.flay_offline_lay_status);
        statusMessageView = (TextView) rootView.findViewById(R.id.flay_offline_tv_msg);
        retryView = (TextView) rootView.findViewById(R.id.flay_offline_lay_tv_retry);
        refreshImage = (ImageView) rootView.findViewById(R.id.frag_offline_advisory_iv_refresh);


        refreshImage.setOnClickListener(this);
        retryView.setOnClickListener(this);
        refreshListView = (JKYRefreshListView) rootView.findViewById(R.id.view_listview_pull2refresh);
        refreshListView.setPullableViewListener(this);
        refreshListView.setOnItemClickListener(this);
        refreshImage.setVisibility(View.GONE);
        refreshListView.setAdapter(adapter);
        loadData(true);
    }

    @Override
    protected void onViewClick(int id) {
        super.onViewClick(id);
        if (id == R.id.flay_offline_lay_tv_retry) {
            loadData(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is skipped and the rest are shifted by one, so list row 1 opens askMoreList index
        // 0 and passes 0 as the start position.
        if (position != 0) {
            // 跳转问题详情页
            ActivityNavigator.toOfflineAskedDetailsActivity(getActivity(), askMoreList.get(position - 1).getTid(), position - 1, tids);
        }
    }

    // 刷新列表
    private void loadData(boolean isShow) {
        // Index 2 matches the request code, so a second load while one is pending is dropped.
        if (!loadingFlags[2]) {
            loadingFlags[2] = true;
            if (isShow) {
                showLoadingDialog();
            }
            HttpParams params = new HttpParams();
            params.put("sid", app.userInfo.kuaiwen_sid);
            HttpClient.post("https://service.example/im/ask/myaskmore", params, 2, this);
        }
    }

    @Override
    protected void onSuccessData(int requestCode, String result) {
        super.onSuccessData(requestCode, result);
        statusLayout.setVisibility(View.GONE);
        // Both the refresh and load-more states are ended whichever gesture started the request,
        // so the list never stays in a spinning state.
        refreshListView.onFinishLoadMore();
        refreshListView.onFinishRefresh();
        switch (requestCode) {
            case 2:
                // The adapter gets a new list object, and tids is rebuilt from it, so a tap always
                // matches the data now shown.
                askMoreList = JSONArray.parseArray(result, TopicContent.class);
                adapter.setDatas(askMoreList);

                tids.clear();
                for (TopicContent topic : askMoreList) {
                    tids.add(topic.getTid());
                }
                // An empty result hides the list and shows the status message without a retry.
                if (askMoreList.size() == 0) {
                    statusLayout.setVisibility(View.VISIBLE);
                    statusMessageView.setText("暂无相关数据");
                    retryView.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.GONE);
                } else {
                    refreshListView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    protected void showLoadError(Response error, int requestCode) {
        super.showLoadError(error, requestCode);
        refreshListView.onFinishLoadMore();
        refreshListView.onFinishRefresh();
        // Shows the retry without changing the message text, so any earlier message stays.
        statusLayout.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCodeError(int code, String message) {
        // Server errors show the server's message and no retry, unlike network failures.
        super.onCodeError(code, message);
        refreshListView.onFinishLoadMore();
        refreshListView.onFinishRefresh();
        statusLayout.setVisibility(View.VISIBLE);
        statusMessageView.setText(message);
        retryView.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // Delays the reload by one second and loads without the dialog, since the pull header
        // already shows progress.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(false);
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {

    }

    // 选中某个问题回复后刷新列表
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");

            // Waits one second before reloading, so the list is fetched after the submit that
            // triggered the broadcast.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData(false);
                }
            }, 1000);
            Logger.d(type);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the call is wrapped to keep destroy from failing.
        try {
            if (refreshReceiver != null) {
                getActivity().unregisterReceiver(refreshReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
