/*
 * Shows the statistics menu with three rows for data, salary details and patient comments. Each
 * row opens an in-app web page through ActivityNavigator.toAPPWeb with its own title. setViews
 * binds the rows and makes the activity their click listener. handleTitleClick picks the page from
 * the clicked row's id.
 */
package com.ts.zlzs.ui.cliniccenter;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.ActivityNavigator;

public class MyStatisticsActivity extends BaseActivity {
    private RelativeLayout dataLayout, salaryLayout, commentLayout;

    /**
     * 活动创建
     *
     * @param savedInstanceState 保存的实例
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content layout must be set before setViews, so the row lookups find their views.
        setContentLayout(R.layout.act_mystatistics_layout);
        setViews();
    }

    /**
     * 初始化变量
     */
    @Override
    protected void initVariable() {

    }

    /**
     * 设置标题栏
     */
    @Override
    protected void setTitleViews() {
        titleRightText.setVisibility(View.GONE);
        titleText.setText("我的统计");
    }

    /**
     * 设置视图
     */
    @Override
    protected void setViews() {
        dataLayout = (RelativeLayout) findViewById(R.id.act_mystatistics_rl_data);
        salaryLayout = (RelativeLayout) findViewById(R.id.act_mystatistics_rl_salary);
        commentLayout = (RelativeLayout) findViewById(R.id.act_mystatistics_rl_comment);

        // Each row shares the activity as listener, so the order of these registrations has no
        // effect; dispatch happens by view id.
        salaryLayout.setOnClickListener(this);
        dataLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
    }

    /**
     * 包含点击事件的视图的点击事件
     *
     * @param id 被点击的视图的id
     */
    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        // Ids not listed here pass through without action once the base class has handled the
        // click.
        switch (id){
            case R.id.act_mystatistics_rl_data:
                // The data and salary rows open the same statistics page, with tab 1 and tab 2
                // respectively; the comments row opens a separate page.
                ActivityNavigator.toAPPWeb(this, "https://clinic.example/mobile/clinic/statistic?tab=1", "数据查看");
                break;
            case R.id.act_mystatistics_rl_salary:
                ActivityNavigator.toAPPWeb(this, "https://clinic.example/mobile/clinic/statistic?tab=2", "工资明细");
                break;
            case R.id.act_mystatistics_rl_comment:
                ActivityNavigator.toAPPWeb(this, "https://clinic.example/mobile/clinic/comment", "患者评价");
                break;
        }
    }
}
