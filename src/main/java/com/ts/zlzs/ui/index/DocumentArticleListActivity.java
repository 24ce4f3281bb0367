/*
 * Lists the articles of one local database and opens the chosen one in
 * DocumentArticleContentActivity. setViews starts a worker thread that reads the article list from
 * the database at "dbPath", closes it and collects the article ids. The handler then builds the
 * adapter on the main thread and hides the loading indicator. A click passes the whole id list
 * plus the clicked position, so the pager can move between articles. The result of that activity
 * is passed on as this activity's own result.
 */
package com.ts.zlzs.ui.index;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.bean.forum.IntStringPair;
import com.ts.zlzs.content.adapter.ArticleListAdapter;
import com.ts.zlzs.database2.ArticleDatabase;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class DocumentArticleListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView listView = null;       // 文章列表
	private List<IntStringPair> documents = null;
	private ArrayList<Integer> articleIds = null;

	private int dbId = 0;
	private long time = 0L;

	private String title = "";
	private String dbName = "";
	private String dbPath = "";



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_document_list_layout);
		showLoading();
		setViews();
	}

	@Override
	public void initVariable() {
		documents = new ArrayList<IntStringPair>();
		articleIds = new ArrayList<Integer>();
		title = getIntent().getStringExtra("title");
		dbName = getIntent().getStringExtra("dbName");
		dbPath = getIntent().getStringExtra("dbPath");
		time = getIntent().getLongExtra("time", 0L);
		dbId = getIntent().getIntExtra("dbId", -1);
		// A missing "dbId" extra reads as -1, and in that case the activity shows a toast and
		// exits.
		if (dbId == -1) {
			showShortToastRes(R.string.data_maintaining);
			exitWithAnimation();
		}
	}

	@Override
	public void setTitleViews() {
		titleText.setText(title);
	}

	@Override
	public void setViews() {
		listView = (ListView) findViewById(R.id.activity_yingyong_document_list_lv);
		listView.setOnItemClickListener(this);
		startLoading();
	}

	private void showList() {
		ArticleListAdapter adapter = new ArticleListAdapter(this, documents);
		listView.setAdapter(adapter);
		dismissLoading();
	}

	private class LoadDataRunnable implements Runnable {
		public void run() {
			queryDocuments();
			// Sent only after queryDocuments has finished, so showList sees the filled documents
			// list.
			handler.sendEmptyMessage(0);
		}
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showList();
		}
	};

	private void startLoading() {
		new Thread(new LoadDataRunnable()).start();
	}

	/**
	 * 从本地数据库读取文章列表
	 */
	private void queryDocuments() {
		ArticleDatabase db = new ArticleDatabase(dbPath);
		documents = db.queryDocumentArticleCategory();
		db.closeDataBase();
		// Ids are added in the same order as documents, so a list position is also an index into
		// articleIds.
		collectArticleIds();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, DocumentArticleContentActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("time", time);
		intent.putIntegerArrayListExtra("list", articleIds);
		intent.putExtra("position", position);
		intent.putExtra("dbName", dbName);
		intent.putExtra("dbPath", dbPath);
		intent.putExtra("dbId",dbId);
		// onActivityResult forwards the result code whatever the request code was.
		startActivityForResult(intent, 10086);
	}

	private void collectArticleIds() {
		for(IntStringPair doc : documents) {
			articleIds.add(doc.key);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setResult(resultCode);
	}
}
