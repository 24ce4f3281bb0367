/*
 * Lists the service records of one patient, with the patient's details in a list header. onCreate
 * and each "intent_action_refresh_record" broadcast run loadRecords for the openid given by the
 * caller. The response, request code 0, is parsed into patientRecord, which fills the header and a
 * new ServiceRecordAdapter. A row tap uses the record's type to choose a detail screen: types "3"
 * and "4" share one screen, while "2" and "1" each have their own. The "添加" title button opens
 * AddServiceRecordActivity for the same patient.
 */
package com.ts.zlzs.ui.cliniccenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.ScreenInfo;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.model.PatientRecord;
import com.ts.zlzs.service.adapter.ServiceRecordAdapter;

/**
 * 功能: 服务记录界面
 */
public class ServiceRecordsActivity extends BaseActivity {

    private TextView nameView;
    private TextView phoneView;
    private TextView ageView;
    private TextView idCardView;
    private TextView regionView;
    private TextView addressView;
    /**
     * Screen density read in setViews and passed to each new adapter.
     */
    private Float density;
    private ListView listView;
    private PatientRecord patientRecord;
    private Intent nextIntent;
    private ServiceRecordAdapter listAdapter;
    /**
     * Filled from the "openid" extra and sent as the "openid" request parameter; it is passed on
     * as "openId" to the add screen and to the screen for type "3" and "4" records.
     */
    private String openId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_servicerecord_layout);
        setViews();
        loadRecords();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_action_refresh_record");
        registerReceiver(refreshReceiver, intentFilter);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadRecords();
        }
    };

    /**
     * 加载服务记录数据
     */
    private void loadRecords() {
        // requestFlags[0] is set before the post, so a broadcast that arrives while it is still
        // set sends no second request.
        if (!requestFlags[0]) {
            showLoading();
            requestFlags[0] = true;
            HttpParams params = new HttpParams();
            params.put("sid", application.userInfo.kuaiwen_sid);
            params.put("openid", openId);
            HttpClient.post("https://api.example/im/soft/service_record", params, 0, this);
        }
    }

    @Override
    protected void showDataView(int requestCode, String result) {
        super.showDataView(requestCode, result);
        switch (requestCode) {
            case 0:
                patientRecord = JSON.parseObject(result, PatientRecord.class);
                // Sex code 1 selects the male label, and every other value, including unknown
                // ones, selects the female label.
                if (patientRecord.getUser().getSex() == 1) {
                    ageView.setText("（男," + patientRecord.getUser().getAge() + "岁）");
                } else {
                    ageView.setText("（女" + patientRecord.getUser().getAge() + "岁）");
                }
                nameView.setText(patientRecord.getUser().getNickname());
                phoneView.setText("电话：" + patientRecord.getUser().getTel());
                idCardView.setText("身份证：" + patientRecord.getUser().getIdentity_card());
                regionView.setText("小区：" + patientRecord.getUser().getRegion());
                addressView.setText("地址：" + patientRecord.getUser().getAddress());
                // A new adapter is built for each response, so a reload replaces the rows instead
                // of adding to them.
                listAdapter = new ServiceRecordAdapter(this, patientRecord, density, application);
                listView.setAdapter(listAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position 0 is the header view; rows map to the list in reverse order
                        if (position != 0) {
                            // Rows map to the list from its end: with 5 records, position 1 reads
                            // index 4 and position 5 reads index 0. Types "3" and "4" share one
                            // detail screen.
                            if (patientRecord.getList().get(patientRecord.getList().size() - position).getType().equals("3") || patientRecord.getList().get(patientRecord.getList().size() - position).getType().equals("4")) {
                                nextIntent = new Intent(ServiceRecordsActivity.this, ServiceRecordDetailActivity.class);
                                nextIntent.putExtra("id", patientRecord.getList().get(patientRecord.getList().size() - position).getId());
                                nextIntent.putExtra("openId", openId);
                                startActivityForResult(nextIntent, 1);
                            } else {
                                // Only "2" and "1" are handled here, so a row of any other type
                                // does nothing when tapped.
                                if (patientRecord.getList().get(patientRecord.getList().size() - position).getType().equals("2")) {
                                    nextIntent = new Intent(ServiceRecordsActivity.this, OnlineServiceRecordDetail.class);
                                    nextIntent.putExtra("id", patientRecord.getList().get(patientRecord.getList().size() - position).getId());
                                    startActivityForResult(nextIntent, 1);
                                } else if (patientRecord.getList().get(patientRecord.getList().size() - position).getType().equals("1")) {
                                    nextIntent = new Intent(ServiceRecordsActivity.this, PhoneServiceRecordDetail.class);
                                    nextIntent.putExtra("id", patientRecord.getList().get(patientRecord.getList().size() - position).getId());
                                    startActivityForResult(nextIntent, 1);
                                }
                            }
                        }
                    }

                });
                break;

            default:
                break;
        }
    }

    @Override
    protected void initVariable() {
        openId = getIntent().getStringExtra("openid");
    }

    @Override
    protected void setTitleViews() {
        // INVISIBLE hides the left icon but keeps its space in the title bar.
        titleLeftIcon.setVisibility(View.INVISIBLE);
        titleRightText.setText("添加");
        titleRightText.setVisibility(View.VISIBLE);
        titleText.setText("服务记录");
    }

    @Override
    protected void setViews() {
        density = ScreenInfo.getInstance(this).density;
        listView = (ListView) findViewById(R.id.act_fuwujilu_ls_jilu);
        View headerView = View.inflate(this, R.layout.layout_service_recorder_header, null);
        nameView = (TextView) headerView.findViewById(R.id.act_service_record_tv_name);
        ageView = (TextView) headerView.findViewById(R.id.act_service_record_tv_age);
        phoneView = (TextView) headerView.findViewById(R.id.act_service_record_tv_phone);
        idCardView = (TextView) headerView.findViewById(R.id.act_service_record_tv_idcard);
        regionView = (TextView) headerView.findViewById(R.id.act_service_record_tv_region);
        addressView = (TextView) headerView.findViewById(R.id.act_service_record_tv_address);
        // The header is added here, before showDataView sets any adapter; older Android versions
        // require headers to be added before setAdapter.
        listView.addHeaderView(headerView);
    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        switch (id) {
            case R.id.title_tv_right:
                Intent intent = new Intent(ServiceRecordsActivity.this, AddServiceRecordActivity.class);
                // Only the patient's openId is passed, so the add screen starts a new record
                // rather than an edit.
                intent.putExtra("openId", openId);
                startActivityForResult(intent, 1);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No reload happens here; the list refreshes only through the refresh broadcast.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null) {
            try {
                // Exceptions from unregistering are ignored, so onDestroy finishes even if the
                // receiver is not registered.
                unregisterReceiver(refreshReceiver);
            } catch (Exception e) {
            }
        }
    }
}
