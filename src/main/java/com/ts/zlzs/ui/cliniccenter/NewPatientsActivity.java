/*
 * Lists patients who have asked to join the doctor's list, ten per page, and lets the doctor
 * accept a request, delete a row with a swipe, or open a chat. Every network call goes through
 * HttpClient.post with a request code (0 list, 1 accept, 2 delete, 3 chat status) and this
 * activity as the callback, and showDataView branches on that code. Each sender skips its call
 * while its slot in requestFlags is set. selectedPosition carries the tapped row from an accept or
 * delete into the matching response, and chatTarget carries the patient from the tap into the
 * chat-status response that opens the chat.
 */
package com.ts.zlzs.ui.cliniccenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.DensityUtil;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ixvivel.libs.views.swipemenulistview.SwipeMenu;
import com.ixvivel.libs.views.swipemenulistview.SwipeMenuCreator;
import com.ixvivel.libs.views.swipemenulistview.SwipeMenuItem;
import com.ixvivel.libs.views.swipemenulistview.SwipeMenuListView;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter2.PatientListAdapter;
import com.ts.zlzs.data.model.ConversationItem;
import com.ts.zlzs.model.BlockItem;
import com.ts.zlzs.model.UserSummary;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

public class NewPatientsActivity extends BaseActivity implements PullableViewListener {
    /**
     * Rows shown by the adapter, which is built on this same list, so the list is cleared and
     * appended in place rather than replaced.
     */
    private List<UserSummary> patients;
    private PatientListAdapter adapter;
    private View.OnClickListener agreeClickListener;
    private TextView tipsView;
    private SwipeMenuListView patientListView;
    private int page = 1;
    /**
     * Rows from the latest page only; their count decides whether another page may exist.
     */
    private List<UserSummary> loadedPatients;
    /**
     * Index into patients of the row being accepted or deleted; it is set before the request and
     * read again when that request's response arrives.
     */
    private int selectedPosition;
    /**
     * Patient the chat will be opened with; it is filled before checkChatStatus and may get a
     * group id in the code 3 response.
     */
    ConversationItem chatTarget;
    private BlockItem chatStatus;
    /**
     * Acts on the patient-apply broadcast only when the stored per-user flag is set. The flag is
     * cleared before the same action is broadcast again, so when this receiver gets its own echo
     * the flag is false and the reload does not repeat in a loop.
     */
    private BroadcastReceiver applyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (dataHelper.getBooleanData("msg_patient_apply_" + application.userInfo.uid, false)) {
                loadPatients(1);
                dataHelper.setBooleanData("msg_patient_apply_" + application.userInfo.uid, false);
                sendBroadcast(new Intent("intent_action_message_notify_patient_apply"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentLayout(R.layout.act_new_patients_layout);
        setViews();
        loadPatients(1);
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_action_message_notify_patient_apply");
        // The receiver is registered before the flag is cleared and the broadcast is sent, so it
        // also receives this broadcast but finds the flag false and does nothing.
        registerReceiver(applyReceiver, filter);
        dataHelper.setBooleanData("msg_patient_apply_" + application.userInfo.uid, false);
        sendBroadcast(new Intent("intent_action_message_notify_patient_apply"));
    }

    @Override
    protected void initVariable() {
        patients = new ArrayList<UserSummary>();
        loadedPatients = new ArrayList<UserSummary>();
        agreeClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button's tag must hold the row index as an Integer, or the cast throws.
                selectedPosition = ((Integer) v.getTag());
                acceptPatient();
            }
        };
        // The adapter gets agreeClickListener, so an accept button in a row leads to acceptPatient
        // for that row.
        adapter = new PatientListAdapter(this, patients, agreeClickListener, application);
    }

    @Override
    protected void setTitleViews() {
        titleLeftIcon.setVisibility(View.GONE);
        titleText.setText("新的患者");
    }

