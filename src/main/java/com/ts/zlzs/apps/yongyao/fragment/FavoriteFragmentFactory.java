package com.ts.zlzs.apps.yongyao.fragment;

import androidx.fragment.app.Fragment;

/**
 * 我的收藏页的列表: 我收藏 (/v7/drug/collect) 的 type 类帖子.
 */
public class FavoriteFragmentFactory {

	public static Fragment createFavorite(int type) {
		return DrugInfoListFragment.newInstance("https://api.example/zlzs/v7/drug/mycollect", type);
	}
}
