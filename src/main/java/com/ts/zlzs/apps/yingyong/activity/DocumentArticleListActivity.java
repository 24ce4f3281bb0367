/*
 * Lists the articles of one content database and opens the tapped one in
 * DocumentArticleContentActivity. onCreate shows the loading state, and setupViews starts a
 * background thread. That thread reads the article list through ContentDbHelper, collects the ids
 * in list order and posts an empty message. The handler then builds the adapter and hides the
 * loading state on the thread that created the activity. The ids are later passed on with the
 * tapped position, so they must stay in the same order as items. Any result from the content
 * screen is passed up as this activity's own result.
 */
package com.ts.zlzs.apps.yingyong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.yingyong.adapter.ArticleListAdapter;
import com.ts.zlzs.apps.yingyong.bean.ArticleItem;
import com.ts.zlzs.apps.yingyong.db.ContentDbHelper;
import com.ts.zlzs.utils.ActivityTransitionUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class DocumentArticleListActivity extends BaseZlzsLoadingActivity
		implements AdapterView.OnItemClickListener {
	private ListView listView = null;
	private List<ArticleItem> items = null;
	private ArrayList<Integer> articleIds = null;
	private long time = 0;
	private String title = "";
	private String dbName = "";
	private String dbPath = "";
	private int dbId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_yingyong_document_list_layout);
		showLoading();
		setupViews();
	}

	@Override
	public void loadIntentExtras() {
		// New lists are made for each load because collectArticleIds appends to articleIds and
		// never clears it.
		items = new ArrayList<ArticleItem>();
		articleIds = new ArrayList<Integer>();

		title = getIntent().getStringExtra("title");
		dbName = getIntent().getStringExtra("dbName");
		dbPath = getIntent().getStringExtra("dbPath");
		time = getIntent().getLongExtra("time", 0);
		// -1 is the default when no dbId extra was sent. That case shows the maintenance toast and
		// leaves the page.
		dbId = getIntent().getIntExtra("dbId", -1);

		if (dbId == -1) {
			showShortToastRes(R.string.data_maintaining);
			goBack();
		}
	}

	@Override
	public void showTitle() {
		titleText.setText(title);
		titleRightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			super.goBack();
			break;
		default:
			break;
		}
	}

	@Override
	public void setupViews() {
		listView = (ListView) findViewById(R.id.activity_yingyong_document_list_lv);
		listView.setOnItemClickListener(this);
		startLoadThread();
	}

	/**
	 * This touches views, so it runs only from the handler, never from the loader thread.
	 */
	final void showList() {
		ArticleListAdapter adtAdapter = new ArticleListAdapter(this, items);
		listView.setAdapter(adtAdapter);

		hideLoading();
	}

	private void startLoadThread() {
		new Thread(new LoadItemsTask()).start();
	}

	private class LoadItemsTask implements Runnable {

		@Override
		public void run() {
			loadItems();
			// handleMessage ignores the message code, so any message shows the list. The message
			// is sent only after loadItems has filled items and articleIds.
			handler.sendEmptyMessage(0);
		}
	}

	private void loadItems() {
		ContentDbHelper db = new ContentDbHelper(dbPath);
		// items is replaced here on the background thread. showList reads it only after the
		// handler message arrives.
		items = db.getArticleList();
		// The helper is closed right after the query. The content screen opens its own helper on
		// the same path.
		db.close();
		collectArticleIds();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, DocumentArticleContentActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("time", time);
		// The whole id list goes along with the tapped position. Because ids were collected in the
		// same order as items, position 2 picks the third article id as the start page.
		intent.putIntegerArrayListExtra("list", articleIds);
		intent.putExtra("position", position);
		intent.putExtra("dbName", dbName);
		intent.putExtra("dbPath", dbPath);
		intent.putExtra("dbId", dbId);
		// Any result from this request comes back to onActivityResult.
		startActivityForResult(intent, 10086);
		ActivityTransitionUtils.applyOpenTransition(this);
	}

	private void collectArticleIds() {
		for (ArticleItem item : items)
			articleIds.add(item.id);
	}

	private final Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			showList();
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is forwarded, without data, whatever the request code was.
		setResult(resultCode);
	}
}
