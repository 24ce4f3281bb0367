/*
 * Shows one theme list fragment built from the launching intent's "bundle" extra, and uses that
 * bundle's "titleId" as the screen title when it is not zero.
 */
package com.ts.zlzs.apps.luntan.activity;

import android.os.Bundle;
import android.view.View;

import com.ts.zlzs.BaseZlzsFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.luntan.fragment.ThemeFragment;

public class LuntanThemesActivity extends BaseZlzsFragmentActivity {
	private int titleId = 0;
	private Bundle args = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_luntan_themes_layout);
		setViews();
	}

	@Override
	public void initVariable() {
		super.initVariable();
		// The launching intent must carry a "bundle" extra; the same Bundle is later passed to
		// ThemeFragment.newInstance.
		args = getIntent().getBundleExtra("bundle");
		titleId = args.getInt("titleId", 0);
	}

	@Override
	public void setTitleViews() {
		super.setTitleViews();
		// Zero means no title id was given, so the title set by the parent stays.
		if (titleId != 0) {
			tvTitle.setText(titleId);
		}
		tvRight.setVisibility(View.GONE);
	}

	@Override
	public void setViews() {
		super.setViews();
		// 添加帖子列表Fragment
		addThemeFragment();
	}

	/**
	 * 添加帖子列表Fragment
	 */
	private void addThemeFragment() {
		getSupportFragmentManager().beginTransaction().add(R.id.activity_luntan_theme_fragment_container, ThemeFragment.newInstance(args)).commit();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.title_iv_left) {
			super.goBack();
		}
	}
}
