/*
 * Shows one micro-video question and lets the user claim it, record an answer for it, or cancel
 * the claim. The detail request fills in the title. The claimed flag, taken first from the intent
 * and later set by a successful claim, picks which buttons and guide text setClaimedLayout shows.
 * The three requests use request codes 0, 1 and 2, each guarded by the requestFlags entry of the
 * same number, and showDataView routes each reply by that code. A broadcast whose action is this
 * class name closes the screen.
 */
package com.ts.zlzs.ui.cliniccenter.microvideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import okhttp3.Response;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.utils.PermissionUtils;
import com.ts.zlzs.views.DialogHelper;

/**
 * desc 微视频问题详情activity
 */

public class MVQuestionDetailsActivity extends BaseActivity {
    private TextView titleView, claimButton, recordingButton, cancelClaimButton, guideText;
    private LinearLayout claimLayout, recordingLayout;

    /**
     * questionId starts from the intent and is replaced by the id in the detail reply; the claim,
     * cancel and recording actions all use the current value.
     */
    private String title,questionId;
    /**
     * Comes from the isClaim extra, and is false when that extra is absent.
     */
    private boolean claimed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_mv_question_details_layout);
        setViews();
        requestDetail();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ts.zlzs.ui.cliniccenter.microvideo.MVQuestionDetailsActivity");
        registerReceiver(finishReceiver, filter);
    }

    @Override
    protected void initVariable() {
        questionId = getIntent().getStringExtra("questionId");
        claimed = getIntent().getBooleanExtra("isClaim", false);
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("问题详情");
        titleRightText.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setViews() {
        titleView = (TextView) findViewById(R.id.act_mv_question_details_tv_title);
        claimButton = (TextView) findViewById(R.id.act_mv_question_tv_claim);
        recordingButton = (TextView) findViewById(R.id.act_mv_question_tv_recording);
        cancelClaimButton = (TextView) findViewById(R.id.act_mv_question_tv_cancel_claim);
        claimLayout = (LinearLayout) findViewById(R.id.act_mv_question_details_lay_claim);
        recordingLayout = (LinearLayout) findViewById(R.id.act_mv_question_details_lay_recording);
        guideText = (TextView) findViewById(R.id.act_mv_question_details_tv_guide);
        claimButton.setOnClickListener(this);
        cancelClaimButton.setOnClickListener(this);
        recordingButton.setOnClickListener(this);
        // Sets up the buttons from the intent's claim state before any reply arrives.
        setClaimedLayout(claimed);
    }

    //请求问题详情
    private void requestDetail() {
        // Request code 0; while requestFlags[0] is set, a second call sends nothing.
        if (!requestFlags[0]) {
            requestFlags[0] = true;
            showLoading();
            HttpParams params = new HttpParams();
            params.put("sid", application.userInfo.getKuaiwen_sid());
            params.put("id",questionId);
            HttpClient.post("https://api.example/im/soft/v_detail", params, 0, this);
        }
    }

    //请求问题认领
    private void requestClaim(String questionId){
        // Request code 1; on success, showDataView switches to the claimed layout.
        if (!requestFlags[1]) {
            requestFlags[1] = true;
            showLoading();
            HttpParams params = new HttpParams();
            params.put("sid", application.userInfo.getKuaiwen_sid());
            params.put("id",questionId);
            HttpClient.post("https://api.example/im/soft/v_claim", params, 1, this);
        }
    }

    //请求取消认领
    private void requestCancelClaim(String questionId){
        // Request code 2; on success, the screen finishes.
        if (!requestFlags[2]) {
            requestFlags[2] = true;
            showLoading();
            HttpParams params = new HttpParams();
            params.put("sid", application.userInfo.getKuaiwen_sid());
            params.put("id",questionId);
            HttpClient.post("https://api.example/im/soft/v_claim_cancel", params, 2, this);
        }
    }

    @Override
    protected void handleTitleClick(int res) {
        super.handleTitleClick(res);
        if (res == R.id.act_mv_question_tv_claim){
            //请求认领
            requestClaim(questionId);
        }else if (res == R.id.act_mv_question_tv_recording){
            //进入录制视频界面
            PermissionUtils.hiPermissionVideo(this, "录制视频", new PermissionUtils.PermissionCallback() {
                @Override
                public void callback() {
                    // Recording opens only from the video permission callback, carrying the
                    // current title and question id.
                    ActivityNavigator.toMVRecordingActivity(MVQuestionDetailsActivity.this,title,questionId);
                }
            });
        }else if (res == R.id.act_mv_question_tv_cancel_claim){
            //取消认领
            DialogHelper.showDialog(this, null, "确定取消对：" + title + "问题的认领?", "确认", "取消", new View.OnClickListener() {
                // Only the OK button, identified by its view id, triggers the cancel request.
                public void onClick(View view) {
                    if (view.getId() == R.id.dialog_prompt_btn_ok) {
                        requestCancelClaim(questionId);
                    }
                }
            },true,false,false,false,null);
        }
    }

    //显示问题详情
    private void showDetail(String result) {
        findViewById(R.id.act_mv_question_details_layout).setVisibility(View.VISIBLE);
        title = JSONObject.parseObject(result).getString("title");
        // The server's id overwrites the one from the intent.
        questionId = JSONObject.parseObject(result).getString("id");

        // An empty title leaves whatever the title view already shows.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    @Override
    protected void showDataView(int requestCode, String result) {
        super.showDataView(requestCode, result);
        switch (requestCode){
            case 0:
                Logger.d(result);
                showDetail(result);
                break;
            case 1:
                // The flag and the layout change together, so the stored state matches the visible
                // buttons.
                claimed=true;
                setClaimedLayout(true);
                break;
            case 2:
                finish();
                break;
        }
    }

    @Override
    protected void showNetworkToast(Response error, int requestCode) {
        super.showNetworkToast(error, requestCode);
        // Only a failed detail load closes the screen; a failed claim or cancel leaves it open for
        // another try.
        if (requestCode==0){
            exitWithAnimation();
        }
    }

    @Override
    protected void showErrorMessage(int requestCode, String msg) {
        super.showErrorMessage(requestCode, msg);
        if (requestCode==0){
            exitWithAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
        super.onDestroy();
    }

    /**
     * Unlike the notice screen, this receiver only finishes and sends no broadcast of its own.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    //设置问题是否已认领状态布局
    private void setClaimedLayout(boolean claimed){
        // Claimed shows the cancel and record buttons plus the recording panel with the HTML guide
        // from resources; unclaimed shows only the claim panel and button.
        if (claimed){
            cancelClaimButton.setVisibility(View.VISIBLE);
            recordingButton.setVisibility(View.VISIBLE);
            claimLayout.setVisibility(View.GONE);
            recordingLayout.setVisibility(View.VISIBLE);
            claimButton.setVisibility(View.GONE);
            String html=getResources().getString(R.string.mv_question_details_guide);
            guideText.setText(Html.fromHtml(html));
        }else{
            cancelClaimButton.setVisibility(View.GONE);
            recordingButton.setVisibility(View.GONE);
            claimLayout.setVisibility(View.VISIBLE);
            recordingLayout.setVisibility(View.GONE);
            claimButton.setVisibility(View.VISIBLE);
        }
    }
}
