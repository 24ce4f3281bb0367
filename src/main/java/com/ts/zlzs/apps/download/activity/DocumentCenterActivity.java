/*
 * Search page shown as page 1 of DocumentActivity. The user types a keyword, and SearchHelper
 * manages the saved-keyword history list under the field. A valid search, or a tap on a category
 * row from DocumentSearchAdapter, opens DocumentDownloadActivity: with from=1 and the keywords, or
 * with from=2 and fid and sortName. Both launches go through the parent with REQUEST_DELETE, so
 * the result returns to DocumentActivity and then triggers a reload of the downloaded list. The
 * back key closes a visible history list before normal handling.
 */
package com.ts.zlzs.apps.download.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ts.zlzs.BaseZlzsActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.document.DocumentListActivity;
import com.ts.zlzs.apps.download.adapter.DocumentSearchAdapter;
import com.ts.zlzs.apps.yingyong.util.SearchHelper;
import com.ts.zlzs.utils.ActivityTransitionUtils;
import com.ts.zlzs.utils.AppUtils;
import com.ts.zlzs.view.InnerListView;
import com.umeng.analytics.MobclickAgent;

public class DocumentCenterActivity extends BaseZlzsActivity implements
		AdapterView.OnItemClickListener {

	private DocumentSearchAdapter searchAdapter;
	RelativeLayout listContainer;
	private SearchHelper searchController;
	private EditText searchEditText;
	/**
	 * Overwritten from the edit text each time search() runs.
	 */
	private String keyword = "";

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.view_search_etv_keywords:
				searchController.showHistory(searchEditText.getText().toString()
						.trim());
				break;
			case R.id.view_search_btn_search:
				search();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_document_center_layout);
		initViews();
		// Created after initViews because it needs searchEditText. The callback stores the
		// keywords, but search() then re-reads the field.
		searchController = new SearchHelper(this, searchEditText,
				new SearchHelper.OnSearchListener() {
					@Override
					public void onSearch(String keywords) {
						DocumentCenterActivity.this.keyword = keywords;
						search();
					}
				}, 13);
	}

	@Override
	public void setupTitleBar() {
		super.setupTitleBar();
		// The title bar is hidden because the parent DocumentActivity draws the shared title.
		titleBar.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initViews() {
		super.initViews();
		findViewById(R.id.view_search_btn_search).setOnClickListener(
				this);
		searchEditText = (EditText) findViewById(R.id.view_search_etv_keywords);
		searchEditText.setHint(R.string.please_input_document_keywords);
		searchEditText.setOnClickListener(this);
		ListView documentCenterListView = (ListView) findViewById(R.id.activity_document_center_document_lv);
		searchAdapter = new DocumentSearchAdapter(getApplicationContext());
		documentCenterListView.setAdapter(searchAdapter);
		documentCenterListView.setOnItemClickListener(this);
		
		
		
		listContainer=(RelativeLayout)findViewById(R.id.activity_document_center_rl_edt);
		// This empty listener replaces the one set just above, so taps on the keyword field no
		// longer reach this activity's onClick.
		searchEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		((InnerListView)searchController.historyListView).setCacheColorHint(0);
		((InnerListView)searchController.historyListView).setBackgroundDrawable(null);
		((InnerListView)searchController.historyListView).setBackgroundColor(0xffffffff);
		((InnerListView)searchController.historyListView).setMaxHeight(400);
		listContainer.invalidate();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewId = v.getId();
		switch (viewId) {
		case R.id.view_search_etv_keywords:
			searchController.showHistory(searchEditText.getText()
					.toString().trim());
			break;
		case R.id.view_search_btn_search:
			search();
			break;
		default:
			break;
		}
	}

	/**
	 * fid is the adapter's item ID as a string, and sortName is the item's toString(). Starting
	 * through the parent with REQUEST_DELETE sends the result to DocumentActivity.
	 */
	private void openDocumentDetail(int position) {
		Intent documentDetailIntent = new Intent(this,
				DocumentDownloadActivity.class);
		documentDetailIntent.putExtra("from",
				2);
		documentDetailIntent.putExtra("fid",
				searchAdapter.getItemId(position) + "");
		documentDetailIntent.putExtra("sortName", searchAdapter
				.getItem(position).toString());
		getParent().startActivityForResult(documentDetailIntent,
				DocumentListActivity.REQUEST_DELETE);
		ActivityTransitionUtils.playEnterAnimation(getParent());
	}

	/**
	 * 查询文档
	 */
	private void search() {
		// An empty field shows the input prompt, and whitespace only shows a different toast.
		// Otherwise the keyboard is hidden, the keyword is saved to history and
		// DocumentDownloadActivity is started with from=1 and the untrimmed keyword, then an
		// analytics event is recorded.
		keyword = searchEditText.getText().toString();
		if (TextUtils.isEmpty(keyword)) {
			showShortToastRes(R.string.please_input_document_keywords);
		} else if (TextUtils.isEmpty(keyword.trim())) {
			showShortToastRes(R.string.search_document_keywords_noaction);
		} else {
			AppUtils.hideSoftKeyboard(this);
			searchController.saveKeyword(keyword);
			Intent searchIntent = new Intent(this,
					DocumentDownloadActivity.class);
			searchIntent.putExtra("from",
					1);
			searchIntent.putExtra("keywords", keyword);
			getParent().startActivityForResult(searchIntent,
					DocumentListActivity.REQUEST_DELETE);
			ActivityTransitionUtils.playEnterAnimation(getParent());

			MobclickAgent.onEvent(getApplicationContext(),
					"v6_document_search");
		}
	}

	/**
	 * 返回键先收起搜索历史列表
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed only while the history list is visible. It hides the list and the
		// keyboard instead of leaving.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& searchController.historyListView.getVisibility() == View.VISIBLE) {
			searchController.hideHistory();
			AppUtils.hideSoftKeyboard(this);
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		openDocumentDetail(position);
	}

	/**
	 * Called by DocumentActivity when the pager returns to page 0.
	 */
	public void hideKeyboard() {
		AppUtils.hideSoftKeyboard(this);
	}
}
