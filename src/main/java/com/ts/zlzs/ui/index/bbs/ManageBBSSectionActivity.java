/*
 * Shows the user's followed forum boards from the shared application-level list in a
 * drag-to-reorder list, with a header and a footer that opens the board-following screen. Dropping
 * a row moves that board inside ZlzsApplication.messageCache itself and sets isDataChanged. When
 * the screen is paused after such a change, the index fragment, if it exists, is asked to reload
 * its followed data. currentInstance points at the live screen from onCreate until onDestroy.
 */
package com.ts.zlzs.ui.index.bbs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ixvivel.libs.util.NetworkUtil;
import com.ixvivel.libs.views.dslv.DragSortListView;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.adapter3.ManageBbsSectionAdapter;
import com.ts.zlzs.bean.forum.ForumBoard;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.tabfragment.IndexFragment;

/**
 * 管理论坛板块
 *
 */
public class ManageBBSSectionActivity extends BaseActivity {
	private DragSortListView sectionListView;
	private ManageBbsSectionAdapter sectionAdapter;
	public boolean isDataChanged;//数据是否改变了，分区的顺序变换、关注和取消关注一个新的分区

	/**
	 * Static handle to the open screen, set in onCreate after the views exist and reset to null in
	 * onDestroy.
	 */
	public static ManageBBSSectionActivity currentInstance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentLayout(R.layout.act_manage_bbssection);

        setViews();
		currentInstance = this;
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void setTitleViews() {
		titleText.setText("管理");
		titleRightIcon.setVisibility(View.INVISIBLE);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void setViews() {
		sectionListView = (DragSortListView) findViewById(R.id.act_manager_card_lv);
		LayoutInflater inflater = LayoutInflater.from(this);
		View header = inflater.inflate(R.layout.layout_manage_bbs_header, null);
		View footer = inflater.inflate(R.layout.layout_manage_bbs_footer, null);
		sectionListView.addHeaderView(header);
		sectionListView.addFooterView(footer);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.toAttentionBBSSection(ManageBBSSectionActivity.this,false);
			}
		});
		// The adapter is built on the shared cache list itself, so moving entries in that list in
		// dropListener is what the adapter shows after notifyDataSetChanged.
		sectionAdapter = new ManageBbsSectionAdapter(this, ZlzsApplication.messageCache);
		sectionListView.setDropListener(dropListener);
		sectionListView.setRemoveListener(removeListener);
		sectionListView.setDragScrollProfile(dragScrollProfile);
		sectionListView.setAdapter(sectionAdapter);
	}
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// A drop is applied only while the network is available; otherwise a toast is shown
			// and the cache order and isDataChanged stay as they were.
			if (NetworkUtil.isAvailable(getApplicationContext())) {
				isDataChanged = true;
				ForumBoard forumBoard = sectionAdapter.getItem(from);
				// The board is taken out by object and then inserted at getFixedSize() + to, so
				// entries ahead of the draggable range keep their place; for example, with a fixed
				// size of 2 and to = 0 the board lands at cache index 2.
				ZlzsApplication.messageCache.remove(forumBoard);
				ZlzsApplication.messageCache.add(sectionAdapter.getFixedSize() + to, forumBoard);
				sectionAdapter.notifyDataSetChanged();
			} else {
				showShortToast("当前网络不可用，无法排序");
			}
		}
	};

	private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
		}
	};

	private DragSortListView.DragScrollProfile dragScrollProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			// Above a drag weight of 0.8 the scroll speed becomes the item count times 1000 (30
			// items give 30000); below that it grows linearly, so w = 0.5 gives 5.
			if (w > 0.8f) {
				return ((float) sectionAdapter.getCount()) / 0.001f;
			} else {
				return 10.0f * w;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// The refresh runs on pause, so the index screen has the new data when this screen leaves
		// the foreground; isDataChanged is never reset, so every later pause repeats it.
		if (isDataChanged) {
			if (IndexFragment.instance != null)
				IndexFragment.instance.updataAttenctionData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		currentInstance = null;
	}
}
