/*
 * Shows a paged, pull-to-refresh list of voice questions, filtered by a type taken from the
 * fragment arguments. Refresh and load-more build the same POST to the voice list endpoint and
 * differ only in the page number and the request code: 0 for refresh and 1 for load-more. Each
 * reply comes back to onSuccessData, onCodeError or handleNetErr, and then to onAfter, carrying
 * that code. Both paths share the page counter, and a failed load-more moves it back. A local
 * broadcast can ask for a fresh reload.
 */
package com.ts.zlzs.ui.voiceanswer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.voice.VoiceQuestionAdapter;
import com.ts.zlzs.task.TaskItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: VoiceQuestionListFragment
 * @Description:语音提问列表
 */

public class VoiceQuestionListFragment extends BaseFragment {


    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private VoiceQuestionAdapter adapter;
    private List<TaskItem> questions = new ArrayList<>();
    private int page = 1;
    private String type;
    private View emptyView;
    private TextView emptyMsgView;

    /**
     * Factory that stores the list type in the arguments bundle under "type", where initVariable
     * reads it back. Create the fragment through this method so the type survives when the
     * fragment is re-created.
     */
    public static VoiceQuestionListFragment newInstance(String type) {
        VoiceQuestionListFragment fragment = new VoiceQuestionListFragment();

        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is set and the views are wired before the first request goes out, because
        // onSuccessData uses emptyView and refreshLayout.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.view_base_refresh_recyclerview_layout);
        setViews();
        refreshList();
        return rootView;
    }

    @Override
    protected void initVariable() {

        if (getArguments() != null) {
            type = getArguments().getString("type");
        }

        // The adapter shares the questions list with this fragment, and it must exist before
        // setViews attaches it to the RecyclerView.
        adapter = new VoiceQuestionAdapter(activity, questions, type);
        // Registered here and unregistered in onDestroy. The receiver field is built by its own
        // initializer, so it is already set when this line runs.
        LocalBroadcastManager.getInstance(activity).registerReceiver(refreshReceiver, new IntentFilter("intent_action_voice_refresh_question"));
    }

    @Override
    protected void initViews() {
        titleLayout.setVisibility(View.GONE);

    }


    @Override
    protected void setViews() {
        emptyView = rootView.findViewById(R.id.common_refresh_recycler_view_empty);
        emptyMsgView = (TextView) rootView.findViewById(R.id.view_base_recycleview_empty_tv_msg);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.common_refresh_recycler_view_rv);
        refreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.common_refresh_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Load-more starts enabled, and onSuccessData turns it off once fewer than 20 questions
        // are held.
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                refreshList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadMoreList();
            }
        });
        // Until the first reply arrives, the empty view serves as a loading message.
        emptyView.setVisibility(View.VISIBLE);
        emptyMsgView.setText("正在请求，请稍后...");
    }

    private void refreshList() {
        // A refresh always restarts from page 1 and replaces the list on success. While
        // loadingFlags[0] is set, a second refresh is not sent; the flag comes from the base
        // class.
        if (loadingFlags[0] == false) {
            page = 1;
            loadingFlags[0] = true;
            HttpParams httpParams = new HttpParams();
            httpParams.put("docid", app.userInfo.kuaiwen, new boolean[0]);
            httpParams.put("page", page + "", new boolean[0]);
            httpParams.put("type", type, new boolean[0]);
            httpParams.put("home", "0", new boolean[0]);

            // Request code 0 marks this as a refresh in every callback below.
            HttpClient.post("https://api.example/zlzs/v9/clinique/voice_list_v956", httpParams, 0, this);
        }

    }


    /**
     * The page is advanced before sending, so the request asks for the next page. If it fails,
     * rollbackPageOnError or showNetError moves the page back. Example: after page 1, load-more
     * sends page 2; on an error the page returns to 1, so the next try asks for page 2 again.
     */
    private void loadMoreList() {
        if (loadingFlags[1] == false) {
            loadingFlags[1] = true;
            page++;
            HttpParams httpParams = new HttpParams();
            httpParams.put("docid", app.userInfo.kuaiwen, new boolean[0]);
            httpParams.put("page", page, new boolean[0]);
            httpParams.put("type", type, new boolean[0]);
            httpParams.put("home", "0", new boolean[0]);
            HttpClient.post("https://api.example/zlzs/v9/clinique/voice_list_v956", httpParams, 1, this);
        }
    }

    @Override
    protected void onSuccessData(int whichRequest, String jsonObject) {
        super.onSuccessData(whichRequest, jsonObject);
        switch (whichRequest) {
            case 0:
            case 1:
                // The reply is a JSON object with a time string, which is passed to the adapter
                // with the rows, and a list array of TaskItem records.
                String time = JSONObject.parseObject(jsonObject).getString("time");
                List<TaskItem> lists = JSONArray.parseArray(JSONObject.parseObject(jsonObject).getString("list"), TaskItem.class);
                emptyView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                // Only a refresh clears the old rows; a load-more appends to them.
                if (whichRequest == 0) {
                    questions.clear();
                }
                questions.addAll(lists);
                adapter.setDatas(questions, time);
                if (questions.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyMsgView.setText("暂无相关数据");
                } else {
                    // The check is on the total number held, not on the size of the page just
                    // received. A first page of 12 turns load-more off, while pages of 20 and then
                    // 5 give 25 and leave it on.
                    if (questions.size() < 20) {
                        refreshLayout.setEnableLoadmore(false);
                    } else {
                        refreshLayout.setEnableLoadmore(true);
                    }
                }
                break;
        }

    }

    @Override
    protected void showNetError() {
        super.showNetError();
        // The page never drops below 1, so after a failed first refresh the next request still
        // asks for page 1.
        if (page > 1) {
            page--;
        }
    }

    @Override
    protected void onCodeError(int whichRequest, String jsonObject) {
        super.onCodeError(whichRequest, jsonObject);
        // Only a failed load-more moves the page back, since a refresh always starts at page 1.
        rollbackPageOnError(whichRequest);
    }

    @Override
    public void handleNetErr(Call call, Response errorInfo, Exception e, int whichRequest) {
        super.handleNetErr(call, errorInfo, e, whichRequest);
        rollbackPageOnError(whichRequest);
    }

    @Override
    public void onAfter(String o, Exception e, int whichRequest) {
        super.onAfter(o, e, whichRequest);
        dismissLoadingDialog();
        // This runs after every reply, success or failure, so the spinner that matches the request
        // code is always stopped here.
        if (whichRequest == 0) {
            refreshLayout.finishRefreshing();
        } else if (whichRequest == 1) {
            refreshLayout.finishLoadmore();
        }
    }

    private void rollbackPageOnError(int whichRequest) {
        if (whichRequest == 1) {
            page--;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timers held by the adapter are cancelled so they do not outlive the fragment.
        if (adapter != null) {
            adapter.cancelAllTimers();
        }
        // A failure to unregister is only logged, so destruction continues.
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This local type shadows the fragment's type field. Only the exact extra "refresh"
            // triggers a reload; other values are ignored.
            String type = intent.getStringExtra("type");
            if (TextUtils.equals("refresh", type)) {
                // The reload waits 500 ms and is posted to the looper of the thread that received
                // the broadcast.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        refreshList();
                    }
                }, 500);
            }
        }

    };
}
