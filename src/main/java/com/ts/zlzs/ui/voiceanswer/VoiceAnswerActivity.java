/*
 * Shows the voice-answer home screen: an ad banner above a tabbed ViewPager of
 * VoiceQuestionListFragment lists. onCreate binds the views and posts one list request; its
 * response (request code 5) reads "voice_special" to build either four tabs, with a special-topic
 * tab, or three, and then fills the banner from "ads" or hides it. A per-user stored "doing" count
 * appears as a badge on the "recording" tab, whose index is 2 or 1 depending on that flag. A local
 * broadcast refreshes the badge, and selecting the tab clears the count. A second broadcast jumps
 * to the last tab, and app.voiceAnswerVisible tracks whether the screen is resumed.
 */
package com.ts.zlzs.ui.voiceanswer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.DensityUtil;
import com.ixvivel.libs.util.ScreenUtil;
import com.ixvivel.libs.util.ScreenInfo;
import com.supercwn.banner.SuperBanner;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.BaseFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.task.ArticleItem;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ixvivel.libs.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab count and banner content are unknown until the list response arrives, so tabs are built in
 * setupTabs rather than in setViews.
 */
public class VoiceAnswerActivity extends BaseFragmentActivity {
	private SuperBanner banner;
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private String[] tabTitles;
	private final List<BaseFragment> fragments = new ArrayList<>();
	/**
	 * Indexed by banner position in the click handler; replaced wholesale by each list response.
	 */
	private List<ArticleItem> ads = new ArrayList<>();

	/**
	 * Taken from the "pos" extra; only the value 1 has an effect, selecting the second tab.
	 */
	private int startPosition = 0;
	/**
	 * Any value other than "open", including this default, selects the three-tab layout and badge
	 * index 1.
	 */
	private String specialStatus = "disable";

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置内容布局
		setContentLayout(R.layout.act_voice_answer_layout);
		// 初始化控件
		setViews();
		loadVoiceList();

