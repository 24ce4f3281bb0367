/*
 * Shows the favorites center, a menu of four categories that each open
 * MedicateFavoriteListActivity. Each entry passes a title string resource and a type code from 1
 * to 4, and the list screen uses that code both to query its favorites and to choose which detail
 * screen to open. The back button closes this screen with the shared exit animation.
 */
package com.ts.zlzs.apps.yongyao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ts.zlzs.BaseZlzsActivity;
import com.ts.zlzs.R;
import com.ixvivel.libs.util.AnimationHelper;

/**
 * 收藏中心首页
 */
public class MedicateFavoriteActivity extends BaseZlzsActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_medicate_favorite_layout);
		
		setViews();
	}
	
	@Override
	public void setTitleViews() {
		super.setTitleViews();
		titleText.setText(R.string.favorite_center);
		titleRightText.setVisibility(View.GONE);
	}
	
	@Override
	public void setViews() {
		findViewById(R.id.activity_medicate_favorite_layout_western_tv).setOnClickListener(this);
		findViewById(R.id.activity_medicate_favorite_layout_chinese_tv).setOnClickListener(this);
		findViewById(R.id.activity_medicate_favorite_layout_guide_tv).setOnClickListener(this);
		findViewById(R.id.activity_medicate_favorite_layout_peiwu_tv).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// One intent is created up front, and each category branch adds its own extras to it
		// before starting.
		Intent intent = new Intent(getApplicationContext(),
				MedicateFavoriteListActivity.class);
		switch (v.getId()) {
		case R.id.title_iv_left:
			exitWithAnimation();
			break;
		case R.id.activity_medicate_favorite_layout_western_tv:
			// Type 1 goes with the western drug title, 2 with Chinese drugs, 3 with guides and 4
			// with peiwu; the list screen relies on this mapping.
			intent.putExtra("titleStringId", R.string.yongyao_western_drug);
			intent.putExtra("type", 1);
			startActivity(intent);
			
			AnimationHelper.pushLeftInAndOut(this);
			
			break;
		case R.id.activity_medicate_favorite_layout_chinese_tv:
			intent.putExtra("titleStringId", R.string.yongyao_chinese_drug);
			intent.putExtra("type", 2);
			startActivity(intent);
			
			AnimationHelper.pushLeftInAndOut(this);
			
			break;
		case R.id.activity_medicate_favorite_layout_guide_tv:
			intent.putExtra("titleStringId", R.string.yongyao_guide);
			intent.putExtra("type", 3);
			startActivity(intent);
			
			AnimationHelper.pushLeftInAndOut(this);
			
			break;
		case R.id.activity_medicate_favorite_layout_peiwu_tv:
			intent.putExtra("titleStringId", R.string.yongyao_peiwu);
			intent.putExtra("type", 4);
			startActivity(intent);
			
			AnimationHelper.pushLeftInAndOut(this);
			
			break;
		}
	}
	
}
