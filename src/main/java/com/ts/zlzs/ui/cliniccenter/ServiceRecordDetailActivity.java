/*
 * Shows one service record fetched by the id passed in the launching intent, and lets the user
 * edit it. loadDetail posts the request, and showDataView fills the text views and image grid from
 * the parsed response. A broadcast or a return from the edit screen triggers loadDetail again. The
 * title's left button closes the screen with a result code that says whether an edit was opened.
 */
package com.ts.zlzs.ui.cliniccenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.BigImageDialog;
import com.ixvivel.libs.util.TimeUtil;
import com.ixvivel.libs.views.NOScrollGridView;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.model.ConsultationMessage;
import com.ts.zlzs.model.ImageItem;
import com.ts.zlzs.service.adapter.ServiceImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class ServiceRecordDetailActivity extends BaseActivity {

    private TextView contentView;
    private TextView timeView;
    private TextView typeView;
    private TextView levelView;
    private TextView commentContentView;
    private TextView commentDateView;
    /**
     * Shown only when the record has at least one image; tapping a cell opens a full-size preview.
     */
    private NOScrollGridView pictureGrid;
    /**
     * Last parsed response; the edit screen receives it as its starting data.
     */
    private ConsultationMessage detailBean;
    private String recordId;
    /**
     * Set to 1 once the edit screen returns, so closing reports result 2 instead of 0.
     */
    private int edited = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_recorddetail_layout);
        setViews();
        loadDetail();
        // Registered here and unregistered in onDestroy, so any "intent_action_refresh_record"
        // broadcast refetches the record while this screen exists.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_action_refresh_record");
        registerReceiver(refreshReceiver, intentFilter);
    }

    private void loadDetail() {
        // requestFlags[0] guards request code 0: a call made while the flag is set sends nothing.
        // The flag is set before posting, so overlapping triggers such as a broadcast and an edit
        // return send only one request.
        if (!requestFlags[0]) {
            requestFlags[0] = true;
            showLoading();
            HttpParams params = new HttpParams();
            params.put("sid", application.userInfo.kuaiwen_sid);
            params.put("id", recordId);
            // Request code 0 routes the response to the case 0 branch of showDataView.
            HttpClient.post("https://api.example/im/soft/service_record_detail", params, 0, this);
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadDetail();
        }
    };

    @Override
    protected void showDataView(int requestCode, String result) {
        super.showDataView(requestCode, result);
        switch (requestCode) {
            case 0:
                // The edit action appears only after a detail has been parsed, so detailBean is
                // set before the edit screen can be opened.
                titleRightText.setVisibility(View.VISIBLE);
                detailBean = JSON.parseObject(result, ConsultationMessage.class);
                contentView.setText(detailBean.getContent());
                // add_time holds seconds, while the formatter takes milliseconds; for example,
                // 1500 becomes 1500000.
                timeView.setText(TimeUtil.getFormatTimeFromTimestamp(Long.parseLong(detailBean.getAdd_time()) * 1000, "yyyy-MM-dd HH:mm"));
                // Type codes "1" to "4" map to phone, online, home visit and clinic labels. Any
                // other code leaves typeView's previous text unchanged.
                if (detailBean.getType().equals("1")) {
                    typeView.setText("电话访问");
                } else if (detailBean.getType().equals("2")) {
                    typeView.setText("在线随访");
                } else if (detailBean.getType().equals("3")) {
                    typeView.setText("家庭上门");
                } else if (detailBean.getType().equals("4")) {
                    typeView.setText("机构门诊");
                }
                levelView.setText(detailBean.getCom_level());
                commentContentView.setText(detailBean.getCom_content());
                commentDateView.setText(TimeUtil.getFormatTimeFromTimestamp(Long.parseLong(detailBean.getCom_time()) * 1000, "yyyy-MM-dd HH:mm"));
                if (detailBean.getImages().size() > 0) {
                    pictureGrid.setVisibility(View.VISIBLE);
                    // The adapter receives the list from detailBean, so the grid positions match
                    // the indexes that openImagePreview uses.
                    pictureGrid.setAdapter(new ServiceImageAdapter(detailBean.getImages(), this, application));
                    pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            openImagePreview(position, detailBean.getImages());

                        }
                    });
                } else {
                    pictureGrid.setVisibility(View.GONE);
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void initVariable() {
        // The record id arrives as the "id" string extra and is sent as the "id" parameter in
        // loadDetail.
        recordId = getIntent().getStringExtra("id");
    }

    @Override
    protected void setTitleViews() {
        titleLeftIcon.setVisibility(View.GONE);
        titleText.setText("服务记录详情");
        titleRightText.setText("修改");
    }

    @Override
    protected void setViews() {
        contentView = (TextView) findViewById(R.id.act_recorddetail_tv_content);
        timeView = (TextView) findViewById(R.id.act_recorddetail_tv_time);
        typeView = (TextView) findViewById(R.id.act_recorddetail_tv_type);
        levelView = (TextView) findViewById(R.id.act_recorddetail_tv_level);
        commentContentView = (TextView) findViewById(R.id.act_recorddetail_tv_comment_content);
        commentDateView = (TextView) findViewById(R.id.act_recorddetail_tv_comment_date);
        pictureGrid = (NOScrollGridView) findViewById(R.id.act_recorddetail_gv_picture);
    }

    private void openImagePreview(int index, List<ImageItem> items) {
        // Copies the URLs in list order, so index still points at the tapped image.
        List<String> lists = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            lists.add(items.get(i).getUrl());
        }
        new BigImageDialog(this, lists, index, null, null);
    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        switch (id) {
            case R.id.title_iv_left:
                // Result 2 tells the caller the record may have changed; result 0 means no edit
                // screen was opened.
                if (edited == 1) {
                    setResult(2);
                    finish();
                } else {
                    setResult(0);
                    finish();
                }
                break;
            case R.id.title_tv_right:
                Intent intent = new Intent(ServiceRecordDetailActivity.this, AddServiceRecordActivity.class);
                intent.putExtra("is_edit", true);
                // Passes the current record with is_edit set, so the edit screen can prefill its
                // fields from it.
                intent.putExtra("serviceRecordDetailBean", detailBean);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Any return from the edit screen counts as an edit, whatever the resultCode, and the
            // detail is fetched again.
            case 1:
                edited = 1;
                loadDetail();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null) {
            // Any exception from unregistering is caught and ignored, so destruction continues.
            try {
                unregisterReceiver(refreshReceiver);
            } catch (Exception e) {
            }
        }
    }
}
