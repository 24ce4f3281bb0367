/*
 * Lists the offline questions waiting in the department, plus a notice banner, an optional claim
 * entry and a hot badge, all driven by the list reply. setViews binds the views and starts the
 * first load. loadList posts the request, and onSuccessData replaces the list and updates the
 * banner and entries. The two error callbacks stop the refresh indicators and may show a status
 * panel. Pull, load-more, the refresh icon and a refresh broadcast from the details screen each
 * reload the whole list, and tapping a row opens that question's details.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Response;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.offline.adapter.OfflineDepartmentAdapter;
import com.ts.zlzs.model2.PatientQuestion;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.views.textview.SuperTextView;

import java.util.ArrayList;
import java.util.List;

public class OfflineDeptFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullableViewListener {
    private LinearLayout statusLayout;
    private TextView statusTv;
    private TextView retryTv;

    private ImageView refreshIcon;
    private TextView noticeTv;
    private JKYRefreshListView listView;
    private OfflineDepartmentAdapter listAdapter;
    /**
     * Replaced wholesale by each reply and handed to the adapter. Row clicks index into it.
     */
    private List<PatientQuestion> questions = new ArrayList<>();
    /**
     * Tids in the same order as questions, rebuilt on each successful load.
     */
    private List<String> questionTids = new ArrayList<>();
    private SuperTextView questionClaimTv;
    private LinearLayout departmentRefreshLayout;
    private ImageView hotImage;

    /**
     * Spin played on the refresh icon while a manual refresh is pending.
     */
    private Animation rotateAnimation = null;

    /**
     * Link from the last notice object, opened when the notice banner is tapped.
     */
    private String noticeUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.frag_offline_advisory_department_layout);
        setViews();
        // Paired with the unregister in onDestroy. The details screen sends this action when it is
        // left.
        getActivity().registerReceiver(updateReceiver, new IntentFilter("intent_action_offline_refresh_dept_list"));
        return rootView;
    }

    /**
     * Set only by the refresh broadcast. Once set, later load errors no longer change the status
     * panel.
     */
    private boolean dataLoaded = false;
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the empty state and hides the list before reloading without a dialog.
            // onSuccessData hides the panel again when data arrives.
            dataLoaded = true;
            statusLayout.setVisibility(View.VISIBLE);
            statusTv.setText("暂无相关数据");
            retryTv.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            loadList(false);
        }
    };

    @Override
    protected void initVariable() {
        // The adapter starts on the empty list. Later replies reach it through setDatas.
        listAdapter = new OfflineDepartmentAdapter(getActivity(), questions);

        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_center_rotate_image);
        // A linear interpolator keeps the icon turning at constant speed instead of easing in and
        // out.
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(linearInterpolator);
    }

    @Override
    protected void initViews() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        statusLayout = (LinearLayout) rootView.findViewById(R.id.flay_offline_lay_status);
        statusTv = (TextView) rootView.findViewById(R.id.flay_offline_tv_msg);
        retryTv = (TextView) rootView.findViewById(R.id.flay_offline_lay_tv_retry);
        refreshIcon = (ImageView) rootView.findViewById(R.id.frag_offline_advisory_iv_refresh);
        noticeTv = (TextView) rootView.findViewById(R.id.flay_offline_tv_notice);
        questionClaimTv = (SuperTextView) rootView.findViewById(R.id.frag_offline_advisory_tv_questionClaim);
        departmentRefreshLayout = (LinearLayout) rootView.findViewById(R.id.frag_offline_advisory_department_refresh);
        hotImage = (ImageView) rootView.findViewById(R.id.act_offline_advisory_dept_hot);
        // The claim entry stays hidden until a reply sets remark_open to 1.
        rootView.findViewById(R.id.frag_offline_advisory_flay_questionClaim).setVisibility(View.GONE);
        //加载gif图
        Glide.with(this).asGif().load(R.drawable.ic_offline_hot).into(hotImage);

        departmentRefreshLayout.setVisibility(View.VISIBLE);
        questionClaimTv.setText("答题\n认领");
        noticeTv.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        retryTv.setOnClickListener(this);
        questionClaimTv.setOnClickListener(this);
        listView = (JKYRefreshListView) rootView.findViewById(R.id.view_listview_pull2refresh);
        listView.setPullableViewListener(this);
        listView.setOnItemClickListener(this);
        // The footer texts label load-more as a refresh, since onLoadMore reloads the whole list.
        listView.getFooterView().setLoadMoreTipsText("上拉刷新", "松开刷新", "正在刷新");
        listView.setAdapter(listAdapter);

        // The first load shows a dialog; later reloads are silent.
        loadList(true);
    }

    @Override
    protected void onViewClick(int viewId) {
        super.onViewClick(viewId);
        if (viewId == R.id.flay_offline_lay_tv_retry) {
            loadList(true);
        } else if (viewId == R.id.frag_offline_advisory_iv_refresh) {
            if (rotateAnimation != null) {
                // A running animation means a refresh is already queued, so repeated taps add no
                // extra load. The load starts one second later, and the success or error handlers
                // stop the spin.
                if (refreshIcon.getAnimation() == null) {
                    refreshIcon.startAnimation(rotateAnimation);
                    refreshIcon.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadList(false);
                        }
                    }, 1000);
                }
            }
        } else if (viewId == R.id.flay_offline_tv_notice) {
            ActivityNavigator.toAPPWeb(activity, noticeUrl, "");
        } else if (viewId == R.id.frag_offline_advisory_tv_questionClaim) {
            ActivityNavigator.toOfflineQuestionClaimActivity(activity, 1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Rows are offset by one: position 0 is ignored and position n maps to questions[n - 1].
        // The size check stops taps beyond the current list.
        if (pos != 0) {
            if (questions.size() > pos - 1) {
                ActivityNavigator.toOfflineDeptDetailsActivity(getActivity(), questions.get(pos - 1).getTid());
            }
        }
    }

    private void loadList(boolean showDialog) {
        // While the slot-0 loading flag is set, further calls are dropped, so the delayed reloads
        // cannot stack.
        if (!loadingFlags[0]) {
            loadingFlags[0] = true;
            if (showDialog)
                showLoadingDialog();
            HttpParams params = new HttpParams();
            params.put("sid", app.userInfo.kuaiwen_sid);
            HttpClient.post("https://ask.example/im/ask/ls", params, 0, this);
        }
    }

    @Override
    protected void onSuccessData(int type, String responseData) {
        super.onSuccessData(type, responseData);
        // Every successful reply ends both pull states and re-enables pull loading before the
        // reply is parsed.
        statusLayout.setVisibility(View.GONE);
        listView.setPullLoadEnable(true);
        listView.onFinishLoadMore();
        listView.onFinishRefresh();
        refreshIcon.setVisibility(View.VISIBLE);
        if (rotateAnimation != null && refreshIcon != null && rotateAnimation.hasStarted()) {
            refreshIcon.clearAnimation();
        }

        switch (type) {
            case 0:
                String list = JSONObject.parseObject(responseData).getString("list");
                String notice = JSONObject.parseObject(responseData).getString("notice");
                // Absent flags read as 0 through getIntValue, which hides the claim entry and the
                // hot badge.
                int remark_open = JSONObject.parseObject(responseData).getIntValue("remark_open");
                int remark_hot = JSONObject.parseObject(responseData).getIntValue("remark_hot");
                if(remark_open==1){
                    rootView.findViewById(R.id.frag_offline_advisory_flay_questionClaim).setVisibility(View.VISIBLE);
                }else{
                    rootView.findViewById(R.id.frag_offline_advisory_flay_questionClaim).setVisibility(View.GONE);
                }
                if(remark_hot == 1){
                    hotImage.setVisibility(View.VISIBLE);
                }else{
                    hotImage.setVisibility(View.GONE);
                }
                // notice is itself a JSON object holding title and url. A missing or empty notice
                // hides the banner and keeps the previous url.
                if (notice != null && !notice.isEmpty()) {
                    String title = JSONObject.parseObject(notice).getString("title");
                    noticeUrl = JSONObject.parseObject(notice).getString("url");
                    noticeTv.setVisibility(View.VISIBLE);
                    noticeTv.setText(title);
                } else {
                    noticeTv.setVisibility(View.GONE);
                }
                // The parsed list replaces the field, so onItemClick and the adapter see the same
                // new list.
                questions = JSONArray.parseArray(list, PatientQuestion.class);
                listAdapter.setDatas(questions);
                questionTids.clear();
                for (PatientQuestion question : questions) {
                    questionTids.add(question.getTid());
                }

                // An empty list shows the no-data panel instead of an empty list view.
                if (questions.size() == 0) {
                    statusLayout.setVisibility(View.VISIBLE);
                    statusTv.setText("暂无相关数据");
                    retryTv.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    // Jumps back to the top after each reload.
                    listView.setSelection(0);
                }
                break;
        }
    }

    @Override
    protected void showLoadError(Response errorInfo, int requestType) {
        super.showLoadError(errorInfo, requestType);
        listView.onFinishLoadMore();
        listView.onFinishRefresh();
        // On a network error the refresh icon is hidden until a later success shows it again.
        refreshIcon.setVisibility(View.GONE);
        if (rotateAnimation != null && refreshIcon != null && rotateAnimation.hasStarted()) {
            refreshIcon.clearAnimation();
        }

        // The panel shows with a retry button only before any refresh broadcast. It keeps whatever
        // message statusTv last held.
        if (!dataLoaded) {
            statusLayout.setVisibility(View.VISIBLE);
            retryTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCodeError(int type, String errorMessage) {
        super.onCodeError(type, errorMessage);
        listView.onFinishLoadMore();
        listView.onFinishRefresh();
        refreshIcon.setVisibility(View.GONE);
        if (rotateAnimation != null && refreshIcon != null && rotateAnimation.hasStarted()) {
            refreshIcon.clearAnimation();
        }

        if (!dataLoaded) {
            statusLayout.setVisibility(View.VISIBLE);
            // Server-side errors show the server's message without a retry button.
            statusTv.setText(errorMessage);
            retryTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // Waits one second before reloading, and relies on the loading flag to drop overlapping
        // requests.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadList(false);
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Load-more does not page; it reloads the same full list after one second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadList(false);
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The exception is caught and printed so that an unregister failure does not break
        // destruction.
        try {
            if (updateReceiver != null)
                getActivity().unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
