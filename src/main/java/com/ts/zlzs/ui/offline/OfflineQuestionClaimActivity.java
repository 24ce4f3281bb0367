/*
 * Runs a screen where a user claims replies to questions: with fromType 1 it steps through
 * recommended questions, and with fromType 2 it shows one reply given by the intent's tid and pid.
 * Requests go out with ids 0 to 4 (task, next, mark, show, rule). Each result arrives in
 * showDataView, which fills the topic header adapter and the reply list adapter, both stacked in
 * one DelegateAdapter. The actionEnabled flag locks clicks from a claim request until the next
 * question appears, and a Handler delays that next question by 2000ms. setViews reads fromType and
 * adapterList, which initVariable sets, so initVariable has to run before setViews.
 */
package com.ts.zlzs.ui.offline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Response;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.offline.adapter.QuestionClaimAdapter;
import com.ts.zlzs.offline.adapter.QuestionClaimTopAdapter;
import com.ts.zlzs.model2.ConsultDetail;
import com.ts.zlzs.model2.ConsultPost;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements OnClaimActionListener so that each reply row reports its edit and claim clicks back
 * to this activity, which then opens the editor or posts a claim.
 */
public class OfflineQuestionClaimActivity extends BaseActivity implements QuestionClaimAdapter.OnClaimActionListener {

    private RecyclerView recyclerView;
    /**
     * Holds the topic header adapter first and the reply adapter second; the DelegateAdapter shows
     * them in that order as one list.
     */
    private List<DelegateAdapter.Adapter> adapterList;

    private QuestionClaimTopAdapter topicAdapter;
    private QuestionClaimAdapter replyAdapter;

    private Dialog claimDialog;
    private ConstraintLayout clContent;

    /**
     * Set true by any downward scroll and reset whenever a new question is shown;
     * requestRemarkNext sends it as scroll "1" or "0".
     */
    private boolean scrolled = false;
    /**
     * When false, onAfter for request 4 only clears its flag and skips the base onAfter; the rule
     * menu item sets it back to true before requesting, so a user-started rule request takes the
     * base path.
     */
    private boolean ruleDialogPending = true;
    /**
     * Goes false when a claim starts and stays false until handler message 1 shows the next
     * question, or until an error callback resets it; every click handler checks it first.
     */
    private boolean actionEnabled = true;

    private ConsultPost topic;
    private ConsultDetail reply;
    /**
     * tid is the current topic's id, taken from the latest topic response and sent with next and
     * mark requests; claimedPid is the reply being claimed, used to disable its row after success.
     */
    private String tid, claimedPid;

