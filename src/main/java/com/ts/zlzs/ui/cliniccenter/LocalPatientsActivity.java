/*
 * Hosts two patient tabs, local patients and new requests, in a pager and keeps an unread badge
 * for new patient requests. The badge count and an unread flag are stored through helper under
 * keys ending in the user id, so they persist after this screen closes. The receiver raises the
 * count when the flag is set while the first tab shows, and selecting the second tab clears both
 * values. Both paths send the same broadcast action that the receiver listens to.
 */
package com.ts.zlzs.ui.cliniccenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ixvivel.libs.views.PagerSlidingTabStrip;
import com.ts.zlzs.BaseFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter2.ClinicPagerAdapter;
import com.ts.zlzs.views.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class LocalPatientsActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener {
	/**
	 * Index of the visible tab. onPageSelected keeps it up to date and the receiver reads it.
	 */
	private int selectedPage = 0;
	private DisplayMetrics metrics;
	private PagerSlidingTabStrip tabStrip;
	private List<Fragment> fragments;
	private NoScrollViewPager viewPager;
	private ClinicPagerAdapter pagerAdapter;
	private LocalPatientsFragment localFragment;
	private NewAddPatientsFragment newAddFragment;
	private TextView newPatientsBadge;
	private int applyCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_local_patients_layout);
		setViews();
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_action_message_notify_patient_apply");
		registerReceiver(applyReceiver, filter);
	}

	@Override
	protected void initVariable() {
		// The order of fragments here fixes the tab positions: 0 is the local list and 1 is the
		// new-request list.
		fragments = new ArrayList<Fragment>();
		localFragment = new LocalPatientsFragment();
		newAddFragment = new NewAddPatientsFragment();
		fragments.add(localFragment);
		fragments.add(newAddFragment);
		pagerAdapter = new ClinicPagerAdapter(getSupportFragmentManager(),
				fragments);
		// Display metrics are captured here because initTabStrip uses them to convert dp and sp
		// sizes.
		metrics = getResources().getDisplayMetrics();
	}

	@Override
	protected void setTitleViews() {
		ivRight.setVisibility(View.GONE);
		tvTitle.setText("本地患者");
	}

	@Override
	protected void setViews() {
		newPatientsBadge = (TextView) findViewById(R.id.act_local_patients_tv_new_patients_num);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.act_local_patients_tab);
		viewPager = (NoScrollViewPager) findViewById(R.id.act_local_patients_vp);
		// The stored count is read at start, so the badge includes requests that arrived while
		// this screen was closed.
		applyCount = helper.getIntData("msg_patient_apply_num_"
				+ app.userInfo.uid, 0);
		if (applyCount > 0) {
			newPatientsBadge.setVisibility(View.VISIBLE);
			// The badge text is capped: 99 shows as "99", and 100 or more shows as "99+".
			if (applyCount > 99) {
				newPatientsBadge.setText("99+");
			} else {
				newPatientsBadge.setText(String.valueOf(applyCount));
			}
		} else {
			// INVISIBLE rather than GONE keeps the badge's space in the layout.
			newPatientsBadge.setVisibility(View.INVISIBLE);
		}
		viewPager.addOnPageChangeListener(this);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		initTabStrip();
	}

	private void initTabStrip() {
		tabStrip.setShouldExpand(true);
		// Sizes are converted to pixels: a 1 dp underline, a 2 dp indicator and 16 sp text.
		tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, metrics));
		tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, metrics));
		tabStrip.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, metrics));
		tabStrip.setIndicatorColor(Color.parseColor("#368ecc"));
		tabStrip.setSelectedTextColor(Color.parseColor("#368ecc"));
		tabStrip.setTabBackground(0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		if (position == 0) {
			selectedPage = 0;
		} else if (position == 1) {
			selectedPage = 1;
			// Opening the request tab resets the count only when the badge is showing; otherwise
			// nothing is changed.
			if (newPatientsBadge.getVisibility() == View.VISIBLE) {
				applyCount = 0;
				helper.setIntData("msg_patient_apply_num_" + app.userInfo.uid,
						0);
				// The flag is cleared before the broadcast, so this activity's own receiver, which
				// also gets it, ignores the message.
				helper.setBooleanData("msg_patient_apply_" + app.userInfo.uid, false);
				sendBroadcast(new Intent("intent_action_message_notify_patient_apply"));
				newPatientsBadge.setVisibility(View.GONE);
			}

		}
	}

	private BroadcastReceiver applyReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver acts only while the unread flag is set; broadcasts sent after clearing
			// it stop here.
			if (helper.getBooleanData("msg_patient_apply_" + app.userInfo.uid, false)) {
				if (selectedPage == 0) {
					// On the first tab the stored count is incremented and written back, for
					// example 5 becomes 6, and the flag stays set.
					applyCount = helper.getIntData("msg_patient_apply_num_" + app.userInfo.uid, 0) + 1;
					helper.setIntData("msg_patient_apply_num_" + app.userInfo.uid, applyCount);
					newPatientsBadge.setVisibility(View.VISIBLE);
					if (applyCount > 99) {
						newPatientsBadge.setText("99+");
					} else {
						newPatientsBadge.setText(String.valueOf(applyCount));
					}
					helper.setBooleanData("msg_patient_apply_" + app.userInfo.uid, true);
				} else {
					// With the request tab visible the new request counts as seen: the flag is
					// cleared and the action is rebroadcast, and that second delivery stops at the
					// flag check above.
					helper.setBooleanData("msg_patient_apply_" + app.userInfo.uid, false);
					sendBroadcast(new Intent("intent_action_message_notify_patient_apply"));
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (applyReceiver != null) {
			try {
				// Unregistering a receiver that is not registered throws, so the exception is
				// swallowed to let the activity close.
				unregisterReceiver(applyReceiver);
			} catch (Exception e) {
			}
		}
	}

}
