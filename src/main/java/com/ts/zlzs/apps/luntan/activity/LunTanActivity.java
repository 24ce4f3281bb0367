/*
 * Shows a four-tab forum screen in which an ExamTabHelper strip drives a ViewPager. The pager's
 * adapter builds each tab's fragment on first request and keeps it in a field for later calls. The
 * starting tab comes from the "tab" intent extra, read in initVariable, and is applied at the end
 * of setViews. On each page selection, onTabPageSelected loads data the first time a
 * not-yet-loaded tab is shown and logs a per-tab analytics event. Title-bar clicks open notices
 * (or login) and search, and onResume refreshes the tab colors and the unread-note badge.
 */
package com.ts.zlzs.apps.luntan.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.ts.zlzs.BaseZlzsFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsFragment;
import com.ts.zlzs.apps.account.activity.UserLoginActivity;
import com.ts.zlzs.apps.luntan.fragment.DigestThemeFragment;
import com.ts.zlzs.apps.luntan.fragment.ForumNewsFragment;
import com.ts.zlzs.apps.luntan.fragment.ForumPlateFragment;
import com.ts.zlzs.apps.luntan.fragment.NewThemeFragment;
import com.ts.zlzs.ui.personal.MyMsgActivity;
import com.ts.zlzs.common.MessageCounts;
import com.ts.zlzs.ZlzsApplication;
import com.ixvivel.libs.util.AnimationHelper;
import com.ts.zlzs.utils.ExamTabHelper;
import com.ts.zlzs.utils.MenuPopupHolder;
import com.umeng.analytics.MobclickAgent;

/**
 * 论坛
 */
