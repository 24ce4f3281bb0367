/*
 * Shows the announcement list, fetched once on creation, and opens a tapped announcement's link in
 * the in-app web page. loadNotices sends request code 0 and is skipped while requestFlags[0] is
 * set. showDataView builds a fresh adapter from the parsed response.
 */
package com.ts.zlzs.ui.cliniccenter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter2.NotificationAdapter;
import com.ts.zlzs.model.TopicItem;

import java.util.List;

public class NotificationActivity extends BaseActivity {
    private ListView listView;
    private List<TopicItem> notices;
    private NotificationAdapter adapter;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentLayout(R.layout.act_notification_layout);
        setViews();
        loadNotices();
    }

    private void loadNotices() {
        if (!requestFlags[0]) {
            showLoading();
            requestFlags[0] = true;
            HttpParams params = new HttpParams();
            params.put("sid", application.userInfo.kuaiwen_sid);
            HttpClient.post("https://api.clinic.example/im/soft/notice_list?sid=", params, 0, this);
        }
    }

    @Override
    protected void initVariable() {
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("公告");
        titleLeftIcon.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        listView = (ListView) findViewById(R.id.act_notification_ls_data);
        // Items exist only after showDataView sets the adapter, so notices is already filled when
        // a tap arrives.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                com.ts.zlzs.ui.ActivityNavigator.toAPPWeb(NotificationActivity.this, notices.get(position).getLink(), "");
            }
        });
    }

    @Override
    protected void showDataView(int requestType, String response) {
        super.showDataView(requestType, response);
        if (requestType == 0) {
            notices = JSONArray.parseArray(response, TopicItem.class);
            // A new adapter is made for each response, so the list shows only the latest result.
            adapter = new NotificationAdapter(this, notices);
            listView.setAdapter(adapter);
        }
    }

}
