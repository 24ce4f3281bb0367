/*
 * Supplies an empty ListView as the search page of the exam pager. It sets no adapter and keeps no
 * state, and newInstance returns a plain instance.
 */
package com.ts.zlzs.apps.yikao.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ts.zlzs.ZlzsFragment;

/**
 * 我的考试 - 试题搜索页（搜索由标题栏右侧的按钮打开 ExamSearchActivity）
 */
public class ExamSearchFragment extends ZlzsFragment {

	public static ExamSearchFragment newInstance(String type) {
		return new ExamSearchFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new ListView(getActivity());
	}
}
