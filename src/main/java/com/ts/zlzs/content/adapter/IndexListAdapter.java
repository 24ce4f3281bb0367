/*
 * Builds the home list: every row except position 1 is a menu entry with an icon and a title, and
 * position 1 is a single cached view holding a ViewPager of followed forum boards. The inner
 * FragmentStatePagerAdapter records its live BBSSectionFragment pages by position, so
 * notifiFragment can push fresh data into each one. setData and showEmpty toggle isEmpty, which
 * getForumView reads together with boards to choose between the pager and an empty hint. The
 * pager's page count and titles come from app.messageCache, not from boards.
 */
package com.ts.zlzs.content.adapter;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixvivel.libs.views.PageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.bean.forum.ForumBoard;
import com.ts.zlzs.bean.forum.IconTitleLink;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.index.BBSSectionFragment;
import com.ts.zlzs.ui.tabfragment.IndexFragment;

import java.util.List;

/**
 * 首页列表：菜单项（图标+标题），第2行为关注的论坛版块（每个版块一页 BBSSectionFragment）
 */
public class IndexListAdapter extends BaseAdapter {
	private static final int TYPE_MENU = 0;
	private static final int TYPE_FORUM = 1;

	private IndexFragment fragment;
	private List<IconTitleLink> menus;
	private List<ForumBoard> boards;
	private ZlzsApplication app;
	private LayoutInflater inflater;

	private View forumView;
	private ViewPager forumPager;
	private TextView emptyView;
	private ForumPagerAdapter pagerAdapter;
	/**
	 * Set by showEmpty and cleared by setData; while true it forces the empty hint even if boards
	 * has entries.
	 */
	private boolean isEmpty = false;

	public IndexListAdapter(IndexFragment fragment, List<IconTitleLink> menus, List<ForumBoard> boards,
			ZlzsApplication app) {
		this.fragment = fragment;
		this.menus = menus;
		this.boards = boards;
		this.app = app;
		this.inflater = LayoutInflater.from(fragment.getActivity());
	}

	/** 关注的论坛数据更新 */
	public void setData(List<ForumBoard> boards) {
		this.boards = boards;
		isEmpty = false;
		notifiFragment();
	}

	/** 无关注的论坛时显示提示 */
	public void showEmpty() {
		isEmpty = true;
		notifyDataSetChanged();
	}

	/** 刷新各版块页的帖子 */
	public void notifiFragment() {
		// pagerAdapter stays null until the forum row is first drawn, so before that only the list
		// itself is refreshed.
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
			// Each live page is given its own position as its data key; pages already destroyed
			// off-screen are absent from the SparseArray and are not updated here.
			for (int i = 0; i < pagerAdapter.pages.size(); i++) {
				pagerAdapter.pages.valueAt(i).setData(pagerAdapter.pages.keyAt(i));
			}
		}
		// Also makes the list call getView again, so getForumView re-evaluates the empty hint and
		// pager visibility.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The row count follows menus, so the menu entry at index 1 occupies the forum row and is
		// never drawn as a menu item.
		return menus == null ? 0 : menus.size();
	}

	@Override
	public Object getItem(int position) {
		return menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 1 ? TYPE_FORUM : TYPE_MENU;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_FORUM) {
			// The forum row ignores convertView and always returns the one cached forumView.
			return getForumView();
		}
		MenuHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_index_menu_layout, null);
			holder = new MenuHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.adapter_index_menu_iv_icon);
			holder.titleView = (TextView) convertView.findViewById(R.id.adapter_index_menu_tv_title);
			convertView.setTag(holder);
		} else {
			holder = (MenuHolder) convertView.getTag();
		}
		IconTitleLink menu = menus.get(position);
		holder.titleView.setText(menu.getTitle());
		String icon = menu.getIcon();
		// An icon starting with http is loaded by the image loader; any other value is treated as
		// a drawable resource name in the activity's package.
		if (!TextUtils.isEmpty(icon) && icon.startsWith("http")) {
			ImageLoader.getInstance().displayImage(icon, holder.iconView, app.imageDisplayOptions);
		} else {
			// An empty icon and an unknown name both give id 0, which leaves the image view with
			// no drawable.
			int resId = TextUtils.isEmpty(icon) ? 0 : fragment.getResources().getIdentifier(icon, "drawable",
					fragment.getActivity().getPackageName());
			holder.iconView.setImageResource(resId);
		}
		return convertView;
	}

	private View getForumView() {
		// Inflated and wired once on the first request; later calls only update visibility.
		if (forumView == null) {
			forumView = inflater.inflate(R.layout.adapter_index_forum_layout, null);
			forumPager = (ViewPager) forumView.findViewById(R.id.adapter_index_forum_pager);
			emptyView = (TextView) forumView.findViewById(R.id.adapter_index_forum_tv_empty);
			pagerAdapter = new ForumPagerAdapter();
			forumPager.setAdapter(pagerAdapter);
			((PageIndicator) forumView.findViewById(R.id.adapter_index_forum_indicator)).setViewPager(forumPager);
			forumView.findViewById(R.id.adapter_index_forum_tv_manage).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityNavigator.toManageBBSSection(fragment.getActivity());
				}
			});
		}
		// The hint shows when showEmpty was called or boards is null or empty; for example,
		// setData with an empty list still shows the hint.
		boolean noBoard = isEmpty || boards == null || boards.size() == 0;
		emptyView.setVisibility(noBoard ? View.VISIBLE : View.GONE);
		forumPager.setVisibility(noBoard ? View.GONE : View.VISIBLE);
		return forumView;
	}

	private class ForumPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Pages currently attached, keyed by pager position; instantiateItem adds them and
		 * destroyItem removes them, so notifiFragment reaches only live fragments.
		 */
		SparseArray<BBSSectionFragment> pages = new SparseArray<BBSSectionFragment>();

		ForumPagerAdapter() {
			// Uses the home fragment's child fragment manager, so the pages follow that fragment's
			// lifecycle.
			super(fragment.getChildFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			return new BBSSectionFragment(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super may hand back a restored fragment without calling getItem, so recording the
			// page here covers both cases.
			BBSSectionFragment page = (BBSSectionFragment) super.instantiateItem(container, position);
			pages.put(position, page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			pages.remove(position);
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			// The page count comes from app.messageCache, not from the boards list given to this
			// adapter.
			return app.messageCache == null ? 0 : app.messageCache.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return app.messageCache.get(position).name;
		}
	}

	static class MenuHolder {
		ImageView iconView;
		TextView titleView;
	}
}