    @Override
    protected void setViews() {
        tipsView = (TextView) findViewById(R.id.act_new_patient_tv_tips);
        patientListView = (SwipeMenuListView) findViewById(R.id.act_new_patient_ls_patient);
        patientListView.setAdapter(adapter);
        // Both pull gestures start off; load-more is switched on only after a full page arrives.
        patientListView.setPullLoadEnable(false);
        patientListView.setPullToRefreshEnable(false);
        patientListView.setPullableViewListener(this);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem delItem = new SwipeMenuItem(getApplicationContext());
                delItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                delItem.setWidth(DensityUtil.dip2px(NewPatientsActivity.this, 90));
                delItem.setTitle("删除");
                delItem.setTitleSize(18);
                delItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(delItem);
            }
        };
        // set creator
        patientListView.setMenuCreator(creator);
        patientListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                case 0:
                    // A second delete is ignored while request code 2 is pending. Here position
                    // indexes patients directly, unlike the row click below.
                    if (!requestFlags[2]) {
                        selectedPosition = position;
                        showLoading();
                        requestFlags[2] = true;
                        HttpParams params = new HttpParams();
                        params.put("sid", application.userInfo.kuaiwen_sid);
                        params.put("user_code", patients.get(position).getUser_code());
                        params.put("status", "del");
                        HttpClient.post("https://api.clinic.example/im/soft/local_patient_audit", params, 2, NewPatientsActivity.this);
                        break;
                    }
                    return true;
                }
                return false;
            }
        });
        patientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!requestFlags[3]) {
                    if (application.isClinicConnected()) {
                        // Row positions run one ahead of the patients index here, so position 1
                        // reads patients.get(0). Only a row whose status is "normal" can open a
                        // chat.
                        if ("normal".equals(patients.get(position - 1).getStatus())) {
                            chatTarget = new ConversationItem();
                            chatTarget.setOpenid(patients.get(position - 1).getOpenid());
                            chatTarget.setFace(patients.get(position - 1).getFace());
                            chatTarget.setNickname(patients.get(position - 1).getNickname());
                            chatTarget.setUser_type(patients.get(position - 1).getUser_type());
                            checkChatStatus(patients.get(position - 1).getOpenid());
                        }else{
                            ToastUtil.showToastLong(getApplicationContext(), "您还未通过好友请求，不能接诊患者");
                        }
                    } else {
                        ToastUtil.showToastLong(getApplicationContext(), "您还未开启接诊，不能接诊患者");
                    }
                }
            }
        });
    }

    /**
     * Asks the server how the chat with openid can be opened. The answer arrives as code 3 and
     * uses the chatTarget that the caller fills just before this call.
     */
    private void checkChatStatus(String openid) {
        if (!requestFlags[3]) {
            showLoading();
            requestFlags[3] = true;
            HttpParams params = new HttpParams();
            params.put("sid", application.userInfo.kuaiwen_sid);
            params.put("openid", openid);
            HttpClient.post("https://api.clinic.example/im/soft/check_chat_status", params, 3, NewPatientsActivity.this);
        }
    }

    /**
     * type 1 is a first load with the loading indicator, type 2 a silent reload of page 1, and any
     * other value the next page; for example, page 2 with type 3 requests page 3. The whole call,
     * including the page change, is skipped while a list request is pending.
     */
    private void loadPatients(int type) {
        if (!requestFlags[0]) {
            if (type == 1) {
                showLoading();
                page = 1;
            } else if (type == 2) {
                page = 1;
            } else {
                page = page + 1;
            }
            requestFlags[0] = true;
            HttpParams params = new HttpParams();
            params.put("page", page + "");
            // Page size 10 matches the threshold that showDataView uses to decide whether
            // load-more stays enabled.
            params.put("count", "10");
            params.put("sid", application.userInfo.kuaiwen_sid);
            HttpClient.post("https://api.clinic.example/im/soft/local_patient", params, 0, this);
        }
    }

    /**
     * Sends an accept for the row in selectedPosition, which the caller must set first; a success
     * comes back as code 1.
     */
    void acceptPatient() {
        if (!requestFlags[1]) {
            showLoading();
            requestFlags[1] = true;
            HttpParams params = new HttpParams();
            params.put("sid", application.userInfo.kuaiwen_sid);
            params.put("user_code", patients.get(selectedPosition).getUser_code());
            params.put("status", "normal");
            HttpClient.post("https://api.clinic.example/im/soft/local_patient_audit", params, 1, this);
        }
    }

    @Override
    protected void showDataView(int requestType, String response) {
        super.showDataView(requestType, response);
        switch (requestType) {
        case 0:
            patientListView.onFinishLoadMore();
            // A first page replaces the list; later pages are appended to it.
            if (page == 1) {
                patients.clear();
            }
            loadedPatients = JSONArray.parseArray(response, UserSummary.class);
            patients.addAll(loadedPatients);
            if (patients.isEmpty()) {
                patientListView.setVisibility(View.GONE);
                tipsView.setVisibility(View.VISIBLE);
            } else {
                tipsView.setVisibility(View.INVISIBLE);
                patientListView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                // A short page means the server has no more rows. A page of 7 rows turns load-more
                // off and a page of exactly 10 keeps it on, so a total that is a multiple of 10
                // costs one extra empty request.
                if (loadedPatients.size() < 10) {
                    patientListView.setPullLoadEnable(false);
                } else {
                    patientListView.setPullLoadEnable(true);
                }
            }
            break;
        case 1:
            // After an accept, the row is marked as accepted locally. When the clinic is
            // connected, the chat check starts at once for the same row.
            patients.get(selectedPosition).setStatus("normal");
            adapter.notifyDataSetChanged();
            if (application.isClinicConnected()) {
                chatTarget = new ConversationItem();
                chatTarget.setOpenid(patients.get(selectedPosition).getOpenid());
                chatTarget.setFace(patients.get(selectedPosition).getFace());
                chatTarget.setNickname(patients.get(selectedPosition).getNickname());
                chatTarget.setUser_type(patients.get(selectedPosition).getUser_type());
                checkChatStatus(patients.get(selectedPosition).getOpenid());
            } else {
                ToastUtil.showToastLong(getApplicationContext(), "您还未开启接诊，不能接诊患者");
            }
            break;
        case 2:
            // Removes the row by the index captured when the swipe started, so the list must not
            // change while the delete is pending.
            patients.remove(selectedPosition);
            adapter.notifyDataSetChanged();
            if (patients.isEmpty()) {
                patientListView.setVisibility(View.GONE);
                tipsView.setVisibility(View.VISIBLE);
            }
            break;
        case 3:
            chatStatus = JSON.parseObject(response, BlockItem.class);
            // Type 2 opens the chat as it is, and type 1 first attaches the group id returned by
            // the server. Any other type opens nothing.
            if (2 == chatStatus.getType()) {
                ActivityNavigator.toImChatActivity(NewPatientsActivity.this,chatTarget);
            } else if (1 == chatStatus.getType()) {
                chatTarget.setGroupid(chatStatus.getGroupid());
                ActivityNavigator.toImChatActivity(NewPatientsActivity.this,chatTarget);
            }
            break;
        }
    }

    @Override
    public void onRefresh() {
        // Refresh does not reload anything; it only ends the refresh animation after 2 seconds.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                patientListView.onFinishRefresh();
            }
        }, 2000);

    }

    @Override
    public void onLoadMore() {
        // After a 2 second delay, loadPatients(3) advances the page. onFinishLoadMore runs right
        // away, and showDataView runs it again when the page arrives.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                loadPatients(3);
                patientListView.onFinishLoadMore();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; any exception here is ignored so that teardown continues.
        if (applyReceiver != null) {
            try {
                unregisterReceiver(applyReceiver);
            } catch (Exception e) {
            }
        }
    }
}
