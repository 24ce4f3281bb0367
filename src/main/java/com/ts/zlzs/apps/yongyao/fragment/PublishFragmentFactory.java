package com.ts.zlzs.apps.yongyao.fragment;

import androidx.fragment.app.Fragment;

/**
 * 发布页的列表: tabMenu 时为我发布的 type 类帖子, 否则 (指定了一类) 为这一类的全部帖子.
 */
public class PublishFragmentFactory {

	public static Fragment create(boolean tabMenu, int type) {
		return DrugInfoListFragment.newInstance(tabMenu ? "https://api.example/zlzs/v7/drug/mythreads"
				: "https://api.example/zlzs/v7/drug/threadlist", type);
	}
}
