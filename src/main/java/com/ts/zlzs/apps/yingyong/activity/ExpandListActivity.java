/*
 * Shows the category tree of an article database as an expandable list with a pinned group header.
 * Tapping an entry opens the screen that matches the database type. A background thread opens
 * ArticleDatabase, sorts every category with ItemComparator and splits them into top-level groups
 * and their children. It then messages the handler, which sets the adapter on the thread that
 * created the activity. That database stays open so openArticle can check its tables, and
 * onDestroy closes it. The search field cannot be typed into here; tapping it or the search button
 * opens ListIndexActivity.
 */
package com.ts.zlzs.apps.yingyong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.yingyong.adapter.ExpandListAdapter;
import com.ts.zlzs.bean.forum.Category;
import com.ts.zlzs.database2.ArticleDatabase;
import com.ts.zlzs.apps.yingyong.util.ItemComparator;
import com.ixvivel.libs.util.AnimationHelper;
import com.ts.zlzs.view.QQCollapsableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ExpandListActivity extends BaseZlzsLoadingActivity implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
	QQCollapsableListView listView;

	private ArticleDatabase db = null;
	List<Category> topItems = null;
	List<List<Category>> childItems = null;

	private String hint = "";

	private String dbName = "";
	private String dbPath = "";
	private int dbType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_yingyong_expand_list_layout);
		showLoading();
		setViews();
	}

	@Override
	public void setTitleViews() {
		titleText.setText(getIntent().getStringExtra("title"));
		titleRightText.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initVariable() {
		hint = getIntent().getStringExtra("hint");
		dbName = getIntent().getStringExtra("dbName");
		dbType = getIntent().getIntExtra("dbType", -1);
		dbPath = getIntent().getStringExtra("dbPath");
		topItems = new ArrayList<Category>();
		childItems = new ArrayList<List<Category>>();
	}

	@Override
	public void setViews() {
		listView = (QQCollapsableListView) findViewById(R.id.activity_yingyong_expand_list_lv);
		ViewGroup vgTop = (ViewGroup) this
				.findViewById(R.id.activity_yingyong_expand_list_rl_top);
		// The view with the given id inside vgTop serves as the header pinned above the list while
		// groups scroll.
		listView.setPinnedHeader(vgTop,
				R.id.activity_yingyong_expand_list_tv);
		listView.setOnChildClickListener(this);
		listView.setOnGroupClickListener(this);

		findViewById(R.id.view_search_btn_search).setOnClickListener(this);
		findViewById(R.id.view_search_etv_keywords).setOnClickListener(this);
		// With focus turned off, a tap on the field reaches onClick and opens search instead of
		// the keyboard.
		findViewById(R.id.view_search_etv_keywords).setFocusable(false);

		EditText etv = (EditText) findViewById(R.id.view_search_etv_keywords);
		etv.setHint(hint);

		// Loading starts only after listView is bound, because the handler sets the adapter on it.
		startLoad();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_left:
			exitWithAnimation();
			break;
		case R.id.view_search_etv_keywords:
			openSearch();
			break;
		case R.id.view_search_btn_search:
			openSearch();
			break;
		default:
			break;
		}
	}

	private void startLoad() {
		new Thread(new LoadTask()).start();
	}

	/**
	 * Created on the activity's thread, so handleMessage runs there and may build the adapter. Any
	 * message code triggers it.
	 */
	private final Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			dismissLoading();
			ExpandListAdapter adapter = new ExpandListAdapter(ExpandListActivity.this, topItems, childItems);
			listView.setAdapter(adapter);
		};
	};

	private void loadData() {
		// The field keeps this database for openArticle and onDestroy. It is still null if the
		// thread has not run yet.
		db = new ArticleDatabase(dbPath);
		List<Category> allItems = db.queryCategory();
		// groupItems depends on this order: all top-level items first, then each parent's children
		// in one run, in the same order as their parents.
		Collections.sort(allItems, new ItemComparator());

		groupItems(allItems);

		handler.sendEmptyMessage(0);
	}

	/**
	 * 分组：将需要显示的父项分到topItems；将每一个父项的直属子项分到childItems
	 * */
	private void groupItems(List<Category> allItems) {
		// Worked example: sorted [A(fid 1, fup 0), B(fid 2, fup 0), c(fup 1), d(fup 1), e(fup 2)].
		// This gives topItems [A, B] with i=2. A takes [c, d] and i becomes 4. B takes [e] and i
		// becomes 5.
		int count = allItems.size();

		int i = 0;
		for (i = 0; i < count; i++) {
			Category item = allItems.get(i);
			// This stops at the first item whose fup is not 0, so i ends up at the first child.
			if (item.fup == 0)
				topItems.add(item);
			else
				break;
		}

		int topCount = topItems.size();

		for (int j = 0; j < topCount; j++) {
			List<Category> list = new ArrayList<Category>();

			Category topItem = topItems.get(j);
			// Scanning starts where the previous parent's children ended and stops at the first
			// item with another parent.
			for (int k = i; k < count; k++) {
				Category childItem = allItems.get(k);
				if (childItem.fup == topItem.fid)
					list.add(childItem);
				else
					break;
			}

			// Every parent gets a list, even an empty one, so childItems index j matches topItems
			// index j. The click handlers rely on this.
			childItems.add(list);
			// Moving i past the children just taken makes the next parent's scan start after them.
			i = i + list.size();
		}
	}

	private class LoadTask implements Runnable {

		@Override
		public void run() {
			loadData();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		openArticle(childItems.get(groupPosition).get(childPosition).aid,
				childItems.get(groupPosition).get(childPosition).fid,
				childItems.get(groupPosition).get(childPosition).name);

		// Returning false leaves the list's normal child-click handling in place.
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// A group with no children opens as an article itself. Returning true consumes the click
		// so the empty group does not expand. Groups with children return false and expand as
		// usual.
		if (childItems.get(groupPosition).size() == 0) {
			openArticle(topItems.get(groupPosition).aid,
					topItems.get(groupPosition).fid, topItems.get(groupPosition).name);
			return true;
		}

		return false;
	}

	private void openArticle(int aid, int fId, String title) {
		boolean canPass = true;
		Intent intent = null;
		// dbType picks the target screen and the tables that must exist. Types 1 and 3 need
		// acontent. Type 2 needs acontent and amaps and sends aid. Types 4 and 12 need acontent.
		// Type 11 needs acontent and sends fId under the "aid" key.
		switch (dbType) {
		case 1:
		case 3:
			intent = new Intent(this, ListIndexActivity.class);
			intent.putExtra("hint", hint);
			canPass = db.checkDBTableIsExsit("acontent");
			break;
		case 2:
			intent = new Intent(this, ContentDetailActivity.class);
			intent.putExtra("aid", String.valueOf(aid));
			canPass = db.checkDBTableIsExsit("acontent") && db.checkDBTableIsExsit("amaps");
			break;
		case 4:
		case 12:
			intent = new Intent(this, ClinicalContentActivity.class);
			canPass = db.checkDBTableIsExsit("acontent");
			break;
		case 11:
			intent = new Intent(this, ChinaDiagnosisActivity.class);
			intent.putExtra("aid", String.valueOf(fId));
			canPass = db.checkDBTableIsExsit("acontent");
			break;
		}
		// When a required table is missing, canPass is false and only an open-error toast is
		// shown.
		if (canPass) {
			// These extras go to every target screen, whatever the type.
			intent.putExtra("dbType", dbType);
			intent.putExtra("dbName", dbName);
			intent.putExtra("dbPath", dbPath);
			intent.putExtra("fid", fId);
			intent.putExtra("title", title);

			this.startActivity(intent);
			AnimationHelper.pushLeftInAndOut(this);
		} else
			showShortToastRes(R.string.yingyong_db_open_error);
	}

	private void openSearch() {
		Intent intent = new Intent(this, ListIndexActivity.class);
		intent.putExtra("hint", hint);
		intent.putExtra("dbName", dbName);
		intent.putExtra("dbType", dbType);
		intent.putExtra("dbPath", dbPath);
		startActivity(intent);
		// Search fades in, unlike articles, which use the push-left animation.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers leaving before the loader thread has opened the database.
		if (db != null) {
			db.closeDataBase();
		}
	}

}
