/*
 * Hosts four tab fragments in one container and swaps them when a tab is clicked or when a new
 * intent carries tab_pos. The starting tab comes from the value initVariable reads, because
 * setViews calls selectTab(tabPos). Two receivers are registered in onCreate and removed in
 * onDestroy. One closes the screen on logout or a password change; the other updates the
 * message-tab badge.
 */
package com.ts.zlzs.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ts.zlzs.BaseFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.tabfragment.FriendFragment;
import com.ts.zlzs.ui.tabfragment.IndexFragment;
import com.ts.zlzs.ui.tabfragment.MessageFragment;
import com.ts.zlzs.ui.tabfragment.PersonalFragment;

/**
 * 主界面：论坛、诊所、医圈、我的四个标签页（extra "tab_pos" 选中的页）
 */
public class MainActivity extends BaseFragmentActivity {
	/**
	 * Tab view ids in the same order as the fragments array built in setViews; selectTab indexes
	 * both with one position, so index i of each must match.
	 */
	private int[] tabIds = {R.id.act_main_tv_tab_index, R.id.act_main_tv_tab_message,
			R.id.act_main_tv_tab_friend, R.id.act_main_tv_tab_personal};
	/**
	 * Built once in setViews and reused on every switch, so each tab keeps the same fragment
	 * instance across tab changes.
	 */
	private Fragment[] fragments;
	private TextView[] tabViews;
	/** 诊所页的新消息数 */
	private TextView messageCountView;
	/**
	 * Selected tab index from 0 to 3; it is 0 when the starting intent has no tab_pos.
	 */
	private int tabPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_main_layout);
		setViews();
		IntentFilter logoutFilter = new IntentFilter("intent_action_login_out");
		logoutFilter.addAction("intent_action_password_updated");
		registerReceiver(logoutReceiver, logoutFilter);
		registerReceiver(tabNumberReceiver, new IntentFilter("intent_action_zlzs_login_tab_newnumber"));
	}

	@Override
	protected void initVariable() {
		tabPos = getIntent().getIntExtra("tab_pos", 0);
	}

	@Override
	protected void setTitleViews() {
		titleLayout.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {
		fragments = new Fragment[]{new IndexFragment(), new MessageFragment(),
				new FriendFragment(), new PersonalFragment()};
		tabViews = new TextView[tabIds.length];
		for (int i = 0; i < tabIds.length; i++) {
			tabViews[i] = (TextView) findViewById(tabIds[i]);
			tabViews[i].setOnClickListener(this);
		}
		messageCountView = (TextView) findViewById(R.id.act_main_tv_message_count);
		selectTab(tabPos);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Switches only when the extra is present, so a new intent without tab_pos leaves the
		// current tab as it is.
		if (intent.hasExtra("tab_pos")) {
			selectTab(intent.getIntExtra("tab_pos", 0));
		}
	}

	@Override
	protected void onViewClick(int id) {
		super.onViewClick(id);
		// Maps the clicked id to its tab index; ids that are not in tabIds change nothing.
		for (int i = 0; i < tabIds.length; i++) {
			if (tabIds[i] == id) {
				selectTab(i);
			}
		}
	}

	/**
	 * pos must be 0 to 3, because it indexes the fragments array directly.
	 */
	private void selectTab(int pos) {
		tabPos = pos;
		changeFragment(R.id.act_main_fl_content, fragments[pos]);
		// Marks only the chosen tab as selected, so the previous tab loses its selected state.
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setSelected(i == pos);
		}
	}

	/** 退出登录、自动登录被拒（密码已改，带服务器的提示 msg）：回到登录页（发送方已回登录页时不再重复打开），关闭主界面 */
	private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getStringExtra("msg");
			if (!TextUtils.isEmpty(msg)) {
				showToast(msg);
			}
			if (!isFinishing()) {
				ActivityNavigator.toLogin(MainActivity.this);
			}
			// finish runs in every case, so either broadcast closes the main screen.
			finish();
		}
	};

	/** 诊所页新消息数 */
	private BroadcastReceiver tabNumberReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without newmsg leaves the badge unchanged; for example newmsg 3 shows
			// "3", and 0 or less hides the badge.
			if (intent.hasExtra("newmsg")) {
				int count = intent.getIntExtra("newmsg", 0);
				messageCountView.setText(String.valueOf(count));
				messageCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers were registered in onCreate and must be removed here, or the activity
		// would stay registered after it is destroyed.
		unregisterReceiver(logoutReceiver);
		unregisterReceiver(tabNumberReceiver);
	}
}