public class LunTanActivity extends BaseZlzsFragmentActivity implements
		ExamTabHelper.ExamTabListener
{
	/**
	 * Used both as the adapter's page count and to set the offscreen limit to 3, so once created
	 * all four pages stay alive while swiping.
	 */
	private static final int tabCount = 4;
	// Tabs whose data has already been loaded
	private boolean[] tabLoaded = { true, false, false, true };
	/**
	 * Defaults to the second tab (index 1) and is overwritten from the intent in initVariable.
	 */
	private int selectedTab = 1;

	private ImageView noteImage = null;
	private ExamTabHelper tabStrip = null;
	private ForumNewsFragment newsFragment = null;
	private NewThemeFragment newThemeFragment = null;
	private DigestThemeFragment digestFragment = null;
	private ForumPlateFragment plateFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_luntan_layout);
		setViews();
	}

	@Override
	public void initVariable()
	{
		super.initVariable();
		selectedTab = getIntent().getIntExtra("tab", 1);
	}

	@Override
	public void setViews()
	{
		super.setViews();
		noteImage = (ImageView) findViewById(R.id.activity_luntan_title_iv_note);
		findViewById(R.id.activity_luntan_title_layout_left)
				.setOnClickListener(this);
		findViewById(R.id.activity_luntan_title_btn_right).setOnClickListener(
				this);

		tabStrip = new ExamTabHelper(this);
		tabStrip.setTitles(
				getResources().getStringArray(R.array.luntanIiyiTitles),
				18.0F,
				getResources().getColor(R.color.color_666666),
				getResources().getColor(R.color.color_2172ae));
		tabStrip.setTabPadding(7);
		tabStrip.getViewPager().setOffscreenPageLimit(tabCount - 1);
		FragmentPagerAdapter adapter = new LunTanPagerAdapter(
				getSupportFragmentManager());
		tabStrip.getViewPager().setAdapter(adapter);
		tabStrip.setTabListener(this);
		// Set last, after the adapter and listener are attached, since the pager has no pages to
		// move to before its adapter exists.
		tabStrip.getViewPager().setCurrentItem(selectedTab);
	}

	/**
	 * Pager adapter that creates each forum tab's fragment once and reuses it.
	 */
	private class LunTanPagerAdapter extends FragmentPagerAdapter
	{
		public LunTanPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		/**
		 * Returning the cached instance lets onTabPageSelected reach digestFragment directly;
		 * positions 0 to 3 each map to one fragment field.
		 */
		@Override
		public Fragment getItem(int position)
		{
			ZlzsFragment f;
			switch (position)
			{
			case 0:
				if (newsFragment != null)
					f = newsFragment;
				else
					f = newsFragment = new ForumNewsFragment();
				break;
			case 1:
				if (newThemeFragment != null)
					f = newThemeFragment;
				else
				f = newThemeFragment = new NewThemeFragment();
				break;
			case 2:
				if (digestFragment != null)
					f = digestFragment;
				else
					f = digestFragment = new DigestThemeFragment();
				break;
			case 3:
				if (plateFragment != null)
					f = plateFragment;
				else
					f = plateFragment = new ForumPlateFragment();
				break;
			default:
				f = newsFragment;
			}

			return f;
		}

		@Override
		public int getCount()
		{
			return tabCount;
		}
	}

	@Override
	public void onTabSelected( int index )
	{
		
	}

	@Override
	public void onTabPageSelected( int index )
	{
		// Tabs 0 and 3 start as loaded, so only tabs 1 and 2 pass this check, each at most once.
		// For example, the first selection of tab 2 sets its flag and calls loadData, and later
		// selections skip it. Tab 1 is only flagged.
		if( !tabLoaded[index] )
		{
			tabLoaded[index] = true;

			switch( index )
			{
			case 2:
				if (digestFragment != null) digestFragment.loadData();
				break;
			}
		}

		// Unlike the load above, the analytics event is sent on every selection of a tab.
		switch( index )
		{
		case 0:
			MobclickAgent.onEvent(getApplicationContext(), "v6_luntan_forum_news");
			break;
		case 1:
			MobclickAgent.onEvent(getApplicationContext(), "v6_luntan_new_theme");
			break;
		case 2:
			MobclickAgent.onEvent(getApplicationContext(), "v6_luntan_digest_theme");
			break;
		case 3:
			MobclickAgent.onEvent(getApplicationContext(), "v6_luntan_forum_plate");
			break;
		}
	}

	@Override
	public void onClick( View view )
	{
		super.onClick( view );
		if( view.getId() == R.id.activity_luntan_title_layout_left )
		{
			// Notices need a logged-in user
			if (!ZlzsApplication.instance.isLoggedIn)
			{
				startActivity(new Intent(this, UserLoginActivity.class));
			}
			else
			{
				Intent intent = new Intent(this, MyMsgActivity.class);
				intent.putExtra("aim_to", "notice");
				startActivity(intent);
			}
		}
		else
		if( view.getId() == R.id.activity_luntan_title_btn_right )
		{
			startActivity(new Intent(this, LuntanSearchActivity.class));
			MobclickAgent.onEvent(getApplicationContext(), "v6_luntan_search");
		}
		// The transition animation is applied after every click, including views matched by
		// neither branch.
		AnimationHelper.pushLeftInAndOut(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu key toggles the shared popup obtained through getParent(); returning false
		// keeps the system options menu from being shown.
		if (MenuPopupHolder.getPopup(getParent()).isShowing())
		{
			MenuPopupHolder.getPopup(getParent()).dismiss();
		}
		else
		{
			MenuPopupHolder.getPopup(getParent()).showAtLocation(menuAnchor,
					Gravity.BOTTOM, 0, 0);
		}
		return false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		refreshTabColors();

		// The badge shows only for a positive unread count; INVISIBLE hides it while keeping its
		// layout space.
		if( MessageCounts.unreadCount <= 0 )
		{
			noteImage.setVisibility( View.INVISIBLE );
		}
		else
		{
			noteImage.setVisibility( View.VISIBLE );
		}
	}

	/**
	 * Called from onResume, so tab colors are redrawn each time the screen returns to the
	 * foreground.
	 */
	public void refreshTabColors()
	{
		tabStrip.refreshTabs();
		tabStrip.setIndicatorColor( this.getResources().getColor(
				R.color.color_f4fbff ) );
	}
}
