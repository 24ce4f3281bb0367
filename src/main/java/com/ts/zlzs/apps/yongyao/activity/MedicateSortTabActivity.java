package com.ts.zlzs.apps.yongyao.activity;

import com.ixvivel.libs.util.KeyboardUtils;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ts.zlzs.BaseZlzsFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.download.activity.DataSetDownloadActivity;
import com.ts.zlzs.apps.yingyong.util.SearchHelper;
import com.ts.zlzs.apps.yongyao.adapter.MedicateTabPagerAdapter;
import com.ts.zlzs.base.BaseFragment;
import com.ixvivel.libs.util.AnimationHelper;
import com.ts.zlzs.utils.ExamTabHelper;

import java.util.ArrayList;
import java.util.List;

public class MedicateSortTabActivity extends BaseZlzsFragmentActivity {

	private ViewPager viewPager;
	private MedicateTabPagerAdapter pagerAdapter;
	private Button searchButton;
	private EditText keywordEdit;
	private RelativeLayout searchLayout;
	private String keyword;
	
	SearchHelper searchSuggestHelper;

	private int type;

	private int[] tabTitleIds = new int[] {R.string.yongyao_sort_by_disease, R.string.yongyao_sort_by_medicine};

	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	
	public boolean suggestEnabled = false;

	@Override
	public void initVariable() {
		this.type = this.getIntent().getIntExtra("type", 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentLayout(R.layout.activity_medicate_tab_layout);
		this.setViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void setTitleViews() {
		switch (this.type) {
		case 1:
			this.tvTitle.setText(R.string.western_medicine);
			break;
		case 2:
			this.tvTitle.setText(R.string.chinese_medicine);
			break;
		}
		this.rightTitleView.setVisibility(View.GONE);
	}

	@Override
	public void setViews() {
		searchButton = (Button) rootView
				.findViewById(R.id.view_search_btn_search);
		searchLayout = (RelativeLayout) rootView
				.findViewById(R.id.activity_index_slider_search_Layout);
		keywordEdit = (EditText) rootView
				.findViewById(R.id.view_search_etv_keywords);
		searchButton.setOnClickListener(this);
		
		this.findViewById(R.id.view_pager_title_layout).setVisibility(View.GONE);

		fragments.add(MedicateTabFragmentFactory.create(this.type,2));
		fragments.add(MedicateTabFragmentFactory.create(this.type,1));
		
		ExamTabHelper helper = new ExamTabHelper(this);
		helper.setup(tabTitleIds, 16.0F,
				this.getResources().getColor(R.color.color_viewpager_titlebar),
				this.getResources().getColor(R.color.color_2172ae));
		viewPager = helper.build();
		viewPager.setOffscreenPageLimit(4);
		
		pagerAdapter = new MedicateTabPagerAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(pagerAdapter);
		
		int searchType = type==1?9:10;
		
		keywordEdit.setOnClickListener(this);
		
		searchSuggestHelper = new SearchHelper(this,keywordEdit,new SearchResultCallback(this),searchType);
		searchSuggestHelper.setSuggestEnabled(false);
		if(this.type==1){
			searchSuggestHelper.setSearchType(9);
		}else{
			searchSuggestHelper.setSearchType(10);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_left:
			onBackClicked();
			break;
		case R.id.view_search_btn_search:
			KeyboardUtils.hideKeyBoard(this);
			keyword = keywordEdit.getText().toString().replace("'", "").trim();
			searchSuggestHelper.saveHistory(keyword);
			Intent intent = new Intent(this, MedicateIndexListActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("isSearch", true);
			intent.putExtra("keyword", keyword);
			this.startActivity(intent);
			AnimationHelper.pushLeftInAndOut(this);
			break;
		}
		if (suggestEnabled && keyword != null) {
			searchSuggestHelper.showSuggestions(keyword);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			this.startActivity(new Intent(this,DataSetDownloadActivity.class));
		}
	}
}
