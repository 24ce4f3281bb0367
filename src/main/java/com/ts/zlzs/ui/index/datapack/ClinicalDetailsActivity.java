/*
 * Shows a clinical pathway item in two tabs and lets a logged-in user add it to or remove it from
 * favourites. The favourite state is read from the local CollectDao at start and drives both the
 * title icon and which request a tap sends. addCollect and removeCollect post with flags 0 and 1.
 * onSuccessData and showLoadError then update the local record, the icon and the collected flag,
 * so the screen shows the change whether or not the server call succeeds.
 */
package com.ts.zlzs.ui.index.datapack;

import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.TypedValue;

import okhttp3.Response;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.views.PagerSlidingTabStrip;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.BaseFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.data.SyncItem;
import com.ts.zlzs.database.CollectDao;

public class ClinicalDetailsActivity extends BaseFragmentActivity {
	private int medicineId;
	private String title;
	private int type;
	/**
	 * Held in a static field, so it is shared by every instance of this activity.
	 */
	private static ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private ClinicalDetailsTab1Fragment tab1Fragment;
	private ClinicalDetailsTab2Fragment tab2Fragment;
	private CollectDao collectManager;
	/**
	 * Mirrors whether the item is in the local favourites table for the current user; after start,
	 * only the request callbacks change it.
	 */
	private boolean collected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_clinical_details_layout);
		setViews();
		collectManager = CollectDao.getInstance(getApplicationContext());
		if (app.isLoggedIn) {
			// The lookup is keyed by medicineId and type, which initVariable reads from the intent
			// with -1 as the default.
			collected = collectManager.isCollect(String.valueOf(medicineId), app.userInfo.uid, type);
		} else {
			// Logged-out users always see the uncollected icon.
			collected = false;
		}
		if (collected) {
			ivRight.setImageResource(R.drawable.ic_title_collected);
		} else {
			ivRight.setImageResource(R.drawable.ic_title_un_collect);
		}
	}

	@Override
	protected void initVariable() {
		medicineId = getIntent().getIntExtra("medicine_id", -1);
		title = getIntent().getStringExtra("title");
		type = getIntent().getIntExtra("type", -1);
	}

	@Override
	protected void setTitleViews() {
		tvTitle.setText(title);
	}

	@Override
	protected void setViews() {
		viewPager = (ViewPager) findViewById(R.id.act_clinical_details_vp);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.act_clinical_details_psts);

		DetailsPagerAdapter adapter = new DetailsPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);

		tabStrip.setViewPager(viewPager);
		setupTabStrip();
	}

	private void addCollect() {
		// Each request uses the loading flag index that matches its response flag: 0 for add and 1
		// for remove.
		if (!loadingFlags[0]) {
			showLoadingDialog();
			HttpParams params = new HttpParams();
			params.put("type", String.valueOf(type));
			params.put("itemid", String.valueOf(medicineId));
			params.put("itemname", title);
			HttpClient.post("https://app.casebook.example/zlzs/v9/application/collect_add", params, 0, this);
		}
	}

	private void removeCollect() {
		if (!loadingFlags[1]) {
			showLoadingDialog();
			HttpParams params = new HttpParams();
			params.put("type", String.valueOf(type));
			params.put("itemid", String.valueOf(medicineId));
			HttpClient.post("https://app.casebook.example/zlzs/v9/application/collect_del", params, 1, this);
		}
	}

	@Override
	protected void onSuccessData(int flag, String jsonArr) {
		super.onSuccessData(flag, jsonArr);
		switch (flag) {
			case 0:
				showToast("收藏成功");
				// 加入本地数据库
				SyncItem item = new SyncItem();
				item.setItemid(String.valueOf(medicineId));
				item.setItemname(title);
				// The dateline is the current time in milliseconds, stored as a string.
				item.setDateline(System.currentTimeMillis() + "");
				item.setType(type);
				// synchronous is 1 here and 2 in the failure path, which is how the two kinds of
				// local record differ.
				item.setSynchronous(1);
				item.setEffective(1);
				collectManager.addOneCollect(item, app.userInfo.uid);
				// 切换新图片
				ivRight.setImageResource(R.drawable.ic_title_collected);
				collected = true;
				break;
			case 1:
				// 删除本地数据库
				collectManager.deleteOnCollect(String.valueOf(medicineId), app.userInfo.uid);
				showToast("取消收藏成功");
				ivRight.setImageResource(R.drawable.ic_title_un_collect);
				collected = false;
				break;
		}
	}

	@Override
	protected void showLoadError(Response e, int flags) {
		super.showLoadError(e, flags);
		switch (flags) {
			case 0:
				// 收藏请求失败时，本地添加一条，synchronous=2
				SyncItem item = new SyncItem();
				item.setItemid(String.valueOf(medicineId));
				item.setItemname(title);
				item.setDateline(System.currentTimeMillis() + "");
				item.setType(type);
				// After a failed add, the item is still stored locally with synchronous 2, and the
				// user sees the same success toast and icon.
				item.setSynchronous(2);
				item.setEffective(1);
				collectManager.addOneCollect(item, app.userInfo.uid);
				showToast("收藏成功");
				ivRight.setImageResource(R.drawable.ic_title_collected);
				collected = true;
				break;
			case 1:
				// 取消收藏请求失败时，更新本地记录
				collectManager.updateCollect(String.valueOf(medicineId), app.userInfo.uid, type);
				showToast("取消收藏成功");
				ivRight.setImageResource(R.drawable.ic_title_un_collect);
				collected = false;
				break;
		}
	}

	@Override
	protected void onViewClick(int vId) {
		super.onViewClick(vId);
		switch (vId) {
			case R.id.title_iv_right:
				// Taps while logged out do nothing.
				if (app.isLoggedIn) {
					if (collected) {
						removeCollect();
					} else {
						addCollect();
					}
				}
				break;
		}
	}

	public class DetailsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The page count comes from this array, so getItem only receives positions 0 and 1.
		 */
		private final String[] titles = { "标准住院流程", "临床路径表单" };

		public DetailsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			switch (position) {
				case 0:
					// Each tab fragment is created once with medicineId and type, then reused from
					// its field.
					if (tab1Fragment == null) {
						tab1Fragment = new ClinicalDetailsTab1Fragment(medicineId, type);
					}
					fragment = tab1Fragment;
					break;
				case 1:
					if (tab2Fragment == null) {
						tab2Fragment = new ClinicalDetailsTab2Fragment(medicineId, type);
					}
					fragment = tab2Fragment;
					break;
			}
			return fragment;
		}
	}
	private void setupTabStrip() {
		tabStrip.setShouldExpand(true);
		// Sizes are converted to pixels for the current screen; for example, 4dp at a density of
		// 2.0 gives an 8-pixel indicator.
		tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
		tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
		tabStrip.setIndicatorColor(Color.parseColor("#45c01a"));
		tabStrip.setSelectedTextColor(Color.parseColor("#45c01a"));
		tabStrip.setTabBackground(0);
	}
}
