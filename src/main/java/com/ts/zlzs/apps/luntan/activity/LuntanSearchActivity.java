/*
 * Runs a forum search screen with two stacked containers. One holds a history fragment and the
 * other a result fragment, and only one of them is visible at a time. A typed or picked keyword is
 * cut to 15 characters, stored as the current keyword, and switches the view to the results; a
 * keyword that differs from the last one resets the result list. Typed searches are also saved to
 * the store and passed to the history fragment, while picks from history are not saved again. Back
 * first returns from results to history and only then leaves the screen.
 */
package com.ts.zlzs.apps.luntan.activity;

import com.ixvivel.libs.util.KeyboardUtils;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ts.zlzs.BaseZlzsFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.luntan.fragment.SearchHistoryFragment;
import com.ts.zlzs.apps.luntan.fragment.SearchResultFragment;
import com.ts.zlzs.apps.yingyong.db.FavoriteManager;

/**
 * 搜索界面
 */
public class LuntanSearchActivity extends BaseZlzsFragmentActivity implements SearchHistoryFragment.OnKeywordSelectListener {
	/* 搜索的关键字 */
	private String keyword = "";
	/* 搜索记录界面Fragment */
	private SearchHistoryFragment historyFragment = null;
	/* 搜索结果界面Fragment */
	private SearchResultFragment resultFragment = null;
	/* 关键字输入框 */
	private EditText searchEditText = null;
	/**
	 * Set in initVariable and used only to save typed keywords.
	 */
	private FavoriteManager searchDb = null;

	private ViewGroup historyContainer, resultContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_luntan_search_layout);
		setViews();
	}

	@Override
	public void initVariable() {
		super.initVariable();
		searchDb = FavoriteManager.getInstance(this);
	}

	@Override
	public void setTitleViews() {
		super.setTitleViews();
		tvTitle.setText(R.string.search);
		tvRight.setVisibility(View.GONE);
	}

	@Override
	public void setViews() {
		super.setViews();
		searchEditText = (EditText) findViewById(R.id.view_search_etv_keywords);
		searchEditText.setHint(R.string.luntan_search_hint);
		findViewById(R.id.view_search_btn_search).setOnClickListener(this);

		historyContainer = (ViewGroup) findViewById(R.id.activity_luntan_search_container_1);
		resultContainer = (ViewGroup) findViewById(R.id.activity_luntan_search_container_2);
		// Both fragments are created once and live for the whole screen; switching between them
		// only toggles the visibility of their containers.
		historyFragment = new SearchHistoryFragment();
		resultFragment = new SearchResultFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.activity_luntan_search_container_1, historyFragment);
		ft.add(R.id.activity_luntan_search_container_2, resultFragment);
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.title_iv_left) {
			super.goBack();
		} else if (v.getId() == R.id.view_search_btn_search) {
			String input = searchEditText.getText().toString().trim();
			search(input, true);
		}
	}

	/**
	 * 搜索
	 */
	private void search(String keywords, boolean saveHistory) {
		// Typed text is trimmed first, so input of only spaces arrives here as an empty string and
		// only raises the toast.
		if (TextUtils.isEmpty(keywords) || keywords.length() < 1) { // 搜索的关键字为空
			showToast(getString(R.string.luntan_search_not_input));
			return;
		}
		/* 检测输入长度是否超过限制 */
		if (keywords.length() > 15) {
			// A 20-character input keeps its first 15 characters, and this shortened value is the
			// one compared, stored and saved below.
			keywords = keywords.substring(0, 15);
		}
		KeyboardUtils.hideKeyBoard(this);
		if (historyContainer.getVisibility() == View.VISIBLE) {
			historyContainer.setVisibility(View.GONE);
			resultContainer.setVisibility(View.VISIBLE);
		}
		// The keyword starts as "" and empty input never gets this far, so the first search always
		// resets the list; searching "abc" twice resets it only the first time.
		if (!keyword.equals(keywords)) {
			keyword = keywords;
			// 查询关键字改变时重置结果列表
			resultFragment.resetList();
		}
		// 保存搜索关键字到搜索历史记录中.
		if(saveHistory){
			searchDb.saveRecord(keywords, 14);
			historyFragment.refreshHistory(keywords); // 通知显示搜索历史记录
		}
	}

	/**
	 * 当前搜索的关键字
	 */
	public String getSearchKeyword() {
		return keyword;
	}

	/**
	 * 将界面切换到结果列表
	 */
	public void showResultView() {
		if (historyContainer.getVisibility() == View.VISIBLE) {
			historyContainer.setVisibility(View.GONE);
			resultContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void goBack() {
		// While results are showing, back swaps to the history container instead of leaving.
		if (resultContainer.getVisibility() == View.VISIBLE) {
			historyContainer.setVisibility(View.VISIBLE);
			resultContainer.setVisibility(View.GONE);
		} else {
			super.goBack();
		}
	}

	/**
	 * 搜索历史列表选中事件
	 */
	@Override
	public void onKeywordSelected(String content) {
		// The box is filled so the shown text matches the pick; false skips saving because the
		// word already comes from history.
		searchEditText.setText(content);
		search(content, false);

	}
}
