/*
 * Shows a document search screen with a keyword field, a search history list managed by
 * SearchRecordHelper, and a result list. Running a search or picking a row launches
 * DocumentDownloadActivity through the parent activity's startActivityForResult with request code
 * 10086, so this screen must be hosted inside a parent activity. A keyword search passes from 1
 * with the keyword, while a row passes from 2 with the row's id and name.
 */
package com.ts.zlzs.ui.download.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.content.adapter.DocumentCenterAdapter;
import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.ui.index.utils.SearchRecordHelper;
import com.ts.zlzs.views.InnerListView;
import com.ts.zlzs.views.StatusBarTintHelper;
import com.umeng.analytics.MobclickAgent;

public class DocumentCenterActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private DocumentCenterAdapter resultAdapter;
	private String keyword = "";
	private EditText searchInput;
	private RelativeLayout resultContainer;
	private SearchRecordHelper searchHelper;
	/** 按view的tag位置打开文献 */
	private View.OnClickListener documentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			openDocumentDetail(position);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_document_center_layout);
		// searchInput is assigned in setViews, so setViews must run before the helper is built
		// around it.
		setViews();
		searchHelper = new SearchRecordHelper(this, searchInput, new SearchRecordHelper.SearchCallback() {
			@Override
			public void onSearchItemClick(String content) {
				
			}

			@Override
			public void onFocusChange(boolean hasFocus) {
				// Focus changes only redraw the result container; picking a history entry does
				// nothing on this screen.
				resultContainer.invalidate();
			}
		}, 13);
	}

	@Override
	protected void initStatusBar() {
		// API 19 and above only, where status bar tinting is switched off.
		if (Build.VERSION.SDK_INT >= 19) {
			StatusBarTintHelper tintHelper = new StatusBarTintHelper(this);
			tintHelper.setStatusBarTintEnabled(false);
		}
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void setTitleViews() {
		titleLayout.setVisibility(View.GONE);
	}

	@Override
	public void setViews() {
		findViewById(R.id.view_search_btn_search).setOnClickListener(this);
		searchInput = (EditText) findViewById(R.id.view_search_etv_keywords);
		searchInput.setHint("请输入文献关键字");
		searchInput.setOnClickListener(this);
		ListView lv = (ListView) findViewById(R.id.activity_document_center_document_lv);
		resultAdapter = new DocumentCenterAdapter(getApplicationContext());
		lv.setAdapter(resultAdapter);
		lv.setOnItemClickListener(this);
		resultContainer = (RelativeLayout)findViewById(R.id.activity_document_center_rl_edt);
		searchInput.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				resultContainer.invalidate();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		((InnerListView)searchHelper.recordList).setCacheColorHint(0);
		((InnerListView)searchHelper.recordList).setBackgroundDrawable(null);
		((InnerListView)searchHelper.recordList).setBackgroundColor(Color.WHITE);
		((InnerListView)searchHelper.recordList).setMaxHeight(400);
		resultContainer.invalidate();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.view_search_etv_keywords:
			searchHelper.showRelativeRecord(searchInput.getText().toString().trim());
			break;

		case R.id.view_search_btn_search:
			performSearch();
			break;
		}
	}

	private void openDocumentDetail(int position) {
		Intent intent = new Intent(this, DocumentDownloadActivity.class);
		intent.putExtra("from", 2);
		// The row's id is sent as a string and its name as the item's toString value.
		intent.putExtra("fid", resultAdapter.getItemId(position) + "");
		intent.putExtra("sortName", resultAdapter.getItem(position).toString());
		getParent().startActivityForResult(intent, 10086);
	}

	private void performSearch() {
		keyword = searchInput.getText().toString();
		// Empty input and whitespace-only input get different prompts; for example three spaces
		// pass the first check and fail the second.
		if (TextUtils.isEmpty(keyword)) {
			showShortToast("请输入文献关键字");
		} else if (TextUtils.isEmpty(keyword.trim())) {
			showShortToast("您输入的文献关键字无效，请重新输入");
		} else {
			StorageUtils.closeKeyBoard(this);
			// The untrimmed keyword, surrounding spaces included, is saved to history and sent to
			// the next screen.
			searchHelper.addOneRecord(keyword);
			Intent intent = new Intent(this, DocumentDownloadActivity.class);
			intent.putExtra("from", 1);
			intent.putExtra("keywords", keyword);
			getParent().startActivityForResult(intent, 10086);
			// Each accepted search records the v6_document_search analytics event after the
			// launch.
			MobclickAgent.onEvent(getApplicationContext(), "v6_document_search");
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While the history list is visible, Back hides it and the keyboard and is consumed, so
		// the activity stays open.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK 
				&& searchHelper.recordList.getVisibility()== View.VISIBLE) {//点击了物理返回键
			searchHelper.setRecordViewGone();
			StorageUtils.closeKeyBoard(this);
			return true;
		}
		return super.dispatchKeyEvent(event);
			
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openDocumentDetail(position);
	}

	public void closeKeyboard() {
		StorageUtils.closeKeyBoard(this);
	}
}
