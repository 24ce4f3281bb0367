/*
 * Shows the articles of one content database as swipeable pages, starting at the page the caller
 * chose. loadIntentExtras reads the article id list, title, start position, time and database
 * path, and opens a ContentDbHelper on that path. setupPager sizes the adapter from the id list,
 * so the extras must be loaded before setupViews runs. The public getters give other code the
 * shared helper, the ids, the time and the path. The helper stays open until onDestroy closes it.
 */
package com.ts.zlzs.apps.yingyong.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import com.ts.zlzs.BaseZlzsFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.yingyong.adapter.ArticlePagerAdapter;
import com.ts.zlzs.apps.yingyong.db.ContentDbHelper;

import java.util.ArrayList;

public class DocumentArticleContentActivity extends BaseZlzsFragmentActivity {
	private ViewPager pager = null;
	// 内容数据库
	private ContentDbHelper db = null;
	private ArrayList<Integer> articleIds = null;
	private long time = 0;
	private String title = "";
	private int position = 0;
	private String dbPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_yingyong_article_content_layout);
		setupViews();
	}

	@Override
	public void loadIntentExtras() {
		Intent intent = getIntent();
		articleIds = intent.getIntegerArrayListExtra("list");
		title = intent.getStringExtra("title");
		position = intent.getIntExtra("position", 0);
		// Passing the field as the default keeps it at 0 when the caller sent no time.
		time = intent.getLongExtra("time", time);
		dbPath = intent.getStringExtra("dbPath");

		// This one helper stays open for the whole life of the activity and is handed out by
		// getDb.
		db = new ContentDbHelper(dbPath);

	}

	@Override
	public void showTitle() {
		tvTitle.setText(title);
		titleRightButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			super.closePage();
			break;
		default:
			break;
		}
	}

	@Override
	public void setupViews() {
		bindViews();
		setupPager();
	}

	private void bindViews() {
		pager = (ViewPager) findViewById(R.id.common_view_pager);
	}

	private void setupPager() {
		ArticlePagerAdapter adtAdapter = new ArticlePagerAdapter(getSupportFragmentManager(),
				articleIds.size());
		// ViewPager keeps three pages on each side of the current one alive, so nearby swipes do
		// not rebuild them.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(adtAdapter);
		// 第一次初始化
		pager.setCurrentItem(position);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting db to null after closing it means a second pass here cannot close it twice.
		if (db != null) {
			db.close();
			db = null;
		}
	}

	public ContentDbHelper getDb() {
		return db;
	}

	public int getArticleId(int index) {
		// The index must be in the range 0 to size-1, or ArrayList throws
		// IndexOutOfBoundsException. The stored Integer is unboxed to int.
		return articleIds.get(index);
	}

	public long getTime() {
		return time;
	}

	public String getDbPath() {
		return dbPath;
	}

}
