package com.ts.zlzs.ui.clinic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;

/**
 * Reports a user, identified by the "openid" extra, with the text of the checked reason. The right
 * title button first submits. After a successful response, the button reads "完成", the finish
 * layout appears, and the button then leaves with RESULT_OK. The back button also returns
 * RESULT_OK once the report has gone through. Request code 0 is the only request, and
 * requestFlags[0] guards against double submission.
 */
public class ReportActivity extends BaseActivity {

    private RadioGroup reasonGroup;
    private String reportOpenId;
    /**
     * Closes the screen when the "intent_action_Kickout" broadcast arrives; it is registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver kickoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    private RelativeLayout finishLayout;
    /**
     * Set only in showDataView; it decides whether the title buttons submit or close with
     * RESULT_OK.
     */
    boolean submitted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_clinic_report_layout);
        registerReceiver(kickoutReceiver, new IntentFilter("intent_action_Kickout"));
        setViews();
    }

    @Override
    protected void initVariable() {
        reportOpenId = getIntent().getStringExtra("openid");
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("举报");
        titleLeftIcon.setVisibility(View.GONE);
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText("提交");
    }

    @Override
    protected void setViews() {
        reasonGroup = (RadioGroup) findViewById(R.id.act_clinic_report_radiogroup);
        finishLayout = (RelativeLayout) findViewById(R.id.act_clinic_report_layout_finish);
    }

    @Override
    protected void handleTitleClick(int viewId) {
        if (viewId == R.id.title_tv_right) {
            if (!submitted) {
                // The reason sent is the visible label of the checked radio button, not its id.
                RadioButton checked = (RadioButton) findViewById(reasonGroup.getCheckedRadioButtonId());
                submitReport(checked.getText().toString());
            } else {
                setResult(RESULT_OK);
                // After submission the right button acts as the back button, through the base
                // handler for the left icon.
                super.handleTitleClick(R.id.title_iv_left);
            }
        } else if (viewId == R.id.title_iv_left) {
            if (submitted) {
                setResult(RESULT_OK);
            }
            super.handleTitleClick(R.id.title_iv_left);
        }
    }

    private void submitReport(String reason) {
        if (requestFlags[0])
            return;
        requestFlags[0] = true;
        showLoading();
        HttpParams params = new HttpParams();
        params.put("sid", application.userInfo.kuaiwen_sid);
        params.put("content", reason);
        params.put("openid", reportOpenId);
        HttpClient.post("https://api.example/im/soft/report", params, 0, this);
    }

    @Override
    protected void showDataView(int requestCode, String response) {
        super.showDataView(requestCode, response);

        // Any success response marks the report done, because submitReport is the only request
        // this screen sends.
        submitted = true;
        titleRightText.setText("完成");
        finishLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        application.isClinicPageShowing = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        application.isClinicPageShowing = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(kickoutReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
