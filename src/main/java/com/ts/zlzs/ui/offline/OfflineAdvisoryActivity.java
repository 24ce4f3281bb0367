package com.ts.zlzs.ui.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ts.zlzs.BaseFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.ActivityNavigator;

/**
 * Explain：离线咨询区
 */
public class OfflineAdvisoryActivity extends BaseFragmentActivity {
    private FragmentManager fragmentManager;
    private Fragment[] fragments;
    private int[] tabButtonIds = new int[]{R.id.act_offline_tab_dept, R.id.act_offline_tab_asketome, R.id.act_offline_tab_askmore, R.id.act_offline_tab_myreply};
    private int[] tabViewIds = new int[]{R.id.view_offline_dept, R.id.view_offline_asktome, R.id.view_offline_askmore, R.id.view_offline_myreply};
    private RadioButton[] tabButtons;
    private View[] tabViews;
    private int currentTab = -1;
    private int initialTab = 0;

    private TextView askToMeNewNumberView, askMoreNewNumberView, myReplyNewNumberView;
    private int askToMeNumber, askMoreNumber, myReplyNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_offline_advisory_layout);

        IntentFilter intFilter = new IntentFilter();
        intFilter.addAction("intent_action_offline_tab_changed");
        intFilter.addAction("intent_action_offline_update_tab_number");
        registerReceiver(tabChangeReceiver, intFilter);

        setViews();
    }

    @Override
    protected void initVariable() {
        initialTab = getIntent().getIntExtra("tabPos", 0);
        askToMeNumber = helper.getIntData(app.userInfo.kuaiwen_sid + "offline_ask_tome", 0);
        askMoreNumber = helper.getIntData(app.userInfo.kuaiwen_sid + "offline_ask_more", 0);
        myReplyNumber = helper.getIntData(app.userInfo.kuaiwen_sid + "offline_myreply", 0);
    }

    @Override
    protected void setTitleViews() {
        tvTitle.setText("离线咨询区");
        ivRight.setVisibility(View.GONE);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("绩效");
    }

    @Override
    protected void setViews() {
        fragmentManager = getSupportFragmentManager();

        fragments = new Fragment[4];
        fragments[0] = new OfflineDeptFragment();
        fragments[1] = new OfflineAskToMeFragment();
        fragments[2] = new OfflineAskMoreFragment();
        fragments[3] = new OfflineMyReplyFragment();
        tabButtons = new RadioButton[tabButtonIds.length];
        tabViews = new View[tabViewIds.length];

        askToMeNewNumberView = (TextView) findViewById(R.id.act_offline_tab_asketome_new_number);
        askMoreNewNumberView = (TextView) findViewById(R.id.act_offline_tab_askmore_new_number);
        myReplyNewNumberView = (TextView) findViewById(R.id.act_offline_tab_myreply_new_number);

        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            tabButtons[i] = (RadioButton) findViewById(tabButtonIds[i]);
            tabViews[i] = findViewById(tabViewIds[i]);

            ft.hide(fragments[i]);
        }
        ft.commitAllowingStateLoss();
        currentTab = 0;
        updateTabNumbers();
        if (initialTab < 4) {
            selectTab(tabButtonIds[initialTab]);
        }
    }

    public void fragmclick(View v) {
        selectTab(v.getId());
    }

    private void selectTab(int id) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (int i = 0; i < tabButtonIds.length; i++) {
            if (tabButtonIds[i] == id) {
                currentTab = i;
                if (!fragments[i].isAdded()) {
                    try {
                        ft.add(R.id.act_offline_advisory_layout_container, fragments[i], "" + i);
                    } catch (Exception e) {
                    }
                }
                ft = ft.show(fragments[i]);
                tabButtons[i].setChecked(true);
                tabViews[i].setVisibility(View.VISIBLE);

                // 隐藏新回复提示消息
                if (i == 1) {
                    askToMeNewNumberView.setVisibility(View.GONE);
                    helper.setIntData(app.userInfo.kuaiwen_sid + "offline_ask_tome", 0);
                } else if (i == 2) {
                    askMoreNewNumberView.setVisibility(View.GONE);
                    helper.setIntData(app.userInfo.kuaiwen_sid + "offline_ask_more", 0);
                } else if (i == 3) {
                    myReplyNewNumberView.setVisibility(View.GONE);
                    helper.setIntData(app.userInfo.kuaiwen_sid + "offline_myreply", 0);
                }
            } else {
                ft = ft.hide(fragments[i]);
                tabViews[i].setVisibility(View.INVISIBLE);
                tabButtons[i].setChecked(false);
            }
        }
        ft.commitAllowingStateLoss();
    }

    private void updateTabNumbers() {
        if (askToMeNumber > 0 && askToMeNumber < 100) {
            askToMeNewNumberView.setVisibility(View.VISIBLE);
            askToMeNewNumberView.setText(askToMeNumber + "");
        } else if (askToMeNumber > 99) {
            askToMeNewNumberView.setVisibility(View.VISIBLE);
            askToMeNewNumberView.setText("99+");
        } else {
            askToMeNewNumberView.setVisibility(View.GONE);
        }
        if (askMoreNumber > 0 && askMoreNumber < 100) {
            askMoreNewNumberView.setVisibility(View.VISIBLE);
            askMoreNewNumberView.setText(askMoreNumber + "");
        } else if (askMoreNumber > 99) {
            askMoreNewNumberView.setVisibility(View.VISIBLE);
            askMoreNewNumberView.setText("99+");
        } else {
            askMoreNewNumberView.setVisibility(View.GONE);
        }

        if (myReplyNumber > 0 && myReplyNumber < 100) {
            myReplyNewNumberView.setVisibility(View.VISIBLE);
            myReplyNewNumberView.setText(myReplyNumber + "");
        } else if (myReplyNumber > 99) {
            myReplyNewNumberView.setVisibility(View.VISIBLE);
            myReplyNewNumberView.setText("99+");
        } else {
            myReplyNewNumberView.setVisibility(View.GONE);
        }
    }

    // 切换标签页和刷新新消息数
    private BroadcastReceiver tabChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("intent_action_offline_tab_changed".equals(action)) {
                int tabPos = intent.getIntExtra("tabPos", 0);
                selectTab(tabButtonIds[tabPos]);
            } else if ("intent_action_offline_update_tab_number".equals(action)) {
                askToMeNumber = helper.getIntData(app.userInfo.kuaiwen_sid + "offline_ask_tome", 0);
                askMoreNumber = helper.getIntData(app.userInfo.kuaiwen_sid + "offline_ask_more", 0);
                myReplyNumber = helper.getIntData(app.userInfo.kuaiwen_sid + "offline_myreply", 0);
                updateTabNumbers();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        app.isOfflineAdvisoryShowing = true;
        if (currentTab != -1) {
            tabButtons[currentTab].performClick();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        app.isOfflineAdvisoryShowing = false;
    }

    @Override
    protected void onViewClick(int id) {
        super.onViewClick(id);
        if (id == R.id.title_tv_right) {
            ActivityNavigator.toOfflinePerformanceStatisticsActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (tabChangeReceiver != null) {
                unregisterReceiver(tabChangeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
