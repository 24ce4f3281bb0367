/*
 * Shows one patient's case records, identified by the user_code intent extra, as a pull-to-refresh
 * list and opens the add/edit screen for them. loadCases posts a paged request with response flag
 * 0, and showDataView routes that flag to showCases. showCases parses the JSON into CaseRecord
 * objects and merges them into list_all, the list that both the adapter and the edit listener
 * read. A full page of ten records turns on load-more, and returning from add or edit with
 * RESULT_OK triggers a delayed refresh.
 */
package com.ts.zlzs.ui.index.bingli;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.PatientCaseAdapter;
import com.ts.zlzs.model.entity.CaseImage;
import com.ts.zlzs.model.entity.CaseRecord;

import java.util.ArrayList;
import java.util.List;

public class PatientCaseActivity extends BaseActivity implements PullableViewListener {
    private JKYRefreshListView lv;
    private TextView tv_no_data;
    private PatientCaseAdapter adapter;
    /**
     * Records gathered across all loaded pages. The adapter is built on this list and edit clicks
     * index into it, so it must stay in display order.
     */
    private List<CaseRecord> list_all = new ArrayList<>();//所有病例
    /**
     * Holds only the records from the latest response; each parse replaces it.
     */
    private List<CaseRecord> list = new ArrayList<>();//每次刷新获得的病例
    private String user_code="";

    /**
     * Page number sent to the server: a first load or a refresh resets it to 1, and load-more
     * increments it.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.view_base_refresh_layout);
        setViews();
    }

    @Override
    protected void initVariable() {
        adapter = new PatientCaseAdapter(list_all,PatientCaseActivity.this,lisneter,application);
        user_code=getIntent().getStringExtra("user_code");
        // No request is made when the extra is missing or empty, so the list stays blank.
        if(!TextUtils.isEmpty(user_code)){
            loadCases(1);
        }
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("患者病历");
        titleRightIcon.setVisibility(View.GONE);
        titleRightText.setText("添加");
        titleRightText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setViews() {
        tv_no_data=(TextView)findViewById(R.id.view_defalut_empty_tv_no_data);
        lv=(JKYRefreshListView)findViewById(R.id.view_base_refresh_lv);
        lv.setAdapter(adapter);
        lv.setPullableViewListener(this);
        lv.setPullToRefreshEnable(true);
        // Load-more stays off until showCases receives a full page.
        lv.setPullLoadEnable(false);
    }

    /**
     *
     * @param load_flag     1表示第一次，2 下拉刷新 ，3表示上拉加载更多
     */
    private void loadCases(int load_flag){
        // Requests are skipped while requestFlags[0] is true; this method reads the flag but does
        // not set it.
        if (!requestFlags[0]) {
            if(load_flag==1){
                showLoading();
                page=1;
            }else if(load_flag==2){
                page=1;
            }else {
                // Load-more advances the page before sending, so page 2 becomes page 3.
                page++;
            }

            HttpParams params = new HttpParams();
            params.put("user_code", user_code);
            params.put("sid", application.userInfo.kuaiwen_sid);
            params.put("page", page + "");
            // The page size of 10 matches the full-page check in showCases.
            params.put("count","10");
            // Response flag 0 is the case that showDataView sends to showCases.
            HttpClient.post("https://im.casebook.example/im/soft/patient_case", params, 0, this);
        }
    }

    @Override
    protected void showDataView(int flags, String json) {
        super.showDataView(flags, json);
        switch (flags) {
            case 0:
                showCases(json);
                break;
        }
    }

    /**
     * 展示病例
     */
    private void showCases(String json) {
        // Both indicators are stopped whichever gesture started the request.
        lv.onFinishLoadMore();
        lv.onFinishRefresh();
        list.clear();
        // Page 1 means a first load or a refresh, so earlier records are dropped instead of
        // appended to.
        if(page==1){
            list_all.clear();
        }

        list=JSONArray.parseArray(json,CaseRecord.class);
        if(list.size()>0){
            tv_no_data.setVisibility(View.GONE);
            for (int i = 0; i < list.size(); i++) {
                // Each record carries its images as a JSON string; it is parsed into CaseImage
                // objects and attached to that same record.
                List<CaseImage> tImage = JSONArray.parseArray(list.get(i).getImages(), CaseImage.class);
                list.get(i).setCaseImageList(tImage);
            }
            list_all.addAll(list);
            adapter.setDatas(list_all);
            //判断是否到最后一页，是，则底部显示无更多
            if(list.size()<10){
                lv.setPullLoadEnable(false);
            }else{
                lv.setPullLoadEnable(true);
            }
        }else{
            // An empty response on any page, including a load-more page, shows the empty-state
            // text and turns off load-more.
            tv_no_data.setVisibility(View.VISIBLE);
            lv.setPullLoadEnable(false);
        }

    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        switch (id) {
            case R.id.title_tv_right:
                //添加病例
                Intent intent_add=new Intent(this, AddOrEditPatientCaseActivity.class);
                intent_add.putExtra("is_edit",false);
                intent_add.putExtra("user_code",user_code);
                // Editing uses the same request code 201, so onActivityResult handles both cases
                // the same way.
                startActivityForResult(intent_add, 201);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 201://添加或编辑病例完成后，回到此界面时，刷新数据。
                    // The list reloads from page 1 one second after returning; results other than
                    // RESULT_OK leave it untouched.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadCases(2);
                        }
                    }, 1000);
                    break;
                default:
                    break;
            }
        }
    }

    PatientCaseAdapter.EditCaseListener lisneter=new PatientCaseAdapter.EditCaseListener() {
        @Override
        public void editCaseListener(int position, View viewClicked) {
            Intent intent_edit=new Intent(PatientCaseActivity.this, AddOrEditPatientCaseActivity.class);
            intent_edit.putExtra("is_edit",true);
            // The clicked position is used directly as an index into list_all, with no header
            // offset.
            intent_edit.putExtra("patient_case",list_all.get(position));
            intent_edit.putExtra("user_code",user_code);
            startActivityForResult(intent_edit, 201);
        }
    };

    @Override
    public void onRefresh() {
        loadCases(2);
    }

    @Override
    public void onLoadMore() {
        loadCases(3);
    }
}
