/*
 * Search results as a thread list: arguments start empty, and nothing loads until resetList
 * supplies a keyword.
 */
package com.ts.zlzs.apps.luntan.fragment;

import android.os.Bundle;

import com.ts.zlzs.apps.luntan.activity.LuntanSearchActivity;

/**
 * 论坛搜索的结果: 帖子列表(/v7/med/threadlist), 参数 keyword 为页面当前的搜索关键字.
 * (第一次提交中没有论坛搜索的接口, 用帖子列表的接口加关键字.)
 */
public class SearchResultFragment extends ThemeFragment {

	public SearchResultFragment() {
		setArguments(new Bundle());
		loadOnCreate = false;
	}

	/** 关键字改变了: 重新读取结果 */
	public void resetList() {
		// Reads the keyword from the host, which must be a LuntanSearchActivity, stores it in the
		// arguments that loadData turns into parameters, and reloads page 1.
		getArguments().putString("keyword", ((LuntanSearchActivity) getActivity()).getSearchKeyword());
		loadData();
	}
}