    /**
     * 1 means the browse-and-claim flow, 2 means a single claimed reply; the default -1 and any
     * other value load nothing in onCreate.
     */
    private int fromType;
    private String intentTid, intentPid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_offline_question_claim_layout);

        setViews();

        // Loads the first task, then after 800ms message 3 fetches the rule data quietly in the
        // background.
        if (fromType == 1) {
            requestRemarkTask();
            messageHandler.sendEmptyMessageDelayed(3, 800);
        } else if (fromType == 2) {
            requestRemarkShow(intentTid, intentPid);
        }
    }

    @Override
    protected void initVariable() {
        fromType = getIntent().getIntExtra("fromType", -1);
        // The intent ids are read only in mode 2, so in every other mode they remain null.
        if (fromType == 2) {
            intentTid = getIntent().getStringExtra("tid");
            intentPid = getIntent().getStringExtra("pid");
        }

        adapterList = new LinkedList<>();
        // 头部--问题内容
        topicAdapter = new QuestionClaimTopAdapter(this, null, application);
        adapterList.add(topicAdapter);
        // 回复
        replyAdapter = new QuestionClaimAdapter(this, null, 0, "claim", application);
        replyAdapter.setOnActionListener(this);
        adapterList.add(replyAdapter);
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("答题认领");
    }

    @Override
    protected void setViews() {
        clContent = (ConstraintLayout) findViewById(R.id.offline_question_claim_content);
        // Stays hidden until the first response, of any request id, reaches showDataView.
        clContent.setVisibility(View.GONE);

        // Clicks on this id end up in the offline_question_claim_tv_next case of handleTitleClick,
        // which asks for the next question.
        findViewById(R.id.offline_question_claim_tv_next).setOnClickListener(this);

        // Mode 2 is a view of one reply: no next button and no right-hand title items until the
        // remark_show response decides whether the reply can be edited.
        if (fromType == 2) {
            findViewById(R.id.offline_question_claim_tv_next).setVisibility(View.GONE);
            titleRightIcon.setVisibility(View.GONE);
            titleRightText.setVisibility(View.GONE);
        } else {
            titleRightIcon.setVisibility(View.VISIBLE);
            titleRightText.setVisibility(View.GONE);
            titleRightIcon.setImageResource(R.drawable.ic_more_dot);
            findViewById(R.id.offline_question_claim_tv_next).setVisibility(View.VISIBLE);
        }

        recyclerView = (RecyclerView) findViewById(R.id.offline_question_claim_recyclerView);
        // Layout Manager of RecyclerView
        final VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Adapter
        DelegateAdapter delegateAdapter = new DelegateAdapter(layoutManager);
        delegateAdapter.setAdapters(adapterList);
        recyclerView.setAdapter(delegateAdapter);

        RecyclerView.RecycledViewPool mRecycledViewPool = new RecyclerView.RecycledViewPool();
        // Lets the shared pool keep up to 10 recycled views of view type 1.
        mRecycledViewPool.setMaxRecycledViews(1, 10);
        recyclerView.setRecycledViewPool(mRecycledViewPool);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward movement counts; scrolling back up does not clear the flag.
                if (dy > 0) {
                    scrolled = true;
                }
            }
        });
    }

    @Override
    protected void handleTitleClick(int id) {
        // Every title and dialog click is ignored while a claim is in progress or its 2000ms delay
        // is running.
        if (actionEnabled) {
            super.handleTitleClick(id);
            switch (id) {
                case R.id.offline_question_claim_tv_next:
                    requestRemarkNext();
                    break;
                case R.id.title_iv_right:
                    // 弹框
                    showClaimDialog();
                    break;
                case R.id.title_tv_right:
                    // 编辑修改
                    ActivityNavigator.toOfflineQuestionUpdatedReplyActivity(this, 2, topic, reply);
                    break;
                case R.id.dialog_offline_claim_tv_my:
                    ActivityNavigator.toOfflineMyClaimActivity(this);
                    // dismiss dialog
                    if (claimDialog != null) {
                        claimDialog.dismiss();
                    }
                    break;
                case R.id.dialog_offline_claim_tv_rule:
                    // Set before requesting so that onAfter passes this result on to the base
                    // handling and does not treat it as the silent prefetch.
                    ruleDialogPending = true;
                    requestRemarkRule(true);
                    // dismiss dialog
                    if (claimDialog != null) {
                        claimDialog.dismiss();
                    }
                    break;
            }
        }
    }

    /**
     * Each request method checks its own requestFlags slot, indexed by request id, and drops a
     * call while that slot is set.
     */
    private void requestRemarkTask() {
        String url = "https://qa.example/im/ask/remark_task";
        if (!requestFlags[0]) {
            requestFlags[0] = true;
            showLoading(false);
            HttpParams params = new HttpParams();
            params.put("sid", application.userInfo.getKuaiwen_sid());
            com.ixvivel.http.HttpClient.post(url, params, 0, this);
        }
    }

    private void requestRemarkNext() {
        String url = "https://qa.example/im/ask/remark_next";
        if (!requestFlags[1]) {
            requestFlags[1] = true;
            showLoading(false);
            HttpParams params = new HttpParams();
            params.put("sid", application.userInfo.getKuaiwen_sid());
            params.put("tid", tid);
            // Tells the server whether the user scrolled down through the current question before
            // asking for the next one.
            params.put("scroll", scrolled ? "1" : "0");
            com.ixvivel.http.HttpClient.post(url, params, 1, this);
        }
    }

    private void requestRemarkMark(ConsultDetail comment) {
        String url = "https://qa.example/im/ask/remark_mark";
        if (!requestFlags[2]) {
            // Locks actions before posting; onAfter leaves request 2 locked, so the lock lasts
            // until message 1 or an error callback.
            actionEnabled = false;
            requestFlags[2] = true;
            showLoading(false);
            HttpParams params = new HttpParams();
            params.put("sid", application.userInfo.getKuaiwen_sid());
            params.put("tid", tid);
            params.put("pid", comment.getPid());
            // 修改后的评论，增加analysis和guide字段
            if (1 == comment.getModify()) {
                params.put("analysis", comment.getAnalysis());
                params.put("guide", comment.getGuide());
            }
            com.ixvivel.http.HttpClient.post(url, params, 2, this);
        }
    }

    /**
     * Posts on every call; it runs at start in mode 2 and again from handler message 2 after an
     * edit.
     */
    private void requestRemarkShow(String tid, String pid) {
        String url = "https://qa.example/im/ask/remark_show";
        if (requestFlags[3]) {
            requestFlags[3] = true;
        }
        showLoading(false);
        HttpParams params = new HttpParams();
        params.put("sid", application.userInfo.getKuaiwen_sid());
        params.put("tid", tid);
        params.put("pid", pid);
        com.ixvivel.http.HttpClient.post(url, params, 3, this);
    }

    /**
     * isShowLoading is false for the background prefetch that message 3 starts and true when the
     * user opens the rules.
     */
    private void requestRemarkRule(boolean isShowLoading) {
        String url = "https://qa.example/im/ask/remark_rule";
        if (!requestFlags[4]) {
            if (isShowLoading) {
                showLoading(false);
            }
            requestFlags[4] = true;
            HttpParams params = new HttpParams();
            params.put("sid", application.userInfo.getKuaiwen_sid());
            com.ixvivel.http.HttpClient.post(url, params, 4, this);
        }
    }

    @Override
    protected void showDataView(int requestId, String result) {
        super.showDataView(requestId, result);
        // Any response shows the content area, the rule response included.
        clContent.setVisibility(View.VISIBLE);

        switch (requestId) {
            case 0:
            case 1:
                try {
                    // Requests 0 and 1 share this parsing: a non-empty topic replaces the header,
                    // the reply array and the editable flag; an empty topic shows a toast and the
                    // empty view; a JSON error shows the empty view without a toast.
                    String topicData = JSONObject.parseObject(result).getString("topic");
                    if (!TextUtils.isEmpty(topicData)) {
                        topic = JSONObject.parseObject(topicData, ConsultPost.class);
                        tid = topic.getTid();
                        // 设置头部内容
                        topicAdapter.setDatas(topic);
                        // 设置回复
                        List<ConsultDetail> comments = JSONArray.parseArray(JSONObject.parseObject(result).getString("reply"), ConsultDetail.class);
                        // 任务编辑状态
                        int editable = JSONObject.parseObject(result).getIntValue("editable");
                        replyAdapter.setData(comments, editable, "claim", application);
                        // 推荐问题滚动到顶部
                        recyclerView.scrollToPosition(0);
                        // Cleared because the new question is shown from the top, so scrolling
                        // starts over for it.
                        scrolled = false;
                        recyclerView.setVisibility(View.VISIBLE);
                        findViewById(R.id.view_empty).setVisibility(View.GONE);
                    } else {
                        showShortToast("暂无可认领的数据");
                        recyclerView.setVisibility(View.GONE);
                        findViewById(R.id.view_empty).setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    recyclerView.setVisibility(View.GONE);
                    findViewById(R.id.view_empty).setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                try {
                    String award = JSONObject.parseObject(result).getString("award");
                    String next = JSONObject.parseObject(result).getString("next");
                    // The award string is shown as is; for example, an award of "5" gives the
                    // toast text "奖励 +5".
                    showAwardToast(award);
                    // 当前评论不可点击
                    replyAdapter.setEnableId(claimedPid);
                    // 2000ms后自动获取下一条
                    Message message = new Message();
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("json", next);
                    message.setData(bundle);
                    // The next question's JSON travels inside the message, so message 1 can show
                    // it and unlock actions without another request.
                    messageHandler.sendMessageDelayed(message, 2000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    // Unlike cases 0 and 1 there is no empty-topic check, and the single reply
                    // object is wrapped in a one-item list for the adapter.
                    topic = JSONObject.parseObject(JSONObject.parseObject(result).getString("topic"), ConsultPost.class);
                    tid = topic.getTid();
                    topicAdapter.setDatas(topic);

                    reply = JSONObject.parseObject(JSONObject.parseObject(result).getString("reply"), ConsultDetail.class);
                    List<ConsultDetail> sets = new ArrayList<>();
                    sets.add(reply);
                    replyAdapter.setData(sets, reply.getEditable(), "my_claim", application);
                    recyclerView.scrollToPosition(0);
                    // Editable 0 hides both title items; any other value shows the "修改" text,
                    // whose click reaches the title_tv_right case of handleTitleClick.
                    if (reply.getEditable() == 0) {
                        // 此回复不可编辑
                        titleRightIcon.setVisibility(View.GONE);
                        titleRightText.setVisibility(View.GONE);
                    } else {
                        titleRightIcon.setVisibility(View.GONE);
                        titleRightText.setVisibility(View.VISIBLE);
                        titleRightText.setText("修改");
                    }

                    recyclerView.setVisibility(View.VISIBLE);
                    findViewById(R.id.view_empty).setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                // The whole raw response is handed to the rule screen.
                ActivityNavigator.toOfflineClaimRuleActivity(this, result);
                break;
        }
    }

    @Override
    public void onAfter(String result, Exception exception, int requestId) {
        // The claim request is left out so that a successful claim stays locked until message 1; a
        // failed one is unlocked by the error callbacks below.
        if (requestId != 2) {
            actionEnabled = true;
        }
        // For the silent prefetch only the flag is cleared, so the rule request can be sent again
        // later.
        if (requestId == 4 && !ruleDialogPending) {
            requestFlags[requestId] = false;
        } else {
            super.onAfter(result, exception, requestId);
        }
    }

    @Override
    protected void showErrorMessage(int requestId, String result) {
        super.showErrorMessage(requestId, result);
        // Each error path unlocks actions, so a failed claim does not leave the screen stuck.
        actionEnabled = true;
    }

    @Override
    protected void showNetworkToast(Response info, int requestId) {
        super.showNetworkToast(info, requestId);
        actionEnabled = true;
    }

    @Override
    protected void showNetworkErrorMessage() {
        super.showNetworkErrorMessage();
        actionEnabled = true;
    }

    // =============================================================================================
    //                                      回复列表编辑点击
    // =============================================================================================
    @Override
    public void onEditClaimListener(ConsultDetail detail) {
        // Opens editor mode 1 with the current topic and the chosen reply.
        if (actionEnabled) {
            ActivityNavigator.toOfflineQuestionUpdatedReplyActivity(this, 1, topic, detail);
        }
    }

    // =============================================================================================
    //                                      回复列表认领点击
    // =============================================================================================
    @Override
    public void onClaimListener(ConsultDetail detail) {
        if (actionEnabled) {
            if (detail != null) {
                // Saved before the request so the success path can disable this reply's row.
                claimedPid = detail.getPid();
                requestRemarkMark(detail);
            } else {
                showShortToast("认领问题失败");
            }
        }
    }

    // =============================================================================================
    //                                      Message Handler
    // =============================================================================================
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new android.os.Handler() {
        // Handles three message codes: 1 shows the next question from JSON carried in the message,
        // 2 reloads the reply after an edit, and 3 starts the silent rule prefetch.
        @Override
        public void dispatchMessage(Message msg) {
            if (1 == msg.what) {
                try {
                    // Ends the lock that started with the claim, before the JSON is parsed, so a
                    // parse failure still leaves actions enabled.
                    actionEnabled = true;
                    String jsonStr = msg.getData().getString("json");
                    String topicStr = JSONObject.parseObject(jsonStr).getString("topic");
                    if (!TextUtils.isEmpty(topicStr)) {
                        recyclerView.setVisibility(View.VISIBLE);
                        findViewById(R.id.view_empty).setVisibility(View.GONE);
                        topic = JSONObject.parseObject(topicStr, ConsultPost.class);
                        tid = topic.getTid();
                        topicAdapter.setDatas(topic);
                        // 设置回复
                        List<ConsultDetail> comments = JSONArray.parseArray(JSONObject.parseObject(jsonStr).getString("reply"), ConsultDetail.class);
                        // 任务编辑状态
                        int editable = JSONObject.parseObject(jsonStr).getIntValue("editable");
                        replyAdapter.setData(comments, editable, "claim", application);
                        // 推荐问题滚动到顶部
                        recyclerView.scrollToPosition(0);
                        // Same steps as showDataView cases 0 and 1, except that an empty topic
                        // shows no toast.
                        scrolled = false;
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        findViewById(R.id.view_empty).setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    recyclerView.setVisibility(View.GONE);
                    findViewById(R.id.view_empty).setVisibility(View.VISIBLE);
                }
            } else if (2 == msg.what) {
                // 编辑修改成功后，自动获取修改内容
                requestRemarkShow(intentTid, intentPid);
            } else if (3 == msg.what) {
                ruleDialogPending = false;
                // 自动获取规则页面需要的信息
                requestRemarkRule(false);
            }
        }
    };

    // =============================================================================================
    //                                    编辑返回 or 认领返回
    // =============================================================================================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 17 is handled; type 1 means the claim was finished
        // in the editor and brings award and next-question JSON, type 2 means an edit was saved.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 17) {
            int type = data.getIntExtra("type", -1);
            // 认领
            if (type == 1) {
                // Repeats the claim success path of showDataView case 2: lock, award toast,
                // disable the claimed row, next question after 2000ms.
                actionEnabled = false;
                String award = data.getStringExtra("award");
                String json = data.getStringExtra("json");
                showAwardToast(award);
                // 当前评论不可点击
                replyAdapter.setEnableId(claimedPid);
                // 2000ms后显示新问题
                Message message = new Message();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("json", json);
                message.setData(bundle);
                messageHandler.sendMessageDelayed(message, 2000);
            } else if (type == 2) {
                // 修改
                showShortToast("修改成功");
                // Message 2 reloads through intentTid and intentPid, which are set only in mode 2.
                messageHandler.sendEmptyMessageDelayed(2, 2000);
            }
        }
    }

    // =============================================================================================
    //                                          显示弹框
    // =============================================================================================
    private void showClaimDialog() {
        if (!isFinishing()) {
            // The dialog is built once and reused; its two items send clicks to handleTitleClick,
            // whose matching cases dismiss it.
            if (null == claimDialog) {
                claimDialog = new Dialog(this, R.style.DialogStyleNoFullBGNoChange);
                View view = inflater.inflate(R.layout.dialog_offline_claim, null);
                view.findViewById(R.id.dialog_offline_claim_tv_my).setOnClickListener(this);
                view.findViewById(R.id.dialog_offline_claim_tv_rule).setOnClickListener(this);
                claimDialog.setContentView(view);
                // Places the menu at the top right of the window.
                claimDialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.RIGHT;
            }
            claimDialog.show();
        }
    }

    private void showAwardToast(String award) {
        LayoutInflater layoutInflater = getLayoutInflater();
        View layout = layoutInflater.inflate(R.layout.view_offline_claim_success_toast_layout, null);
        TextView tvMessage = (TextView) layout.findViewById(R.id.offline_toast_tv_award);
        tvMessage.setText("奖励 +" + award);
        // A custom-view toast, centred, built on the application context.
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