		// No adapter exists yet at this point; setupTabs applies the same start page again once
		// the pager has its adapter.
		if (startPosition == 1) {
			viewPager.setCurrentItem(1);
		}
	}

	@Override protected void initVariable() {
		startPosition = getIntent().getIntExtra("pos", 0);

		// Both receivers stay registered until onDestroy, so broadcasts sent while this screen is
		// paused still update it.
		LocalBroadcastManager.getInstance(this).registerReceiver(doingReceiver, new IntentFilter("intent_action_voice_show_red_msg"));
		LocalBroadcastManager.getInstance(this).registerReceiver(reviewReceiver, new IntentFilter("intent_action_voice_review_success"));
	}

	@Override protected void setTitleViews() {
		tvTitle.setText("语音答题");
		ivRight.setVisibility(View.INVISIBLE);
	}

	@Override protected void setViews() {
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.act_voice_answer_indicator);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		banner = (SuperBanner) findViewById(R.id.banner_voice_question);

		int screenWidth = ScreenInfo.getInstance(this).screenWidth;
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
		layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		// Keeps the banner at a 5:2 ratio, e.g. a 1080 px wide screen gives a 432 px tall banner.
		layoutParams.height = (int) (screenWidth * 0.4);
		banner.setLayoutParams(layoutParams);
		banner.setOnBannerListener(new com.supercwn.banner.listener.OnBannerListener() {
			@Override public void OnBannerClick(int position) {
				// The position indexes ads directly; an ad with an empty url does nothing when
				// tapped.
				if (ads != null && ads.size() > 0 && !TextUtils.isEmpty(ads.get(position).getUrl())) {
					ActivityNavigator.toAPPWeb(VoiceAnswerActivity.this, ads.get(position).getUrl(), "详情");
				}
			}
		});
	}

	private void initTabStrip() {
		tabStrip.setShouldExpand(true);
		tabStrip.setDividerColorResource(R.color.line_color);
		tabStrip.setDividerPadding(0);
		tabStrip.setUnderlineHeight(1.0f);
		tabStrip.setIndicatorHeight(DensityUtil.dip2px(this, 3.0f));
		tabStrip.setTextSize(DensityUtil.dip2px(this, 14.0f));
		tabStrip.setIndicatorColorResource(R.color.color_387dbf);
		tabStrip.setSelectedTextColorResource(R.color.color_387dbf);
		tabStrip.setTextColorResource(R.color.color_gray_text_666666);
		tabStrip.setTabBackground(0);

		// The key joins the user's kuaiwen_sid with "voice_question_doing", so each user keeps a
		// separate count; a missing value reads as 0 and then shows no badge.
		int doingNum = helper.getIntData(app.userInfo.kuaiwen_sid + "voice_question_doing", 0);
		// In "open" mode the "recording" tab sits at index 2 because "special" is inserted at
		// index 1.
		if (TextUtils.equals("open", specialStatus)) {
			if (doingNum != 0) {
				tabStrip.setMsgToast(2, true, doingNum + "");
			}
		}
		else {
			if (doingNum != 0) {
				tabStrip.setMsgToast(1, true, doingNum + "");
			}
		}
	}

	private void loadVoiceList() {
		// Slot 5 pairs with request code 5 passed to HttpClient.post; while it is set, later calls
		// send nothing.
		if (!loadingFlags[5]) {
			loadingFlags[5] = true;
			showLoadingDialog();

			com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
			params.put("docid", app.userInfo.kuaiwen);
			params.put("type", "question");
			params.put("home", "1");
			params.put("page", "0");
			// Request code 5 routes the response to case 5 of onSuccessData.
			HttpClient.post("https://api.service.example/zlzs/v9/clinique/voice_list_v956", params, 5, this);
		}
	}

	@Override protected void onSuccessData(int what, String result) {
		super.onSuccessData(what, result);
		switch (what) {
			case 5:
				// specialStatus must be stored before setupTabs, because initTabStrip and
				// doingReceiver read the field to choose the badge index.
				specialStatus = JSONObject.parseObject(result).getString("voice_special");
				setupTabs(specialStatus);

				ads = JSONArray.parseArray(JSONObject.parseObject(result).getString("ads"), ArticleItem.class);
				// With no ads the banner is hidden rather than left as an empty gap.
				if (ads.size() > 0) {
					banner.setPages(ads, new com.supercwn.banner.holder.HolderCreator<com.supercwn.banner.holder.BannerViewHolder>() {
						@Override public com.supercwn.banner.holder.BannerViewHolder createViewHolder() {
							return new BannerHolder();
						}
					}).setBannerAnimation(com.supercwn.banner.transformer.DefaultTransformer.class).setBannerStyle(1).setDelayTime(5000).start();
				}
				else {
					banner.setVisibility(View.GONE);
				}

				break;
		}
	}

	/**
	 * tabTitles and fragments must stay the same length and order: the adapter takes its count
	 * from one and its pages from the other. fragments is appended to, not cleared.
	 */
	private void setupTabs(final String voiceSpecial) {
		if (TextUtils.equals("open", voiceSpecial)) {
			tabTitles = new String[] { "问题库", "专题库", "录制中", "已录制" };
			fragments.add(VoiceQuestionListFragment.newInstance("question"));
			fragments.add(VoiceQuestionListFragment.newInstance("special"));
			fragments.add(VoiceQuestionListFragment.newInstance("recording"));
			fragments.add(VoiceQuestionListFragment.newInstance("recorded"));
		}
		else {
			tabTitles = new String[] { "问题库", "录制中", "已录制" };
			fragments.add(VoiceQuestionListFragment.newInstance("question"));
			fragments.add(VoiceQuestionListFragment.newInstance("recording"));
			fragments.add(VoiceQuestionListFragment.newInstance("recorded"));
		}

		VoiceTabPagerAdapter adapter = new VoiceTabPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(startPosition == 1 ? 1 : 0);
		// Keeps every page (3 or 4) alive, so switching tabs does not rebuild a list.
		viewPager.setOffscreenPageLimit(fragments.size());

		// The tab strip takes over the pager's page-change callbacks, so the listener is set on
		// the strip and not on viewPager.
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageScrollStateChanged(int arg0) {
			}

			@Override public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override public void onPageSelected(int arg0) {
				// Selecting index 1 also clears the count in either mode, since the else branch
				// does not check voiceSpecial.
				if (TextUtils.equals("open", voiceSpecial) && arg0 == 2) {
					helper.setIntData(app.userInfo.kuaiwen_sid + "voice_question_doing", 0);
				}
				else if (arg0 == 1) {
					helper.setIntData(app.userInfo.kuaiwen_sid + "voice_question_doing", 0);
				}
			}
		});
		// Runs last, so the badge goes onto tabs that already exist.
		initTabStrip();
	}

	/**
	 * ViewPager适配器
	 */
	private class VoiceTabPagerAdapter extends FragmentPagerAdapter {

		public VoiceTabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override public int getCount() {
			// Count comes from tabTitles while getItem reads fragments; see setupTabs for why the
			// two must match.
			return tabTitles.length;
		}

		@Override public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}
	}

	private BroadcastReceiver doingReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			// tabStrip is null until setViews runs, so an early broadcast is ignored. Unlike
			// initTabStrip, this sets the badge even when the count is 0.
			if (tabStrip != null) {
				int doingNum = helper.getIntData(app.userInfo.kuaiwen_sid + "voice_question_doing", 0);
				if (TextUtils.equals("open", specialStatus)) {
					tabStrip.setMsgToast(2, true, doingNum + "");
				}
				else {
					tabStrip.setMsgToast(1, true, doingNum + "");
				}
			}
		}
	};

	private BroadcastReceiver reviewReceiver = new BroadcastReceiver() {

		@Override public void onReceive(Context context, Intent intent) {
			// The last page is "recorded" in both layouts; this answers the review-success
			// broadcast that VoiceAnswerSpecialActivity sends after a submit.
			if (viewPager != null && fragments.size() > 0) {
				viewPager.setCurrentItem(fragments.size() - 1);
			}
		}
	};

	@Override protected void onResume() {
		super.onResume();

		app.voiceAnswerVisible = true;
	}

	@Override protected void onPause() {
		super.onPause();

		app.voiceAnswerVisible = false;
	}

	@Override protected void onDestroy() {
		super.onDestroy();

		// A failing unregister is only printed, so it cannot interrupt teardown.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(doingReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(reviewReceiver);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each holder keeps the ImageView of the one view it inflated; onBind loads the ad's imgurl
	 * into that view.
	 */
	private class BannerHolder implements com.supercwn.banner.holder.BannerViewHolder<ArticleItem> {

		private ImageView imageView;

		@Override public View createView(Context context) {
			View view = LayoutInflater.from(context).inflate(R.layout.view_base_banner_layout, null);
			imageView = (ImageView) view.findViewById(R.id.view_base_banner_iv_image);
			return view;
		}

		@Override public void onBind(Context context, int position, ArticleItem data) {
			ImageLoader.getInstance().displayImage(data.getImgurl(), imageView, app.imageDisplayOptions);
		}
	}
}
