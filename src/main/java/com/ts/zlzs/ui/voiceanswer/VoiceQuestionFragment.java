/*
 * Shows every voice Q&A question for the signed-in doctor (status "all") in a pull-to-refresh
 * list, fetched one page at a time from the voice list endpoint. The first load waits until the
 * view exists and the fragment is visible, and the refresh broadcast goes through the same check.
 * requestList is skipped while loadingFlags[0] is set and posts with request code 0. Its reply
 * comes back through onSuccessData, showLoadError or onCodeError, which read the shared page field
 * to choose between replacing and appending. Tapping a row opens the rule page for that question.
 */
package com.ts.zlzs.ui.voiceanswer;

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
import android.widget.TextView;

import okhttp3.Response;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.voice.VoiceListAdapter;
import com.ts.zlzs.task.TaskItem;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:语音答疑问题列表
 */
public class VoiceQuestionFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullableViewListener {
    /**
     * Shown in place of the list when the first page is empty or fails; its text carries the
     * reason.
     */
    private TextView emptyView;
    private JKYRefreshListView listView;
    private VoiceListAdapter adapter;
    /**
     * Backing list shared with the adapter; pages are appended to it, and it is cleared only when
     * a page-1 reply arrives.
     */
    private List<TaskItem> questions = new ArrayList<>();
    private List<TaskItem> pageItems = new ArrayList<>();
    /**
     * Page of the last request; set before requestList because showList and the error callbacks
     * read it to tell the first page from later ones.
     */
    private int page = 1;
    /**
     * 1 shows the loading dialog (initial load), 2 skips it (pull gestures).
     */
    private int loadType = 1;
    private boolean visibleToUser = false;
    private boolean viewCreated = false;
    /**
     * Third gate in loadIfReady; it is not reassigned in this class.
     */
    private boolean autoLoad = true;

    public static VoiceQuestionFragment newInstance() {
        return new VoiceQuestionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view must exist before setContentLayout and setViews look up children in
        // rootView.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.act_voice_question_answer_layout);
        setViews();
        // Set before loadIfReady so that a fragment already visible starts its first load here;
        // otherwise setUserVisibleHint starts it later.
        viewCreated = true;
        loadIfReady();
        return rootView;
    }

    @Override
    protected void initVariable() {
        // The adapter holds the same questions list; its mode string matches the status sent in
        // requestList.
        adapter = new VoiceListAdapter(activity, questions, "all");
        // Registered here and unregistered in onDestroy.
        activity.registerReceiver(refreshReceiver, new IntentFilter("intent_action_voice_refresh_question"));//接收刷新页面的广播
    }

    @Override
    protected void initViews() {
        tvTitle.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        emptyView = (TextView) rootView.findViewById(R.id.view_listview_empty);
        emptyView.setVisibility(View.GONE);
        listView = (JKYRefreshListView) rootView.findViewById(R.id.view_listview_pull2refresh);
        listView.setAdapter(adapter);
        listView.setPullableViewListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * May be called before onCreateView; then only the flag is recorded and the load waits for
     * viewCreated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            visibleToUser = true;
            loadIfReady();
        } else {
            visibleToUser = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 根据条件判断是否加载数据
     */
    private void loadIfReady() {
        // Example: becoming visible before the view is built loads nothing, then onCreateView sees
        // both flags and loads.
        if (autoLoad && visibleToUser && viewCreated) {
            reload();
        }
    }

    private void reload() {
        page = 1;
        loadType = 1;
        requestList(page, loadType);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is not a data row, so row n maps to questions.get(n - 1).
        if (position > 0) {
            //跳转到规则问题页
            ActivityNavigator.toVoiceAnswerRuleActivity(activity, questions.get(position - 1).getTitle(), questions.get(position - 1).getTid());
        }
    }

    private void requestList(int page, int loadType) {
        // Only one list request runs at a time; calls made while the flag is set, including
        // delayed refreshes, are dropped.
        if (!loadingFlags[0]) {
            loadingFlags[0] = true;
            if (loadType == 1) {
                showLoadingDialog();
            }
            HttpParams requestParams = new HttpParams();
            requestParams.put("docid", app.userInfo.kuaiwen);
            requestParams.put("page", page + "");
            requestParams.put("status", "all");
            // Request code 0 is how onSuccessData recognises this reply.
            HttpClient.post("https://api.clinic.example/zlzs/v9/clinique/voice_list", requestParams, 0, this);
        }
    }

    @Override
    protected void onSuccessData(int requestCode, String result) {
        super.onSuccessData(requestCode, result);
        switch (requestCode) {
            case 0:
                showList(result);
                break;
        }
    }

    private void showList(String result) {
        // Restores the list each time, since an earlier error or empty state may have hidden it.
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // Both indicators are ended whichever gesture started the request.
        listView.onFinishLoadMore();
        listView.onFinishRefresh();
        pageItems.clear();
        // Page 1 replaces the list; later pages append to it.
        if (page == 1) {
            questions.clear();
        }
        pageItems = JSONArray.parseArray(result, TaskItem.class);
        // A full page of 20 means more may exist: 20 items enables load-more, 7 disables it.
        if (pageItems.size() >= 20) {
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }
        // The empty text is only for page 1; an empty later page just disables load-more.
        if (page == 1 && pageItems.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            emptyView.setText("暂无相关数据");
        }
        questions.addAll(pageItems);
        adapter.setDatas(questions);
    }

    @Override
    public void onRefresh() {
        // Pull-down restarts at page 1 without the dialog; the request runs 2000 ms later on the
        // calling thread's looper.
        page = 1;
        loadType = 2;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestList(page, loadType);

            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // Increments before the delayed request, so page 1 becomes 2 and showList appends.
        page++;
        loadType = 2;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestList(page, loadType);
            }
        }, 2000);
    }

    @Override
    protected void showLoadError(Response error, int requestCode) {
        listView.onFinishRefresh();
        listView.onFinishLoadMore();
        // A first-page failure replaces the list with the error text; a later-page failure sets
        // page to -1 and hands the error to the base class.
        if (page == 1) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("网络错误，请稍后重试");
            listView.setVisibility(View.GONE);
        } else {
            page = -1;
            super.showLoadError(error, requestCode);
        }
    }

    @Override
    protected void onCodeError(int requestCode, String result) {
        listView.onFinishRefresh();
        listView.onFinishLoadMore();
        if (page == 1) {
            // The server's message is shown as the empty text.
            emptyView.setText(result);
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            page = -1;
            super.onCodeError(requestCode, result);
        }
    }


    /**
     * Goes through loadIfReady, so a broadcast while the fragment is hidden or has no view loads
     * nothing.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                //刷新
                loadIfReady();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered; the exception is caught and
        // printed.
        try {
            if (refreshReceiver != null) {
                activity.unregisterReceiver(refreshReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
