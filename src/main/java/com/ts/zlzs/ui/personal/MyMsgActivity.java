/*
 * Shows messages and notifications as two swipeable pages. It starts MyMessageActivity and
 * MyNotificationActivity as embedded child activities and uses their decor views as the pager's
 * pages. Tab taps, page swipes and a delayed jump requested by the launching intent all reach
 * moveIndicator, either directly or through onPageSelected. moveIndicator slides the indicator
 * under the chosen tab and lets only the other tab be tapped. The slide distance comes from
 * titleWidth, which is read from the title bar once layout has given it a size and then kept.
 */
package com.ts.zlzs.ui.personal;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.content.ViewPagerAdapter;
import com.ts.zlzs.ui.personal.message.MyMessageActivity;
import com.ts.zlzs.ui.personal.message.MyNotificationActivity;
import com.ts.zlzs.views.StatusBarTintHelper;

import java.util.ArrayList;
import java.util.List;

public class MyMsgActivity extends ActivityGroup implements ViewPager.OnPageChangeListener, View.OnClickListener{
	
	private ImageView leftIcon,indicatorView;
	private TextView mdTitle,xdTitle;
	private ViewPager viewPager;
	private RelativeLayout titleLayout;
	private int titleWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_msg_layout);
		setViews();
		
		setStatusBarTint();
	}
	
	/**
	 * On KitKat and later the status bar is made translucent and the helper paints the blue color
	 * behind it; older versions keep the default bar.
	 */
	protected void setStatusBarTint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            StatusBarTintHelper tHelper = new StatusBarTintHelper(this);
            tHelper.setStatusBarTintEnabled(true);
            tHelper.setStatusBarTintColor(ContextCompat.getColor(this, R.color.color_blue_368ecc));
        }
    }

	public void setViews(){
		viewPager = (ViewPager)findViewById(R.id.act_msg_vPager);
		mdTitle = (TextView)findViewById(R.id.act_msg_title_md);
		xdTitle = (TextView)findViewById(R.id.act_msg_title_xd);
		indicatorView = (ImageView)findViewById(R.id.act_msg_title_move_iv);
		titleLayout = (RelativeLayout)findViewById(R.id.act_msg_title_layout);
		leftIcon = (ImageView)findViewById(R.id.title_iv_left);
		
		mdTitle.setOnClickListener(this);
		xdTitle.setOnClickListener(this);
		leftIcon.setOnClickListener(this);
		
		LocalActivityManager manager = getLocalActivityManager();
    	Intent mailBoxIntent = new Intent(MyMsgActivity.this, MyMessageActivity.class);
    	Intent noticeIntent = new Intent(MyMsgActivity.this, MyNotificationActivity.class);
		// Each child activity is started under its own id in the local manager, and only its decor
		// view is kept as a page; index 0 is messages and index 1 is notifications.
		final View mailBoxView = manager.startActivity("mailBoxActivity", mailBoxIntent).getDecorView();
		final View noticeView = manager.startActivity("noticeActivity", noticeIntent).getDecorView();
		
		//主要代码，往viewpager填充数据
		List<View> viewList = new ArrayList<View>();
		viewList.add(mailBoxView);
		viewList.add(noticeView);
		ViewPagerAdapter mPagerAdapter = new ViewPagerAdapter(viewList);
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		Intent intent = getIntent();
		// A launch extra of "notice" opens the notifications page; the switch is posted 500 ms
		// later on this thread's handler rather than done during setup, and it moves the indicator
		// through onPageSelected.
		if ("notice".equals(intent.getStringExtra("aim_to"))) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectNoticeTab();
                }
            }, 500);
        }
	}
	
	@Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
    public void onPageSelected(int arg0) {
		moveIndicator(arg0);
	}
	@Override
    public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_left:
			finish();
			break;
		case R.id.act_msg_title_md:
			moveIndicator(0);
			viewPager.setCurrentItem(0);
			break;
		case R.id.act_msg_title_xd:
			// setCurrentItem also reports a page change through onPageSelected, which calls
			// moveIndicator again with the same index.
			moveIndicator(1);
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
	
	private void moveIndicator(int itemNum){
		// Width is 0 before the first layout pass, so it is read again on each call until a
		// positive value is cached.
		if(titleWidth<=0){
			titleWidth = titleLayout.getWidth();
		}
		TranslateAnimation anim = null;
		
		updateTabClickable(itemNum);
		switch(itemNum){
		case 0:
			// The indicator slides by half the title width less 5 px: with titleWidth 400 it moves
			// between x 195 and 0; itemNum must be 0 or 1, the only cases that assign anim.
			anim = new TranslateAnimation(titleWidth/2-5, 0, 0, 0);
			break;
		case 1:
			anim = new TranslateAnimation(0, titleWidth/2-5, 0, 0);
			break;
		}
		anim.setFillAfter(true);
		anim.setDuration(200);// 设置动画持续时间
		indicatorView.startAnimation(anim);
	}
	
	private void updateTabClickable(int index){
		switch (index) {
		case 0:
			// The tab already shown is made unclickable so tapping it again does nothing.
			mdTitle.setClickable(false);
			xdTitle.setClickable(true);
			break;
		case 1:
			mdTitle.setClickable(true);
			xdTitle.setClickable(false);
			break;
		}
	}

	private void selectNoticeTab() {
        if (viewPager != null) {
            viewPager.setCurrentItem(1);
        }
    }
}
