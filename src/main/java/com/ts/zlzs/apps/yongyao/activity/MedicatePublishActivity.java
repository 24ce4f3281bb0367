/*
 * Publish screen with four tab labels, each fragment built by PublishFragmentFactory from the type
 * and whether the tab menu is active.
 */
package com.ts.zlzs.apps.yongyao.activity;

import androidx.fragment.app.Fragment;

import com.ts.zlzs.R;

public class MedicatePublishActivity extends MedicateMineBaseActivity {
	
	@Override
	protected Fragment createFragment(boolean tabMenu,int type) {
		return com.ts.zlzs.apps.yongyao.fragment.PublishFragmentFactory.create(tabMenu,type);
	}

	@Override
	protected String[] getTabNames() {
		return new String[] { getString(R.string.medicate_publish_caigou),
				getString(R.string.medicate_publish_yingxiao), getString(R.string.medicate_publish_kuaixun),
				getString(R.string.medicate_publish_jingyan)};
	}

}
