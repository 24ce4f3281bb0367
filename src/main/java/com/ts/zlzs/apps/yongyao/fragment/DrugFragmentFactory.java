/*
 * Builds a drug info list fragment for the given type, always pointed at the my-collection
 * endpoint.
 */
package com.ts.zlzs.apps.yongyao.fragment;

import androidx.fragment.app.Fragment;

/**
 * 我的收藏页的药品收藏 (type 9) 列表.
 */
public class DrugFragmentFactory {

	public static Fragment create(int type) {
		return DrugInfoListFragment.newInstance("https://api.example/zlzs/v7/drug/mycollect", type);
	}
}
