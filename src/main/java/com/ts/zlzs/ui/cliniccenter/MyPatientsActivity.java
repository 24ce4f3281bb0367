/*
 * Presents the network-patient menu, where each row either opens an in-app web page with a fixed
 * title through ActivityNavigator.toAPPWeb or starts ContractedPatientsActivity. setViews looks up
 * the five rows and two divider views and makes the activity their click listener. It reveals the
 * contracted-patients row and its dividers only when the launching intent asks for it.
 * handleTitleClick then maps the clicked row's id to its destination.
 */
package com.ts.zlzs.ui.cliniccenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.ActivityNavigator;

/**
 * 我的网络患者
 */
public class MyPatientsActivity extends BaseActivity {

    /**
     * Launching intent, cached by initVariable and read by setViews for the isView flag.
     */
    private Intent intent;
    private RelativeLayout singleAckLayout, haveAckedLayout, personalDoctorLayout, phoneAckLayout, contractPatientsLayout;
    private View line0View, line1View;

    /**
     * 活动创建
     *
     * @param savedInstanceState 保存的实例
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content layout is set before setViews runs, because every findViewById call there
        // needs the inflated content view.
        setContentLayout(R.layout.act_my_patients_layout);
        setViews();
    }

    /**
     * 初始化变量
     */
    @Override
    protected void initVariable() {
        intent = getIntent();
    }

    /**
     * 设置标题栏
     */
    @Override
    protected void setTitleViews() {
        titleText.setText("网络患者");
        titleRightText.setVisibility(View.GONE);
    }

    /**
     * 设置视图
     */
    @Override
    protected void setViews() {
        line0View = findViewById(R.id.act_my_contracted_patients_view_line_0);
        line1View = findViewById(R.id.act_my_contracted_patients_view_line_1);
        singleAckLayout = (RelativeLayout) findViewById(R.id.act_my_contracted_patients_rl_single_ack);
        haveAckedLayout = (RelativeLayout) findViewById(R.id.act_my_contracted_patients_rl_have_acked);
        personalDoctorLayout = (RelativeLayout) findViewById(R.id.act_my_contracted_patients_rl_personala_doctor);
        phoneAckLayout = (RelativeLayout) findViewById(R.id.act_my_contracted_patients_rl_phone_ack);
        contractPatientsLayout = (RelativeLayout) findViewById(R.id.act_my_contracted_patients_rl_contract_patients);

        // getIntExtra falls back to 0 when the extra is absent, so only a caller passing isView =
        // 1 gets the contracted-patients row and both divider lines made visible. Any other value
        // leaves them as the layout declares. This line reads intent, so initVariable must have
        // run before setViews, or it throws on a null reference.
        if (intent.getIntExtra("isView", 0) == 1) {
            contractPatientsLayout.setVisibility(View.VISIBLE);
            line0View.setVisibility(View.VISIBLE);
            line1View.setVisibility(View.VISIBLE);
        }

        // All five rows share this activity as their listener, and handleTitleClick tells them
        // apart only by view id.
        singleAckLayout.setOnClickListener(this);
        haveAckedLayout.setOnClickListener(this);
        personalDoctorLayout.setOnClickListener(this);
        phoneAckLayout.setOnClickListener(this);
        contractPatientsLayout.setOnClickListener(this);
    }

    /**
     * 包含点击事件的视图的点击事件
     *
     * @param id 被点击的视图的id
     */
    @Override
    protected void handleTitleClick(int id) {
        // The base handling runs first, then the switch; an id matching none of the cases does
        // nothing further here.
        super.handleTitleClick(id);
        switch (id) {
            case R.id.act_my_contracted_patients_rl_single_ack:
                // The four web rows differ only in the tab query value and the title passed to the
                // web screen.
                ActivityNavigator.toAPPWeb(this, "https://clinic.example/mobile/clinic/patient?tab=2", "单次指定咨询患者");
                break;
            case R.id.act_my_contracted_patients_rl_have_acked:
                ActivityNavigator.toAPPWeb(this, "https://clinic.example/mobile/clinic/patient?tab=1&show_filter=1", "咨询过我的患者");
                break;
            case R.id.act_my_contracted_patients_rl_personala_doctor:
                ActivityNavigator.toAPPWeb(this, "https://clinic.example/mobile/clinic/patient?tab=3&show_filter=1", "私人医生患者");
                break;
            case R.id.act_my_contracted_patients_rl_phone_ack:
                ActivityNavigator.toAPPWeb(this, "https://clinic.example/mobile/clinic/patient?tab=4", "电话咨询患者");
                break;
            case R.id.act_my_contracted_patients_rl_contract_patients:
                // Only this row opens a native screen instead of a web page.
                startActivity(new Intent(this, ContractedPatientsActivity.class));
                break;
        }
    }

}
