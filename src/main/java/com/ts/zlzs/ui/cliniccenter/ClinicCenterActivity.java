/*
 * Drives the clinic center screen: one post with the session id fetches the clinic data, and
 * showDataView fills the earnings texts, notice dots, toggle images, service rows and function
 * grid from it. The grid comes from parallel arrays indexed by position, and the last entry is
 * added only when the response asks for it. Badge counts are kept both in redDotCounts and in the
 * FunctionItem list. Clicks arrive in handleTitleClick behind a 500 ms debounce, and two toggles
 * post their new state with request codes 1 and 2. Two broadcast receivers trigger a refetch or
 * bump the stored patient-apply count, and a failed first fetch closes the screen.
 */
package com.ts.zlzs.ui.cliniccenter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.views.NOScrollGridView;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter2.FunctionGridAdapter;
import com.ts.zlzs.model.DoctorDetail;
import com.ts.zlzs.data.model.doctor.FunctionItem;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.dialog.ContentDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生中心页面
 */
public class ClinicCenterActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView healthCoinText; // 健康币的数量
    private TextView remainingSumText; // 剩余收入总数
    private TextView withdrawalText; // 已提现工资数
    private TextView awardText; // 奖金
    private TextView fineText; // 罚金
    private TextView rightDotText; // 标题栏右侧的通知入口

    private ImageView rightNewDot; // 右上角的小红点
    private ImageView withdrawalNotiDot; // “已提取工资”右上角的小红点
    private ImageView awardNotiDot; // “奖金”右上角的小红点
    private ImageView fineNotiDot; // “罚金”右上角的小红点

    private ImageView leftDot; // 标题栏左侧的返回按钮
    private ImageView notifyToggle;// 消息通知开关
    private ImageView acceptPatientsToggle;// 接受新患者
    private ImageView acceptClinicsToggle;// 接受义诊

    private RelativeLayout withdrawalLayout; // “已提现工资”
    private RelativeLayout awardLayout; // "奖金"
    private RelativeLayout fineLayout; // "罚金"
    private LinearLayout serviceCenterLayout; // “服务中心”整体
    private LinearLayout serviceCenterContainer; // 服务中心的容器(动态添加)

    private NOScrollGridView functionGrid; // 功能菜单的GridView

    private boolean notifyEnabled; // 消息通知的开关状态
    private boolean acceptPatientsEnabled; // 接受新患者的开关状态
    /**
     * Stays true until the refresh broadcast arrives, because showDataView inflates the service
     * rows only while it is true; a refetch then updates the numbers without adding the same rows
     * a second time.
     */
    private boolean firstLoad = true; // 是否是进入该界面首次加载

    /**
     * Stays null until the first successful fetch, so the click paths that need server data check
     * it before acting.
     */
    private DoctorDetail clinicInfo; // 网络请求获取到的医生中心主数据

    /**
     * Count shown on the new_patients grid entry. It mirrors the stored per-user counter only
     * while the per-user apply flag is set; otherwise it is 0.
     */
    private int patientApplyCount;

    /**
     * Created lazily by showLoading2 and reused after that. It is dismissed on results for codes 0
     * and 1 and on code-0 failures.
     */
    private LoadingDialog loadingDialog;
    private AnimationDrawable loadingAnimation;

    /**
     * Parallel to functionTitles, functionIds and redDotCounts: the same index describes one grid
     * entry, so all four arrays must keep the same order and the same length of eight.
     */
    final int functionIcons[] = { R.drawable.ic_service_price, R.drawable.ic_offices_setting,
            R.drawable.ic_my_statistics, R.drawable.ic_wage_extraction, R.drawable.ic_contracted_patients,
            R.drawable.ic_new_patients, R.drawable.ic_recommend_detail, R.drawable.ic_disease_summary };

    final String functionTitles[] = { "服务设置", "回复模版", "我的统计", "工资提取", "网络患者", "本地患者", "推荐详情", "病情总结" };

    /**
     * Slot 5 (new_patients) is seeded from patientApplyCount in buildFunctionItems. updateRedDot
     * writes by grid position, which lines up with these indexes because the grid keeps the
     * arrays' order.
     */
    int[] redDotCounts = { 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * These id strings are what onItemClick, addFunctionItem and updateRedDot match on, so
     * renaming one means changing those switch cases too.
     */
    final String functionIds[] = { "service_price", "reply_template", "my_statistics", "wage_extraction", "contracted_patients", "new_patients",
            "recommend_detail", "disease_summary" };

    private FunctionGridAdapter functionAdapter;
    private List<FunctionItem> functionItems;
    private ContentDialog agreementDialog;

    /**
     * Clears firstLoad before refetching, so the service rows already in the container are not
     * inflated a second time.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            firstLoad = false;
            requestClinicInfo();
        }
    };

    /**
     * While the per-user flag is set, this increments the stored count and shows the new value: a
     * stored 2 becomes 3, and the new_patients entry shows 3. With the flag unset, the badge
     * resets to 0 and the stored count is left as it is.
     */
    private BroadcastReceiver patientApplyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (dataHelper.getBooleanData("msg_patient_apply_" + application.userInfo.uid, false)) {
                dataHelper.setIntData("msg_patient_apply_num_" + application.userInfo.uid, dataHelper.getIntData("msg_patient_apply_num_" + application.userInfo.uid, 0) + 1);
                patientApplyCount = dataHelper.getIntData("msg_patient_apply_num_" + application.userInfo.uid, 0);
            }
            else {
                patientApplyCount = 0;
            }
            updateRedDot("new_patients", patientApplyCount);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before the first fetch so showDataView has targets to fill. The
        // receivers are registered afterwards and stay registered until onDestroy.
        setContentLayout(R.layout.act_cliniccenter_layout);
        setViews();
        requestClinicInfo();

        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_action_refresh_clinic_center");
        registerReceiver(refreshReceiver, filter);
        registerReceiver(patientApplyReceiver, new IntentFilter("intent_action_message_notify_patient_apply"));
    }

    @Override
    protected void initVariable() {
        // Reads the stored toggle states and the pending apply count, then builds the grid list.
        // setViews hands functionItems to the adapter, so this must run before it.
        notifyEnabled = dataHelper.getBooleanData("settingNotify", true);// 消息通知的开关状态
        acceptPatientsEnabled = dataHelper.getBooleanData("is_accept_patients", false);// 接受新患者的开关状态

        if (dataHelper.getBooleanData("msg_patient_apply_" + application.userInfo.uid, false)) {
            patientApplyCount = dataHelper.getIntData("msg_patient_apply_num_" + application.userInfo.uid, 0);
        }
        else {
            patientApplyCount = 0;
        }

        functionItems = buildFunctionItems();
    }

    private List<FunctionItem> buildFunctionItems() {
        // Copies patientApplyCount into slot 5 first, so the new_patients entry starts with the
        // right badge.
        redDotCounts[5] = patientApplyCount;
        List<FunctionItem> functions = new ArrayList<FunctionItem>();
        for (int i = 0; i < 7; i++) {// 只加入前7个功能，第8个“病情总结”按接口返回再添加
            FunctionItem item = new FunctionItem();
            item.setId(functionIds[i]);
            item.setDrawableId(functionIcons[i]);
            item.setTitle(functionTitles[i]);
            item.setRedDotNum(redDotCounts[i]);
            functions.add(item);
        }
        return functions;
    }

    /**
     * Appends the entry with the given id unless it is already listed. The duplicate check
     * compares list and array at the same index. On the first call with seven items, indexes 0 to
     * 6 differ and index 7 matches functionIds, so one item is added. On a later refetch the list
     * has eight items, item 7 already has that id, and the loop breaks before adding again.
     */
    private void addFunctionItem(String id, int num) {
        for (int i = 0; i < functionIds.length; i++) {
            if (i < functionItems.size() && functionItems.get(i).getId().equals(id)) {
                break;
            }
            if (functionIds[i].equals(id)) {
                redDotCounts[i] = num;

                FunctionItem item = new FunctionItem();
                item.setId(functionIds[i]);
                item.setDrawableId(functionIcons[i]);
                item.setTitle(functionTitles[i]);
                item.setRedDotNum(redDotCounts[i]);
                functionItems.add(item);
            }
            // Pushes the list back to the adapter so the grid redraws with the new entry.
            if (functionAdapter != null) {
                functionAdapter.setFunctionList(functionItems);
            }
        }
    }

    /**
     * Sets the badge of the entry with the given id in both redDotCounts and the item, then pushes
     * the list to the adapter. A null list makes the call do nothing.
     */
    private void updateRedDot(String id, int num) {
        if (functionItems != null) {
            for (int i = 0; i < functionItems.size(); i++) {
                if (functionItems.get(i).getId().equals(id)) {
                    redDotCounts[i] = num;
                    functionItems.get(i).setRedDotNum(num);
                }
                if (functionAdapter != null) {
                    functionAdapter.setFunctionList(functionItems);
                }
            }
        }
    }

    @Override
    protected void setTitleViews() {
        // The shared title bar is hidden because this layout supplies its own back and notice
        // views, which are bound in setViews.
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        notifyToggle = (ImageView) findViewById(R.id.act_clinic_center_tglbtn_notify);
        acceptPatientsToggle = (ImageView) findViewById(R.id.act_clinic_center_tglbtn_accept_patients);
        acceptClinicsToggle = (ImageView) findViewById(R.id.act_clinic_center_tglbtn_accept_clinics);
        serviceCenterContainer = (LinearLayout) findViewById(R.id.act_cliniccenter_lay);

        withdrawalLayout = (RelativeLayout) findViewById(R.id.act_clinic_center_rl_withdrawal);
        awardLayout = (RelativeLayout) findViewById(R.id.act_clinic_center_rl_award);
        fineLayout = (RelativeLayout) findViewById(R.id.act_clinic_center_rl_fine);
        rightDotText = (TextView) findViewById(R.id.title_tv_right_dot);
        rightNewDot = (ImageView) findViewById(R.id.title_iv_right_newdot);
        remainingSumText = (TextView) findViewById(R.id.act_clinic_center_tv_remaining_sum);
        healthCoinText = (TextView) findViewById(R.id.act_clinic_center_tv_health_coin);

        withdrawalText = (TextView) findViewById(R.id.act_clinic_center_tv_withdrawal);
        awardText = (TextView) findViewById(R.id.act_clinic_center_tv_award);
        fineText = (TextView) findViewById(R.id.act_clinic_center_tv_fine);

        leftDot = (ImageView) findViewById(R.id.title_iv_left_dot);
        withdrawalNotiDot = (ImageView) findViewById(R.id.act_clinic_center_iv_noti_withdrawal);
        awardNotiDot = (ImageView) findViewById(R.id.act_clinic_center_iv_noti_award);
        fineNotiDot = (ImageView) findViewById(R.id.act_clinic_center_iv_noti_fine);

        serviceCenterLayout = (LinearLayout) findViewById(R.id.act_clinic_center_ll_service_center);
        functionGrid = (NOScrollGridView) findViewById(R.id.act_clinic_center_gv_function);

        // Applies the stored toggle states before any server data arrives; showDataView later
        // overrides the accept-patients image from the response.
        updateToggleImages();// 更新开关状态图标

        leftDot.setImageResource(R.drawable.ic_title_left_clinic);// 更新标题栏左侧图标

        // The handling for each of these view ids is in handleTitleClick.
        notifyToggle.setOnClickListener(this);
        acceptPatientsToggle.setOnClickListener(this);
        acceptClinicsToggle.setOnClickListener(this);
        withdrawalLayout.setOnClickListener(this);
        awardLayout.setOnClickListener(this);
        fineLayout.setOnClickListener(this);
        leftDot.setOnClickListener(this);
        rightDotText.setOnClickListener(this);
        serviceCenterLayout.setOnClickListener(this);

        // The adapter is given functionItems itself, so later changes to the list reach the grid
        // when setFunctionList is called.
        functionAdapter = new FunctionGridAdapter(this, functionItems);
        functionGrid.setAdapter(functionAdapter);
        functionGrid.setOnItemClickListener(this);
    }

    private void updateToggleImages() {
        if (notifyEnabled) {
            notifyToggle.setImageResource(R.drawable.bg_togglebtn_pressed);
        }
        else {
            notifyToggle.setImageResource(R.drawable.bg_togglebtn_normal);
        }

        if (acceptPatientsEnabled) {
            acceptPatientsToggle.setImageResource(R.drawable.bg_togglebtn_pressed);
        }
        else {
            acceptPatientsToggle.setImageResource(R.drawable.bg_togglebtn_normal);
        }
    }

    /**
     * Time of the last accepted click, used by the 500 ms debounce in handleTitleClick.
     */
    long lastClickTime = 0;

    @Override
    protected void handleTitleClick(int viewId) {
        // A click closer than 500 ms to the last accepted one is dropped without updating
        // lastClickTime. With a click accepted at 1000, a click at 1300 is ignored and one at 1600
        // passes.
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return;
        }
        lastClickTime = time;

        super.handleTitleClick(viewId);
        switch (viewId) {
        case R.id.title_iv_left_dot:
            finish();
            break;
        case R.id.title_tv_right_dot:
            // The dot is hidden on tap even when clinicInfo is still null, in which case no screen
            // opens.
            rightNewDot.setVisibility(View.INVISIBLE);
            if (clinicInfo != null) {
                Intent intent = new Intent(ClinicCenterActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.act_clinic_center_rl_withdrawal:// 跳转“已经提取工资”
            // These dots are hidden only locally; the next fetch shows them again while the server
            // count is not the string 0.
            withdrawalNotiDot.setVisibility(View.INVISIBLE);
            ActivityNavigator.toAPPWeb(this, "https://app.example/mobile/clinic/statistic?tab=2", "工资明细");
            break;
        case R.id.act_clinic_center_rl_award:// 跳转“奖罚明细”tab2
            ActivityNavigator.toAPPWeb(this, "https://app.example/mobile/clinic/drawal?tab=2", "奖罚明细");
            awardNotiDot.setVisibility(View.INVISIBLE);
            break;
        case R.id.act_clinic_center_rl_fine:// 跳转“奖罚明细”tab2,flag=-1
            ActivityNavigator.toAPPWeb(this, "https://app.example/mobile/clinic/drawal?tab=2&flag=-1", "奖罚明细");
            fineNotiDot.setVisibility(View.INVISIBLE);
            break;

        case R.id.act_clinic_center_tglbtn_notify:// 消息通知开关
            Logger.e("notify = " + System.currentTimeMillis() + "--" + notifyEnabled);
            // Only the stored local setting changes; no request is sent for this toggle.
            notifyEnabled = !notifyEnabled;
            if (notifyEnabled) {
                notifyToggle.setImageResource(R.drawable.bg_togglebtn_pressed);
            }
            else {
                notifyToggle.setImageResource(R.drawable.bg_togglebtn_normal);
            }
            dataHelper.setBooleanData("settingNotify", notifyEnabled);
            break;
        case R.id.act_clinic_center_tglbtn_accept_patients:// 接受新患者
            Logger.e("accept_patient_status = " + acceptPatientsEnabled);
            // The image, clinicInfo and the stored flag all change at once, before the server
            // answers; result code 1 only dismisses the loading dialog.
            acceptPatientsEnabled = !acceptPatientsEnabled;
            if (acceptPatientsEnabled) {
                acceptPatientsToggle.setImageResource(R.drawable.bg_togglebtn_pressed);
                // 需要接口请求当前状态(需要走接口)
                postAcceptPatientsStatus("on");
                clinicInfo.setFenzhen_status("1");
                dataHelper.setBooleanData("is_accept_patients", true);
            }
            else {
                acceptPatientsToggle.setImageResource(R.drawable.bg_togglebtn_normal);
                // 需要走接口
                postAcceptPatientsStatus("close");
                clinicInfo.setFenzhen_status("0");

                dataHelper.setBooleanData("settingNotify", notifyEnabled);
                dataHelper.setBooleanData("is_accept_patients", false);
            }
            break;
        case R.id.act_clinic_center_tglbtn_accept_clinics:// 接受义诊
            // With a status of 0, the agreement text is shown first and the post is sent only from
            // the dialog's confirm listener; any other status posts at once. The current status is
            // sent, and postYizhenStatus turns 0 into on and anything else into close.
            if (clinicInfo != null) {
                if (clinicInfo.getYizhen_status() == 0) {
                    if (agreementDialog == null) {
                        agreementDialog = new ContentDialog(ClinicCenterActivity.this);
                    }
                    agreementDialog.setContent(clinicInfo.getYizhen_agreement());
                    agreementDialog.show(null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            agreementDialog.dismiss();
                            postYizhenStatus(clinicInfo.getYizhen_status() + "");
                        }
                    });
                }
                else {
                    postYizhenStatus(clinicInfo.getYizhen_status() + "");
                }
            }
            break;
        case R.id.act_clinic_center_ll_service_center: // 服务中心
            // Opens the first block's page with an empty title; the per-row clicks for each block
            // are set up in showDataView.
            ActivityNavigator.toAPPWeb(this, clinicInfo.blocks.get(0).getUrl(), "");// 跳转到第一个服务中心的网页
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes functionItems, whose order matches the adapter, and the id string
        // picks the target. service_price and contracted_patients do nothing until clinicInfo has
        // loaded.
        String functionId = functionItems.get(position).getId();
        switch (functionId) {
        case "service_price":
            if (clinicInfo != null) {
                Intent intent = new Intent(this, ServiceSettingActivity.class);
                startActivity(intent);
            }
            break;
        case "reply_template":
            ActivityNavigator.toReplyTemplateActivity(this, false, -1);
            break;
        case "my_statistics":
            Intent intent = new Intent(this, MyStatisticsActivity.class);
            startActivity(intent);
            break;
        case "wage_extraction":
            ActivityNavigator.toAPPWeb(this, "https://app.example/mobile/clinic/drawal", "工资提取");
            break;
        case "contracted_patients":
            if (clinicInfo != null) {
                Intent intentToPatient = new Intent(this, MyPatientsActivity.class);
                // isView carries the show_family_service value from the last fetch.
                intentToPatient.putExtra("isView", clinicInfo.getShow_family_service());
                startActivity(intentToPatient);
            }
            break;
        case "new_patients":
            ActivityNavigator.toLocalPatients(this);
            break;
        case "recommend_detail":
            ActivityNavigator.toRecommendDetail(this);
            break;
        case "disease_summary":
            ActivityNavigator.toPatientSummaryActivity(this);
            break;
        default:

            break;
        }
    }

    // ================================================HTTP==========================================================================

    /**
     * 获取医生中心的数据
     */
    private void requestClinicInfo() {
        // Slot 0 matches request code 0 used in the post; when the slot is set, the call is
        // skipped.
        if (!requestFlags[0]) {
            requestFlags[0] = true;
            showLoading2();
            HttpParams params = new HttpParams();
            params.put("sid", application.userInfo.kuaiwen_sid);
            // Code 0 routes success to case 0 of showDataView, and failures to showErrorMessage or
            // showNetworkToast, both of which close the screen for this code.
            HttpClient.post("https://app.example/im/soft/clinic_info", params, 0, this);
        }
    }

    /**
     * 网络患者-是否接受新患者
     */
    private void postAcceptPatientsStatus(String status) {
        // Slot 1 and code 1 pair this call with case 1 of showDataView, which only dismisses the
        // loading dialog.
        if (!requestFlags[1]) {
            requestFlags[1] = true;
            showLoading2();
            HttpParams params = new HttpParams();
            params.put("sid", application.userInfo.kuaiwen_sid);
            params.put("status", status);
            HttpClient.post("https://app.example/im/soft/fenzhen_status", params, 1, this);
        }
    }

    /**
     * @param status
     *            0开 1关
     */
    private void postYizhenStatus(String status) {

        if (!requestFlags[2]) {
            // Uses showLoading instead of showLoading2; its success arrives as code 2.
            showLoading();
            HttpParams params = new HttpParams();
            params.put("sid", application.userInfo.kuaiwen_sid);
            if ("0".equals(status)) {
                params.put("status", "on");// 开
            } else {
                params.put("status", "close");// 关
            }
            HttpClient.post("https://app.example/im/soft/yizhen_status", params, 2, this);
        }
    }

    @Override
    protected void showDataView(int requestCode, String content) {
        super.showDataView(requestCode, content);
        switch (requestCode) {
        case 0:// 获取clinic信息成功
            loadingDialog.dismiss();
            // Parses the whole response into a fresh clinicInfo, replacing any earlier object.
            clinicInfo = JSON.parseObject(content, DoctorDetail.class);
            if (firstLoad) {
                // Each block becomes an inflated row whose click opens that block's url and name;
                // the final index is captured for the listener. With no blocks, the whole service
                // section is hidden.
                if (clinicInfo.blocks != null && clinicInfo.blocks.size() != 0) {

                    for (int i = 0, len = clinicInfo.blocks.size(); i < len; i++) {
                        View ll_layout = LayoutInflater.from(this).inflate(R.layout.view_ll_service_center_layout, null);

                        TextView text = (TextView) ll_layout.findViewById(R.id.act_clinic_center_tv_service_center);
                        text.setText(clinicInfo.blocks.get(i).getName());
                        final int index = i;
                        RelativeLayout rl_service_center = (RelativeLayout) ll_layout.findViewById(R.id.act_clinic_center_rl_service_center);
                        rl_service_center.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityNavigator.toAPPWeb(ClinicCenterActivity.this, clinicInfo.blocks.get(index).getUrl(), clinicInfo.blocks
                                        .get(index).getName());
                            }
                        });
                        serviceCenterContainer.addView(ll_layout);
                    }

                    // 在末尾留一块高度为50的间隔
                    View view = new View(this);
                    // The height of 50 is in pixels, since LayoutParams takes raw pixel sizes.
                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50));
                    view.setBackgroundResource(R.color.color_F1F2F4);
                    serviceCenterContainer.addView(view);
                }
                else {
                    serviceCenterLayout.setVisibility(View.GONE);
                }
            }
            // Amounts are shown as the server returns them, with a unit suffix appended and no
            // formatting.
            awardText.setText(clinicInfo.getReward_salary() + "元");
            fineText.setText(clinicInfo.getPunish_salary() + "元");
            healthCoinText.setText(clinicInfo.getJkb() + "个");
            remainingSumText.setText(clinicInfo.getSalary_count() + "元");
            withdrawalText.setText(clinicInfo.getTaken_salary() + "元");
            Logger.e("clinicCenterData.getFenzhen_status() = " + clinicInfo.getFenzhen_status());
            // The server state overrides the stored is_accept_patients flag: only the string 1
            // turns the toggle on, and any other value, including null, turns it off.
            if ("1".equals(clinicInfo.getFenzhen_status())) {// 接受新患者
                acceptPatientsEnabled = true;
                acceptPatientsToggle.setImageResource(R.drawable.bg_togglebtn_pressed);
            }
            else {// 不接受了
                acceptPatientsEnabled = false;
                acceptPatientsToggle.setImageResource(R.drawable.bg_togglebtn_normal);
            }
            // Each dot is only made visible here, for a count other than the string 0. It is never
            // hidden here, so it stays until it is tapped.
            if (!clinicInfo.getNotice_news_num().equals("0")) {
                rightNewDot.setVisibility(View.VISIBLE);
            }
            if (!clinicInfo.getAward_news_num().equals("0")) {
                awardNotiDot.setVisibility(View.VISIBLE);
            }
            if (!clinicInfo.getFine_news_num().equals("0")) {
                fineNotiDot.setVisibility(View.VISIBLE);
            }
            if (!clinicInfo.getSalary_news_num().equals("0")) {
                withdrawalNotiDot.setVisibility(View.VISIBLE);
            }
            // 更新MenuItem的数据（dot）和GridView的Adapter
            if (clinicInfo.getShow_summary() == 1) {
                // A show_summary of 1 adds the eighth entry; addFunctionItem skips it if an
                // earlier fetch already added it.
                addFunctionItem("disease_summary", 0);
            }
            // A show_yizhen of 0 hides the accept_clinics row and swaps which of the two divider
            // views is shown.
            if (clinicInfo.getShow_yizhen() == 0) {
                findViewById(R.id.act_clinic_center_lay_accept_clinics).setVisibility(View.GONE);
                findViewById(R.id.view_line).setVisibility(View.GONE);
                findViewById(R.id.view_line1).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.act_clinic_center_lay_accept_clinics).setVisibility(View.VISIBLE);
                findViewById(R.id.view_line).setVisibility(View.VISIBLE);
                findViewById(R.id.view_line1).setVisibility(View.GONE);
            }
            // The accept_clinics image follows yizhen_status: 0 shows the normal image, and any
            // other value shows the pressed one.
            if (clinicInfo.getYizhen_status() == 0) {
                acceptClinicsToggle.setImageResource(R.drawable.bg_togglebtn_normal);
            } else{
                acceptClinicsToggle.setImageResource(R.drawable.bg_togglebtn_pressed);
            }
            break;
        case 1: // 网络患者-是否接受新患者 成功
            loadingDialog.dismiss();
            break;
        case 2:
            // On success, yizhen_status flips locally between 0 and 1 and the image follows,
            // matching the on or close that was posted.
            if (clinicInfo.getYizhen_status() == 0) {
                clinicInfo.setYizhen_status(1);
                acceptClinicsToggle.setImageResource(R.drawable.bg_togglebtn_pressed);
            } else  {
                clinicInfo.setYizhen_status(0);
                acceptClinicsToggle.setImageResource(R.drawable.bg_togglebtn_normal);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void showErrorMessage(int requestCode, String strMsg) {
        super.showErrorMessage(requestCode, strMsg);
        // Only a failed clinic-info fetch closes the screen, because nothing can be shown without
        // clinicInfo; failures for codes 1 and 2 get only the base handling.
        if (requestCode == 0) {
            loadingDialog.dismiss();
            finish();
        }
    }

    @Override
    protected void showNetworkToast(okhttp3.Response error, int requestCode) {
        super.showNetworkToast(error, requestCode);
        // Same rule for network errors: only code 0 dismisses the dialog and closes the screen.
        if (requestCode == 0) {
            loadingDialog.dismiss();
            finish();
        }
    }

    // 显示可以用返回键关闭的加载对话框
    @SuppressLint("InflateParams")
    private void showLoading2() {
        try {
            // Builds the dialog once from dialog_loading and keeps the animation drawable of its
            // image; later calls only restart the animation and show the dialog again.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this, R.style.DialogStyleNoFullBGChange);
                View localView = LayoutInflater.from(this).inflate(R.layout.dialog_loading, null);
                ImageView animationView = (ImageView) localView.findViewById(R.id.dialog_loading_imageview);
                loadingAnimation = (AnimationDrawable) animationView.getDrawable();
                loadingDialog.setContentView(localView);
                // Touching outside does not close the dialog; only the back key does, through
                // LoadingDialog.
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            // A finishing activity gets no dialog, so no window is shown for a screen that is
            // closing.
            if (!isFinishing()) {
                loadingAnimation.start();
                loadingDialog.show();
            }
        } catch (Exception e) {
            // Any failure while building or showing the dialog, such as the image drawable not
            // being an AnimationDrawable, is printed, and the screen carries on without the
            // dialog.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws for a receiver that is not registered; the exception is
        // swallowed so the rest of teardown still runs.
        if (refreshReceiver != null) {
            try {
                unregisterReceiver(refreshReceiver);
            } catch (Exception e) {
            }
        }
        if (patientApplyReceiver != null) {
            try {
                unregisterReceiver(patientApplyReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * A Dialog whose back key press also dismisses it and closes the activity when no clinic data
     * has arrived, so the user is not left on an empty screen.
     */
    private class LoadingDialog extends Dialog {
        public LoadingDialog(Context context) {
            super(context);
        }

        public LoadingDialog(Context context, int theme) {
            super(context, theme);
        }

        public LoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Only the key-down back event is consumed; key-up and all other keys go to the
            // default handling.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                this.dismiss();
                closeIfNoInfo();
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
    }

    private void closeIfNoInfo() {
        // Closes the screen only while the fetch has produced no clinicInfo; once data is loaded,
        // backing out of the dialog leaves the screen open.
        if (clinicInfo == null) {
            finish();
        }
    }
}
