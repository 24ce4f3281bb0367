/*
 * Shows the doctor's finished voice Q&A questions (status "end") in a pull-to-refresh list, loaded
 * page by page from the voice list endpoint. Loading starts only when the view is built and the
 * fragment is visible; there is no broadcast receiver. requestList uses loadingFlags[2] and
 * request code 2, and the reply arrives in onSuccessData, showLoadError or onCodeError, which use
 * the shared page field to decide between replacing and appending. Tapping a row opens an answer
 * record chosen by the question's status.
 */
package com.ts.zlzs.ui.voiceanswer;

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
 * Description:已结束的语音答疑
 *
 */
public class VoiceRecordedFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullableViewListener {
    private TextView emptyView;
    private JKYRefreshListView listView;
    private VoiceListAdapter adapter;
    /**
     * Backing list shared with the adapter; it is cleared only when a page-1 reply arrives.
     */
    private List<TaskItem> questions = new ArrayList<>();
    private List<TaskItem> pageItems = new ArrayList<>();
    /**
     * Last requested page; showList and the error callbacks read it, so it is set before
     * requestList.
     */
    private int page = 1;
    /**
     * 1 shows the loading dialog, 2 (pull gestures) does not.
     */
    private int loadType = 1;
    private boolean visibleToUser = false;
    private boolean viewCreated = false;
    private boolean autoLoad = true;

    public static VoiceRecordedFragment newInstance() {
        return new VoiceRecordedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must exist before setContentLayout and setViews.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.act_voice_question_answer_layout);
        setViews();
        // Set before loadIfReady so that an already-visible fragment loads at once.
        viewCreated = true;
        loadIfReady();
        return rootView;
    }

    @Override
    protected void initVariable() {
        // The mode string matches the status sent in requestList.
        adapter = new VoiceListAdapter(activity, questions, "end");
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
     * Can arrive before the view exists; the flag is kept and the load waits for onCreateView.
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
        // Example: the tab is shown before onCreateView, nothing loads, then onCreateView finds
        // both flags true and loads.
        if (autoLoad && visibleToUser && viewCreated) {
            reload();
        }
    }

    /**
     * Always restarts at page 1 with the loading dialog.
     */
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
            if ("2".equals(questions.get(position - 1).getStatus())) {
                ActivityNavigator.toAnswerRecord(activity, 1, questions.get(position - 1).getTid(), false);
            } else if ("4".equals(questions.get(position - 1).getStatus())) {
                ActivityNavigator.toAnswerRecord(activity, 3, questions.get(position - 1).getTid(), false);
            }
        }
    }

    private void requestList(int page, int loadType) {
        // Requests are dropped while loadingFlags[2] is set.
        if (!loadingFlags[2]) {
            loadingFlags[2] = true;
            if (loadType == 1) {
                showLoadingDialog();
            }
            HttpParams requestParams = new HttpParams();
            requestParams.put("docid", app.userInfo.getKuaiwen());
            requestParams.put("page", page + "");
            requestParams.put("status", "end");
            // Request code 2 lets onSuccessData match this reply.
            HttpClient.post("https://api.clinic.example/zlzs/v9/clinique/voice_list", requestParams, 2, this);
        }
    }

    @Override
    protected void onSuccessData(int requestCode, String result) {
        super.onSuccessData(requestCode, result);
        switch (requestCode) {
            case 2:
                showList(result);
                break;
        }
    }

    private void showList(String result) {
        // Restores the list each time, since an earlier error may have hidden it.
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        listView.onFinishLoadMore();
        listView.onFinishRefresh();
        pageItems.clear();
        // Page 1 replaces the list; later pages append.
        if (page == 1) {
            questions.clear();
        }
        pageItems = JSONArray.parseArray(result, TaskItem.class);
        // A full page of 20 enables load-more; for example 12 items disables it.
        if (pageItems.size() >= 20) {
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }
        // Only an empty first page shows the empty text.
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
        // Pull-down restarts at page 1 without the dialog, and the request runs 2000 ms later.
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
        // Increments first, so the delayed request and showList see the next page (1 becomes 2).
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
        listView.onFinishRefresh();
        listView.onFinishLoadMore();
        // The server's message becomes the empty text.
        if (page == 1) {
            emptyView.setText(result);
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            page = -1;
            super.onCodeError(requestCode, result);
        }
    }

}
