/*
 * Base screen for a paged list of floors. The prev and next buttons move requestPage one step
 * within 1..pageCount and then call sendRequest(0). The right title text is labelled reply and
 * calls openReplyEditor(). Subclasses read requestPage and ascending when they load, and set
 * currentPage and pageCount from the result.
 */
package com.ts.zlzs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ts.zlzs.BaseZlzsActivity;
import com.ts.zlzs.R;

/**
 * 旧版分页详情页的基类: 各楼的列表, 底部翻页条 (上一页/下一页, 当前页/页数), 标题栏右侧"回复"打开 openReplyEditor().
 * 子类在 sendRequest(0) 中按 requestPage、ascending 请求第 requestPage 页, 在 showDataView 中设 currentPage、pageCount.
 */
public abstract class CommonPageActivity extends BaseZlzsActivity implements AdapterView.OnItemClickListener {
	protected ListView listView;
	protected View pageBar;
	protected TextView pageText;
	/**
	 * All three start at 1, so before any data arrives both prev (gives 0) and next (gives 2) fail
	 * the range check and do nothing.
	 */
	protected int currentPage = 1;
	protected int requestPage = 1;
	protected int pageCount = 1;
	/** 回复由旧到新 */
	protected boolean ascending = true;
	protected boolean isCollected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_common_page_layout);
		setViews();
	}

	@Override
	protected void setTitleViews() {
		titleRightText.setText(R.string.reply);
	}

	@Override
	protected void setViews() {
		listView = (ListView) findViewById(R.id.activity_common_page_lv);
		listView.setOnItemClickListener(this);
		pageBar = findViewById(R.id.activity_common_page_bar);
		pageText = (TextView) findViewById(R.id.activity_common_page_tv);
		findViewById(R.id.activity_common_page_btn_prev).setOnClickListener(this);
		findViewById(R.id.activity_common_page_btn_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Any other view id gives 0, which fails the range check, so only the two page buttons
		// request a page. Example: on page 3 of 3, next gives 4 and is ignored, while prev gives 2
		// and is requested.
		int page = v.getId() == R.id.activity_common_page_btn_prev ? currentPage - 1
				: v.getId() == R.id.activity_common_page_btn_next ? currentPage + 1 : 0;
		if (page >= 1 && page <= pageCount) {
			requestPage = page;
			sendRequest(0);
		}
	}

	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		if (id == R.id.title_tv_right) {
			openReplyEditor();
		}
	}

	/** 打开回复编辑 */
	protected void openReplyEditor() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
