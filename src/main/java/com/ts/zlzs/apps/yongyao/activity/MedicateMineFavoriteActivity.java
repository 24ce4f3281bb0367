/*
 * Favourites screen with a fifth popup item for drugs; type tabDrug gets its fragment from
 * DrugFragmentFactory and every other type from FavoriteFragmentFactory.
 */
package com.ts.zlzs.apps.yongyao.activity;

import androidx.fragment.app.Fragment;
import android.widget.LinearLayout;

import com.ts.zlzs.R;
import com.ts.zlzs.apps.yongyao.fragment.DrugFragmentFactory;
import com.ts.zlzs.apps.yongyao.fragment.FavoriteFragmentFactory;

public class MedicateMineFavoriteActivity extends MedicateMineBaseActivity {

	@Override
	protected void decoratePopup(LinearLayout parent) {
		addExtraItems(parent);
	}

	@Override
	protected Fragment createFragment(boolean tabMenu,int type) {
		if(type==tabDrug)
			return DrugFragmentFactory.create(type);
		else
			return FavoriteFragmentFactory.createFavorite(type);
	}

	/**
	 * Five labels, so item 5, added through decoratePopup, finds its label at tabNames[4].
	 */
	@Override
	protected String[] getTabNames() {
		return new String[] { getString(R.string.medicate_favorite_caigou),
				getString(R.string.medicate_favorite_yingxiao), getString(R.string.medicate_favorite_kuaixun),
				getString(R.string.medicate_favorite_jingyan), getString(R.string.medicate_favorite_yaopin)};
	}

}
