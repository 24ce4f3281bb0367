/*
 * Pages through the articles of one local database with a ViewPager, one ArticleContentFragment
 * per id in the "list" extra, starting at "position". It opens an ArticleDatabase at "dbPath",
 * which the pages share through getLocalDbHelper. The pages also read getAid, getTime and
 * getDbPath. The database is closed in onDestroy.
 */
package com.ts.zlzs.ui.index;

import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;

import com.ts.zlzs.BaseFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.content.adapter.ArticlePagerAdapter;
import com.ts.zlzs.database2.ArticleDatabase;

import java.util.ArrayList;

public class DocumentArticleContentActivity extends BaseFragmentActivity {
	private ViewPager viewPager = null;
	private ArticleDatabase dbHelper = null;
	private ArrayList<Integer> articleIds = null;
	private long time = 0;
	private String title = "";
	private int position = 0;
	private String dbPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_article_content_layout);
		setViews();
	}

	@Override
	public void initVariable() {
		Intent intent = getIntent();
		articleIds = intent.getIntegerArrayListExtra("list");
		title = intent.getStringExtra("title");
		position = intent.getIntExtra("position", 0);
		time = intent.getLongExtra("time", time);
		dbPath = intent.getStringExtra("dbPath");
		dbHelper = new ArticleDatabase(dbPath);
	}

	@Override
	public void setTitleViews() {
		tvTitle.setText(title);

	}

	@Override
	public void setViews() {
		initViewPager();
		setupPager();
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.common_view_pager);
	}

	private void setupPager() {
		// Needs articleIds from initVariable. The "list" extra must be present, or size() fails on
		// null.
		ArticlePagerAdapter adapter = new ArticlePagerAdapter(getSupportFragmentManager(), articleIds.size());
		// Keeps up to three pages on each side of the current one alive, so nearby pages are not
		// rebuilt as the user swipes.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(position);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbHelper != null) {
			dbHelper.closeDataBase();
			// Nulled after closing, so a page asking afterwards gets null rather than a closed
			// database.
			dbHelper = null;
		}
	}

	public ArticleDatabase getLocalDbHelper() {
		return dbHelper;
	}

	public int getAid(int position){
		return articleIds.get(position);
	}
	public long getTime(){
		return time;
	}
	public String getDbPath(){
		return dbPath;
	}

}
