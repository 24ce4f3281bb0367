/*
 * Lets the user report a topic named by the "tid" extra. It fetches the report reasons, shows them
 * as a single-choice list, then posts the chosen reason. Request code 0 is the reason-list fetch
 * and code 1 the submission. Both come back to showDataView, showNetworkToast and
 * showErrorMessage, which branch on that code. The submit button in the title bar stays hidden
 * until onItemClick picks a reason, so reasonId is set before submitReport can be reached from the
 * title click.
 */
package com.ts.zlzs.ui.offline;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Response;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.offline.adapter.ReportAdapter;
import com.ts.zlzs.model2.SelectItem;

import java.util.ArrayList;
import java.util.List;

public class OfflineReportActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * topicId comes from the launching intent and is sent with both requests.
     */
    private String topicId;
    /**
     * Holds the chosen reason's id as a string; onItemClick sets it.
     */
    private String reasonId;

    private ListView reportList;
    private ReportAdapter reportAdapter;

    /**
     * Shared with the adapter and with onItemClick, which indexes into it by list position;
     * showDataView replaces it with the parsed reasons.
     */
    private List<SelectItem> items = new ArrayList<>();

    private LinearLayout contentLayout;
    private LinearLayout statusLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_offline_report_layout);

        // setViews attaches reportAdapter, which initVariable creates, so the adapter has to exist
        // before this call.
        setViews();

        loadReportConfig();
    }

    @Override
    protected void initVariable() {
        topicId = getIntent().getStringExtra("tid");

        reportAdapter = new ReportAdapter(this, items);
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("举报");
        titleRightText.setText("提交");
        titleLeftIcon.setVisibility(View.GONE);
        // Hidden here and shown by onItemClick once a reason is selected.
        titleRightText.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        reportList = (ListView) findViewById(R.id.act_offline_report_lv);
        contentLayout = (LinearLayout) findViewById(R.id.act_offline_content);
        statusLayout = (LinearLayout) findViewById(R.id.flay_offline_lay_status);
        statusLayout.setVisibility(View.GONE);

        reportList.setOnItemClickListener(this);
        reportList.setAdapter(reportAdapter);
    }

    @Override
    protected void handleTitleClick(int v_id) {
        super.handleTitleClick(v_id);

        // The retry view gets this activity as its click listener in showNetworkToast, and its id
        // is handled here alongside the title button.
        switch (v_id) {
            case R.id.title_tv_right:
                submitReport();
                break;
            case R.id.flay_offline_lay_tv_retry:
                loadReportConfig();
                break;
        }
    }

    private void loadReportConfig() {
        // While requestFlags[0] is set, a second config request is skipped; the flag is set before
        // posting.
        if (!requestFlags[0]) {
            requestFlags[0] = true;
            showLoading();

            HttpParams params = new HttpParams();
            params.put("sid", application.userInfo.kuaiwen_sid);
            params.put("act", "config");
            params.put("tid", topicId);
            HttpClient.post("https://qa.example/im/ask/report", params, 0, this);
        }
    }

    private void submitReport() {
        if (!requestFlags[1]) {
            requestFlags[1] = true;
            showLoading();

            HttpParams params = new HttpParams();
            params.put("sid", application.userInfo.kuaiwen_sid);
            params.put("act", "report");
            params.put("tid", topicId);
            params.put("rid", reasonId);
            // Both actions post to the same address, and the "act" value picks between listing
            // reasons ("config") and filing the report ("report").
            HttpClient.post("https://qa.example/im/ask/report", params, 1, this);
        }
    }

    @Override
    protected void showDataView(int requestCode, String result) {
        super.showDataView(requestCode, result);
        statusLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        switch (requestCode) {
            case 0:
                // Parses the reply as a JSON array of SelectItem and hands the new list to the
                // adapter, so items and the adapter's rows match by position.
                items = JSONArray.parseArray(result, SelectItem.class);
                reportAdapter.setDatas(items);
                break;
            case 1:
                showShortToast("举报成功，我们将对该问题进行处理");
                // After a successful report the screen closes.
                finish();
                break;
        }
    }

    @Override
    protected void showNetworkToast(Response error, int requestCode) {
        super.showNetworkToast(error, requestCode);
        // Only a failed reason-list load swaps the content for the status panel with a retry
        // button; a failed submission gets just the base toast.
        if (requestCode == 0) {
            statusLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            findViewById(R.id.flay_offline_lay_tv_retry).setVisibility(View.VISIBLE);
            findViewById(R.id.flay_offline_lay_tv_retry).setOnClickListener(this);
        }
    }

    @Override
    protected void showErrorMessage(int requestCode, String msg) {
        super.showErrorMessage(requestCode, msg);
        // A server-side error on the reason list hides the retry button and shows the returned
        // message in the status panel.
        if (requestCode == 0) {
            findViewById(R.id.flay_offline_lay_tv_retry).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.flay_offline_tv_msg)).setText(msg);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        reasonId = items.get(position).getId() + "";
        titleRightText.setVisibility(View.VISIBLE);
        // Single selection: every row is cleared and only the tapped one is marked. Tapping row 2
        // of four leaves rows 0, 1 and 3 unselected and row 2 selected.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelect(false);
        }
        items.get(position).setSelect(true);
        reportAdapter.setDatas(items);
    }
}
