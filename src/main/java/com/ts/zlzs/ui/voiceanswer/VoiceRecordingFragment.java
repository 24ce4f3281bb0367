/*
 * Shows the doctor's voice Q&A questions still in progress (status "do") in a pull-to-refresh
 * list, loaded one page at a time from the voice list endpoint. The first load waits until the
 * view is built and the fragment is visible. Two broadcasts act on the list: one removes a deleted
 * question by tid in place, the other requests page 1 again. requestList uses loadingFlags[1] and
 * request code 1, and the replies go through onSuccessData, showLoadError or onCodeError, which
 * read the shared page field. Tapping a row opens an answer record picked by the question's
 * status.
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
 * Description:录音中语音答疑
 *
 */
public class VoiceRecordingFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullableViewListener {
    private TextView emptyView;
    private JKYRefreshListView listView;
    private VoiceListAdapter adapter;
    /**
     * Backing list shared with the adapter; it is changed by list replies and by the delete
     * broadcast.
     */
    private List<TaskItem> questions = new ArrayList<>();
    private List<TaskItem> pageItems = new ArrayList<>();
    /**
     * Last requested page; showList and the error callbacks read it to tell the first page from
     * later ones.
     */
    private int page = 1;
    /**
     * 1 shows the loading dialog, 2 (pull gestures) does not.
     */
    private int loadType = 1;
    private boolean visibleToUser = false;
    private boolean viewCreated = false;
    private boolean autoLoad = true;

    public static VoiceRecordingFragment newInstance() {
        return new VoiceRecordingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be built before setContentLayout and setViews.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.act_voice_question_answer_layout);
        setViews();
        // Set before loadIfReady so that a fragment already visible loads here.
        viewCreated = true;
        loadIfReady();
        return rootView;
    }

    @Override
    protected void initVariable() {
        // The mode string matches the status sent in requestList.
        adapter = new VoiceListAdapter(activity, questions, "do");
        // Both receivers registered here are unregistered in onDestroy.
        activity.registerReceiver(deleteReceiver, new IntentFilter("intent_action_voice_question_recoding"));//接收删除语音问题的广播
        activity.registerReceiver(refreshReceiver, new IntentFilter("intent_action_voice_refresh_question_recoding"));//接收刷新页面的广播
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
     * Can run before onCreateView; the visibility flag is kept until viewCreated allows the load.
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
        // Example: visible but no view yet means no load; onCreateView then completes the gate.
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
        // Position 0 holds no question; row n reads questions.get(n - 1).
        if (position > 0) {
            //按问题状态打开对应的答题记录
            if ("1".equals(questions.get(position - 1).getStatus())) {
                ActivityNavigator.toAnswerRecord(activity, 0, questions.get(position - 1).getTid(), false);
            } else if ("3".equals(questions.get(position - 1).getStatus())) {
                ActivityNavigator.toAnswerRecord(activity, 2, questions.get(position - 1).getTid(), false);
            }
        }
    }

    private void requestList(int page, int loadType) {
        // While loadingFlags[1] is set, further requests are dropped, including those from the
        // refresh broadcast.
        if (!loadingFlags[1]) {
            loadingFlags[1] = true;
            if (loadType == 1) {
                showLoadingDialog();
            }
            HttpParams requestParams = new HttpParams();
            requestParams.put("docid", app.userInfo.getKuaiwen());
            requestParams.put("page", page + "");
            requestParams.put("status", "do");
            // Request code 1 lets onSuccessData recognise this reply.
            HttpClient.post("https://api.clinic.example/zlzs/v9/clinique/voice_list", requestParams, 1, this);
        }
    }

    @Override
    protected void onSuccessData(int requestCode, String result) {
        super.onSuccessData(requestCode, result);
        switch (requestCode) {
            case 1:
                showList(result);
                break;
        }
    }

    private void showList(String result) {
        // Shows the list again, since an earlier error or empty state may have hidden it.
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        listView.onFinishLoadMore();
        listView.onFinishRefresh();
        pageItems.clear();
        // A page-1 reply replaces the list; later pages append.
        if (page == 1) {
            questions.clear();
        }
        pageItems = JSONArray.parseArray(result, TaskItem.class);
        // 20 items (a full page) enables load-more; fewer, such as 5, disables it.
        if (pageItems.size() >= 20) {
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }
        questions.addAll(pageItems);
        adapter.setDatas(questions);
        // Checked after merging, on the whole list rather than on the new page alone.
        if (page == 1 && questions.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            emptyView.setText("暂无相关数据");
        }
    }

    @Override
    public void onRefresh() {
        // Pull-down restarts at page 1 without the dialog, and the request runs 2000 ms later on
        // the calling thread's looper.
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
        // Increments first, so page 1 becomes 2 and showList appends.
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
        listView.onFinishLoadMore();
        listView.onFinishRefresh();
        // On page 1 the error replaces the list; otherwise page becomes -1 and the base class
        // reports the error.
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
        listView.onFinishLoadMore();
        listView.onFinishRefresh();
        if (page == 1) {
            // The server's message becomes the empty text.
            emptyView.setText(result);
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            page = -1;
            super.onCodeError(requestCode, result);
        }
    }


    /**
     * Edits the list in place without a request; it depends on the broadcast carrying a "tid"
     * extra.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                //取出被删除问题的tid
                String tid = intent.getStringExtra("tid");
                //在列表中移除此条问题
                for (int i = 0; i < questions.size(); i++) {
                    // Questions whose tid matches the broadcast are removed.
                    if (tid.equals(questions.get(i).getTid())) {
                        questions.remove(questions.get(i));
                    }
                }
                adapter.setDatas(questions);
                // Removing the last question switches to the empty text, the same as an empty
                // first page.
                if (questions.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    emptyView.setText("暂无相关数据");
                }
            }
        }
    };

    /**
     * Calls requestList directly, not loadIfReady, so it runs even when the fragment is hidden;
     * page 1 is requested without the dialog, and the page field is not changed here.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                //刷新
                requestList(1, 2);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered in its own try block, so a failure on the first does not
        // skip the second.
        try {
            if (deleteReceiver != null) {
                activity.unregisterReceiver(deleteReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (refreshReceiver != null) {
                activity.unregisterReceiver(refreshReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
