/*
 * Shows one phone follow-up service record. onCreate builds the views, posts a detail request for
 * the record id and registers a receiver, so an "intent_action_refresh_record" broadcast sends the
 * same request again. The response arrives in showDataView, is parsed into a ChatEntry kept in
 * recordBean, and fills the date, type, summary, content, level and comment views. The title's
 * right button opens the edit screen from recordBean and the summary text on screen, so it does
 * nothing until a response has been parsed. onDestroy removes the receiver.
 */
package com.ts.zlzs.ui.cliniccenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.TimeUtil;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.model.ChatEntry;
import com.ts.zlzs.ui.ActivityNavigator;

/**
 * 功能: 电话随访详情界面
 */
public class PhoneServiceRecordDetail extends BaseActivity {

    /**
     * Stays null until the first response is parsed, which is why handleTitleClick checks it
     * before opening the edit screen.
     */
    private ChatEntry recordBean;
    private TextView timeView;
    private TextView typeView;
    private TextView dateView;
    private TextView contentView;
    private TextView summaryView;
    private TextView levelView;
    private TextView commentView;
    /**
     * Filled from the "id" extra in initVariable and sent as the "id" parameter of each detail
     * request.
     */
    private String recordId;
    private LinearLayout summaryLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setViews, or the findViewById calls there would find no
        // views.
        setContentLayout(R.layout.act_phone_service_record_layout);
        setViews();
        loadDetail();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_action_refresh_record");
        // The receiver registered here is the one onDestroy unregisters, so the two calls must
        // stay paired.
        registerReceiver(refreshReceiver, intentFilter);
    }

    /**
     * A field initializer runs when the activity object is built, so this is already non-null when
     * onCreate registers it.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadDetail();
        }
    };

    /**
     * 请求电话随访详情数据
     */
    private void loadDetail() {
        // requestFlags[0] is set before the post, so a refresh broadcast that arrives while it is
        // still set sends no second request; the response comes back with request code 0.
        if (!requestFlags[0]) {
            showLoading();
            requestFlags[0] = true;
            HttpParams params = new HttpParams();
            params.put("sid", application.userInfo.kuaiwen_sid);
            params.put("id", recordId);
            HttpClient.post("https://api.example/im/soft/service_record_detail", params, 0, this);
        }
    }

    @Override
    protected void initVariable() {
        recordId = getIntent().getStringExtra("id");
    }

    @Override
    protected void setTitleViews() {
        titleLeftIcon.setVisibility(View.GONE);
        titleText.setText("服务记录详情");
        titleRightText.setText("修改");
        titleRightText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setViews() {
        timeView = (TextView) findViewById(R.id.act_phone_service_record_time);
        typeView = (TextView) findViewById(R.id.act_phone_service_record_type);
        dateView = (TextView) findViewById(R.id.act_phone_service_record_date);
        contentView = (TextView) findViewById(R.id.act_phone_service_record_content);
        summaryView = (TextView) findViewById(R.id.act_phone_service_record_summary);
        levelView = (TextView) findViewById(R.id.act_phone_service_record_level);
        commentView = (TextView) findViewById(R.id.act_phone_service_record_comment);
        summaryLayout = (LinearLayout) findViewById(R.id.act_online_service_record_ll_summary);
    }

    @Override
    protected void showDataView(int requestCode, String result) {
        super.showDataView(requestCode, result);
        // add_time and com_time are read as seconds, so "1500000000" becomes 1500000000000 ms
        // after the multiply by 1000; a null or non-numeric string makes Long.parseLong throw.
        recordBean = JSONObject.parseObject(result, ChatEntry.class);
        // 随访时间
        timeView.setText(TimeUtil.getFormatTimeFromTimestamp(Long.parseLong(recordBean.getAdd_time()) * 1000, "yyyy-MM-dd"));
        // 随访类型
        typeView.setText("电话访问");
        // 随访日期
        dateView.setText(TimeUtil.getFormatTimeFromTimestamp(Long.parseLong(recordBean.getCom_time()) * 1000, "yyyy-MM-dd  HH:mm"));
        // 小结信息
        if (recordBean.getSummary() == null || recordBean.getSummary().length() == 0) {
            // The text is still set when the summary is null or empty, so handleTitleClick later
            // reads the empty text rather than an older summary.
            summaryView.setText(recordBean.getSummary());
            summaryLayout.setVisibility(View.GONE);
        } else {
            // A non-empty summary brings the row back, since an earlier response may have hidden
            // it.
            summaryLayout.setVisibility(View.VISIBLE);
            summaryView.setText(recordBean.getSummary());
        }

        // 随访内容
        contentView.setText(recordBean.getContent());
        // 评价级别
        levelView.setText(recordBean.getCom_level());
        // 评语
        commentView.setText(recordBean.getCom_content());
    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        switch (id) {
            case R.id.title_tv_right:
                if (recordBean != null) {
                    // The summary comes from summaryView, not from recordBean, and the fourth
                    // argument is passed as true.
                    ActivityNavigator.toAddPhoneServiceRecord(PhoneServiceRecordDetail.this, recordBean.getId(), recordBean.getContent(), true, summaryView.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null) {
            // Any exception from unregistering, for example when the receiver is not registered,
            // is ignored so onDestroy always completes.
            try {
                unregisterReceiver(refreshReceiver);
            } catch (Exception e) {
            }
        }
    }
}
