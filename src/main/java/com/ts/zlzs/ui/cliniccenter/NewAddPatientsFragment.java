/*
 * Lists newly added local patients and lets the doctor accept, delete or start chatting with each
 * one. Every server call goes through HttpClient.post with a request code from 0 to 3, and
 * onSuccessData branches on that code. Code 0 fills the list, 1 marks an accepted patient and may
 * continue into a chat-status check, 2 removes a deleted patient, and 3 opens the chat screen. The
 * shared selectedIndex carries the row chosen by an accept or delete over to its response. Each
 * request is posted only while its own loadingFlags slot is false, and it sets that slot first.
 */
package com.ts.zlzs.ui.cliniccenter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.DensityUtil;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ixvivel.libs.views.swipemenulistview.SwipeMenu;
import com.ixvivel.libs.views.swipemenulistview.SwipeMenuCreator;
import com.ixvivel.libs.views.swipemenulistview.SwipeMenuItem;
import com.ixvivel.libs.views.swipemenulistview.SwipeMenuListView;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter2.PatientListAdapter;
import com.ts.zlzs.data.model.ConversationItem;
import com.ts.zlzs.model.BlockItem;
import com.ts.zlzs.model.UserSummary;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

public class NewAddPatientsFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullableViewListener {

    private SwipeMenuListView patientListView;
    private PatientListAdapter adapter;
    private TextView tipsView;
    /**
     * Latest page as parsed from the server, replaced rather than merged on each load response.
     */
    private List<UserSummary> fetchedPatients;
    /**
     * Backing list handed to the adapter in initVariable; every change goes to this same instance,
     * so notifyDataSetChanged reflects it.
     */
    private List<UserSummary> patients;
    private BlockItem chatStatus;
    /**
     * Chat target built from a patient before checkChatStatus; the code-3 response may add a group
     * id and passes it to the chat screen.
     */
    private ConversationItem chatPatient;
    /**
     * selectedIndex is set by the accept button's tag or the swiped row, then read back when
     * response 1 or 2 arrives. page starts at 1 and is sent with each load.
     */
    private int selectedIndex, page = 1;
    private View.OnClickListener adapterClickListener;
    View fragmentView;
    /**
     * Stays true until the first load response is handled, and decides whether an empty page shows
     * the tips view or a no-more toast.
     */
    private boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // setViews looks views up in fragmentView, so it must run after inflation; loadPatients(1)
        // then starts the first load with the loading dialog.
        fragmentView = inflater.inflate(R.layout.frag_newadd_patients_layout, container, false);
        setViews();
        loadPatients(1);
        return fragmentView;
    }


    /**
     * 初始化变量
     */
    @Override
    protected void initVariable() {
        fetchedPatients = new ArrayList<>();
        patients = new ArrayList<>();

        //适配器点击事件
        adapterClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter must tag each accept button with its Integer row index; the cast
                // unboxes it, and a null or non-Integer tag fails here.
                selectedIndex = (int) v.getTag();
                acceptPatient();
            }
        };

        // The adapter is created here over patients, so setViews, which attaches it, depends on
        // initVariable having run first.
        adapter = new PatientListAdapter(activity, patients, adapterClickListener, app);
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initViews() {

    }

    /**
     * 设置视图
     */
    @Override
    protected void setViews() {
        tipsView = (TextView) fragmentView.findViewById(R.id.act_local_patient_tv_tips);
        patientListView = (SwipeMenuListView) fragmentView.findViewById(R.id.act_local_patient_ls_patient);
        patientListView.setAdapter(adapter);
        // Both pull gestures start disabled; onSuccessData turns load-more on when a page brings
        // at least 10 patients.
        patientListView.setPullLoadEnable(false);
        patientListView.setPullToRefreshEnable(false);
        patientListView.setPullableViewListener(this);
        patientListView.setOnItemClickListener(this);

        initSwipeMenu();
    }


    /**
     * 初始化侧滑删除菜单
     */
    private void initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                //添加删除键
                SwipeMenuItem deleteItem = new SwipeMenuItem(activity.getApplicationContext());
                // Red background, with the width of 90 dp converted to pixels for the screen
                // density.
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                deleteItem.setWidth(DensityUtil.dip2px(activity, 90.0f));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);

            }
        };
        patientListView.setMenuCreator(creator);
        patientListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The menu holds a single item, so index 0 is the delete button.
                switch (index) {
                    case 0:
                        deletePatient(position);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 加载本地患者信息
     *
     * @param type 加载类型 1：表示刷新加载;2：表示下拉刷新断加载;3：表示上拉加载
     */
    private void loadPatients(int type) {
        // Nothing is sent while loadingFlags[0] is true. Type 1 shows the dialog and restarts at
        // page 1, and type 3 advances the page, e.g. from 1 to 2. Any other type, such as 2 from
        // onRefresh, restarts at page 1 without the dialog.
        if (!loadingFlags[0]) {
            loadingFlags[0] = true;
            if (type == 1) {
                showLoadingDialog();
                page = 1;
            } else if (type == 3) {
                page++;
            } else {
                page = 1;
            }
            HttpParams params = new HttpParams();
            params.put("page", page + "");
            params.put("count", "100");
            params.put("sid", app.userInfo.kuaiwen_sid);
            params.put("type", "new");
            // Request code 0 routes the response to the list-filling branch of onSuccessData.
            HttpClient.post("https://clinic.example/im/soft/local_patient", params, 0, this);
        }
    }


    /**
     * 接诊患者
     */
    private void acceptPatient() {
        if (!loadingFlags[1]) {
            showLoadingDialog();
            loadingFlags[1] = true;
            HttpParams params = new HttpParams();
            params.put("sid", app.userInfo.kuaiwen_sid);
            // selectedIndex was already set by the button listener; that patient's user_code is
            // sent with status normal under request code 1.
            params.put("user_code", patients.get(selectedIndex).getUser_code());
            params.put("status", "normal");
            HttpClient.post("https://clinic.example/im/soft/local_patient_audit", params, 1, NewAddPatientsFragment.this);
        }
    }

    /**
     * 删除患者
     *
     * @param position 列表中的位置
     */
    private void deletePatient(int position) {
        if (!loadingFlags[2]) {
            // The swiped position is stored first, so the code-2 response removes the same row;
            // here the position is used directly as the index into patients.
            selectedIndex = position;
            showLoadingDialog();
            loadingFlags[2] = true;
            HttpParams params = new HttpParams();
            params.put("sid", app.userInfo.kuaiwen_sid);
            params.put("user_code", patients.get(position).getUser_code());
            params.put("status", "del");
            HttpClient.post("https://clinic.example/im/soft/local_patient_audit", params, 2, NewAddPatientsFragment.this);
        }
    }

    /**
     * 检查聊天状态
     *
     * @param openid openid
     */
    private void checkChatStatus(String openid) {
        if (!loadingFlags[3]) {
            showLoadingDialog();
            loadingFlags[3] = true;
            HttpParams params = new HttpParams();
            params.put("sid", app.userInfo.kuaiwen_sid);
            params.put("openid", openid);
            // Request code 3; the returned type decides whether and how the chat screen opens.
            HttpClient.post("https://clinic.example/im/soft/check_chat_status", params, 3, NewAddPatientsFragment.this);
        }
    }

    /**
     * 成功时调用的方法
     *
     * @param type   请求标识
     * @param result 请求结果字符串
     */
    @Override
    protected void onSuccessData(int type, String result) {
        super.onSuccessData(type, result);
        switch (type) {
            case 0: //加载患者
                patientListView.onFinishRefresh();
                patientListView.onFinishLoadMore();
                // Page 1 replaces the list and later pages append, so a type-3 load of page 2
                // keeps the rows from page 1.
                if (page == 1) {
                    patients.clear();
                }
                fetchedPatients = JSONArray.parseArray(result, UserSummary.class);
                // On the very first load, an empty page shows the tips view; on later loads it
                // hides the tips and toasts that there is no more. Either way, load-more is
                // switched off.
                if (fetchedPatients.isEmpty()) {
                    if (firstLoad) {
                        patientListView.setPullLoadEnable(false);
                        tipsView.setVisibility(View.VISIBLE);
                    } else {
                        tipsView.setVisibility(View.INVISIBLE);
                        showToast("没有更多了");
                        patientListView.setPullLoadEnable(false);
                    }
                } else {
                    tipsView.setVisibility(View.INVISIBLE);
                    // A page of fewer than 10 patients disables load-more and 10 or more enables
                    // it, e.g. 37 results enable it and 4 disable it.
                    if (fetchedPatients.size() < 10) {
                        patientListView.setPullLoadEnable(false);
                    } else {
                        patientListView.setPullLoadEnable(true);
                    }
                    patients.addAll(fetchedPatients);
                }
                firstLoad = false;
                // The adapter is notified only when the list holds entries.
                if (!patients.isEmpty()) {
                    adapter.notifyDataSetChanged();
                }

                patientListView.onFinishRefresh();
                patientListView.onFinishLoadMore();
                break;
            case 1://接诊患者
                // The row is marked normal locally, so a later item click passes the status check
                // in onItemClick. When the clinic is connected, chatPatient is built from the row
                // and the flow chains into checkChatStatus; otherwise a long toast says reception
                // is not open.
                patients.get(selectedIndex).setStatus("normal");
                adapter.notifyDataSetChanged();
                if (app.isClinicConnected()) {
                    chatPatient = new ConversationItem();
                    chatPatient.setOpenid(patients.get(selectedIndex).getOpenid());
                    chatPatient.setFace(patients.get(selectedIndex).getFace());
                    chatPatient.setNickname(patients.get(selectedIndex).getNickname());
                    chatPatient.setUser_type(patients.get(selectedIndex).getUser_type());
                    checkChatStatus(patients.get(selectedIndex).getOpenid());
                } else {
                    ToastUtil.showToastLong(activity.getApplicationContext(), "您还未开启接诊，不能接诊患者");
                }
                break;
            case 2://删除患者
                // Removes the row at the index stored by deletePatient; when the last row goes,
                // the list view is hidden and the tips view shown.
                patients.remove(selectedIndex);
                adapter.notifyDataSetChanged();
                if (patients.isEmpty()) {
                    patientListView.setVisibility(View.GONE);
                    tipsView.setVisibility(View.VISIBLE);
                }
                break;
            case 3: //检查聊天的状态
                chatStatus = JSON.parseObject(result, BlockItem.class);
                // Type 2 opens the chat directly, and type 1 first copies the returned group id
                // into chatPatient; any other type opens nothing.
                if (2 == chatStatus.getType()) {
                    ActivityNavigator.toImChatActivity(activity, chatPatient);
                } else if (1 == chatStatus.getType()) {
                    chatPatient.setGroupid(chatStatus.getGroupid());
                    ActivityNavigator.toImChatActivity(activity, chatPatient);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Both callbacks wait one second on a Handler tied to the calling thread's looper before
        // loading. Refresh uses type 2, which gives page 1 with no dialog, and load-more uses type
        // 3, which fetches the next page.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPatients(2);
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPatients(3);
            }
        }, 1000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Item positions are taken as one ahead of the patients index, so position 1 maps to
        // patients index 0. A chat is attempted only when the clinic is connected and the
        // patient's status is normal; otherwise a long toast names the failed condition.
        if (app.isClinicConnected()) {
            if ("normal".equals(patients.get(position - 1).getStatus())) {
                chatPatient = new ConversationItem();
                chatPatient.setOpenid(patients.get(position - 1).getOpenid());
                chatPatient.setFace(patients.get(position - 1).getFace());
                chatPatient.setNickname(patients.get(position - 1).getNickname());
                chatPatient.setUser_type(patients.get(position - 1).getUser_type());
                checkChatStatus(patients.get(position - 1).getOpenid());
            } else {
                ToastUtil.showToastLong(activity.getApplicationContext(), "您还未通过好友请求，不能接诊患者");
            }
        } else {
            ToastUtil.showToastLong(activity.getApplicationContext(), "您还未开启接诊，不能接诊患者");
        }
    }
}
