/*
 * Hosts two child activities, MyMessageActivity and LuntanNotesActivity, as the two pages of a
 * ViewPager through the ActivityGroup's LocalActivityManager. Tab clicks and page swipes both go
 * through moveIndicator. It slides an indicator image between the tabs and makes the current
 * page's tab unclickable. An "aim_to" extra equal to "notice" schedules a delayed task once setup
 * is done.
 */
package com.ts.zlzs.apps.yingyong.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.content.ViewPagerAdapter;
import com.ts.zlzs.ui.personal.message.MyMessageActivity;
import com.ts.zlzs.apps.luntan.activity.LuntanNotesActivity;
import com.ts.zlzs.utils.MenuPopupHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息页（包括邮箱和通知消息两个子页面）
 */
public class MsgActivity extends ActivityGroup implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ImageView indicator;//指示器

    private ViewPager pager;

    private TextView mailTab, noticeTab;/*Tab*/
    private RelativeLayout titleLayout;/*标题*/

    /**
     * Read lazily from titleLayout's width, since a view reports width 0 until it has been laid
     * out; it is cached once it is positive.
     */
    private int indicatorWidth;//标题栏宽度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_layout);

        initViews();// 控件初始化
    }

    // 控件初始化
    public void initViews() {
        pager = (ViewPager) findViewById(R.id.activity_msg_vPager);

        mailTab = (TextView) findViewById(R.id.activity_msg_title_md);
        noticeTab = (TextView) findViewById(R.id.activity_msg_title_xd);
        indicator = (ImageView) findViewById(R.id.activity_msg_title_move_iv);
        titleLayout = (RelativeLayout) findViewById(R.id.activity_msg_title_layout);

        mailTab.setOnClickListener(this);
        noticeTab.setOnClickListener(this);

        // 将子Activity加入到LocalActivityManager
        LocalActivityManager manager = getLocalActivityManager();
        // 创建需要加入管理的子Activity的Intent
        Intent intent1 = new Intent(this, MyMessageActivity.class);
        Intent intent2 = new Intent(this, LuntanNotesActivity.class);
        // Each child is started under its own id and only its decor view is kept as a page. Pages
        // are added mail first, then notice, so page index 0 is mail and index 1 is notice.
        View h1 = manager.startActivity("mailBoxActivity", intent1).getDecorView();
        View h2 = manager.startActivity("noticeActivity", intent2).getDecorView();

        // 进行管理
        List<View> list = new ArrayList<>();
        list.add(h1);
        list.add(h2);

        pager.setAdapter(new ViewPagerAdapter(list));
        pager.setOnPageChangeListener(this);

        // 是否以通知消息页为首页
        if ("notice".equals(getIntent().getStringExtra("aim_to"))) {
            new Handler().postDelayed(new SelectNoticeRunnable(this), 500);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_msg_title_md: // 邮箱
                moveIndicator(0);
                pager.setCurrentItem(0);
                break;
            case R.id.activity_msg_title_xd: // 通知消息
                moveIndicator(1);
                pager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /*指示器移动*/
    private void moveIndicator(int currentIndex) {
        // Example: a title 720 px wide gives x = 720 / 2 - 5 = 355, so page 0 animates from 355 to
        // 0 and page 1 from 0 to 355.
        if (indicatorWidth <= 0) indicatorWidth = titleLayout.getWidth();
        // 偏移量
        final int offset = 5;
        // 要移动到的水平位置(中线)
        final int x = indicatorWidth / 2 - offset;

        TranslateAnimation animation = null;

        updateTabState(currentIndex);

        switch (currentIndex) {
            case 0:// 邮箱页
                animation = new TranslateAnimation(x, 0, 0, 0);
                break;
            case 1:// 消息页
                animation = new TranslateAnimation(0, x, 0, 0);
                break;
            default:
                break;
        }

        // Fill-after keeps the indicator at the end position, because a translate animation does
        // not move the view itself.
        animation.setFillAfter(true);
        animation.setDuration(200);
        // 开始移动动画
        indicator.startAnimation(animation);
    }

    /*更新Tab*/
    private void updateTabState(int currentIndex) {
        switch (currentIndex) {
            case 0:// 邮箱页
                // The current tab becomes unclickable, so tapping it again does not replay the
                // animation.
                mailTab.setClickable(false);
                noticeTab.setClickable(true);
                break;
            case 1:// 通知消息页
                mailTab.setClickable(true);
                noticeTab.setClickable(false);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /*当前选择的页*/
    @Override
    public void onPageSelected(int arg0) {
        // Swipes reuse the tab logic, so the indicator and the tab states follow the page that is
        // shown.
        moveIndicator(arg0);
    }

    /*显示或隐藏菜单*/
    @Override
    public boolean onPrepareOptionsMenu(Menu m) {
        // The menu key toggles the popup that belongs to the parent activity. Returning false
        // keeps the system options menu from appearing.
        if (MenuPopupHolder.getPopup(getParent()).isShowing()) MenuPopupHolder.getPopup(getParent()).dismiss();
        else
            MenuPopupHolder.getPopup(getParent()).showAtLocation((View) findViewById(R.id.activity_menu_location), Gravity.BOTTOM, 0, 0);
        return false;
    }

    // 显示通知消息页
    final void showNoticePage() {
        // Guarded because pager is only assigned in initViews.
        if (pager != null) {
            pager.setCurrentItem(1);
        }
    }
}
