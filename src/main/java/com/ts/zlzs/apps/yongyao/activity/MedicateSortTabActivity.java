/*
 * Shows a two-page pager of medicine lists for one category chosen by the "type" extra, plus a
 * search box. The search button records the keyword through SearchRecordHelper and opens
 * MedicateIndexListActivity in search mode. SearchResultCallback tracks the box's focus in
 * suggestEnabled and reruns that search when a saved record is picked. onCreate sets the layout
 * before setViews, which looks up the search views and builds the pages.
 */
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
import com.ts.zlzs.ui.download.activity.DataSetDownloadActivity;
import com.ts.zlzs.ui.index.utils.SearchRecordHelper;
import com.ts.zlzs.apps.yikao.adapter.ExamPagerAdapter2;
import com.ts.zlzs.BaseFragment;
import com.ixvivel.libs.util.AnimationHelper;
import com.ts.zlzs.utils.ExamTabHelper;

import java.util.ArrayList;
import java.util.List;

public class MedicateSortTabActivity extends BaseZlzsFragmentActivity {

	private ViewPager viewPager;
	private ExamPagerAdapter2 pagerAdapter;
	private Button searchButton;
	private EditText keywordEdit;
	private RelativeLayout searchLayout;
	private String keyword;
	
	SearchRecordHelper searchSuggestHelper;

	private int type;

	private int[] tabTitleIds = new int[] {R.string.yongyao_sort_by_disease, R.string.yongyao_sort_by_medicine};

	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	
	public boolean suggestEnabled = false;

	@Override
	public void initVariable() {
		// Defaults to 1; type 1 also picks search record type 9, any other value type 10.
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
		// Types other than 1 and 2 leave the title untouched.
		switch (this.type) {
		case 1:
			this.tvTitle.setText(R.string.western_medicine);
			break;
		case 2:
			this.tvTitle.setText(R.string.chinese_medicine);
			break;
		}
		this.tvRight.setVisibility(View.GONE);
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

		// Order must follow tabTitleIds: the first page, created with 2, sits under the disease
		// title, and the second, created with 1, under the medicine title.
		fragments.add(MedicateTabFragmentFactory.create(this.type,2));
		fragments.add(MedicateTabFragmentFactory.create(this.type,1));
		
		ExamTabHelper helper = new ExamTabHelper(this);
		helper.setViewPagerTitleNames(tabTitleIds, 16.0F,
				this.getResources().getColor(R.color.color_viewpager_titlebar),
				this.getResources().getColor(R.color.color_2172ae), null);
		viewPager = helper.getViewPager();
		// With only two pages, a limit of 4 keeps both alive while swiping.
		viewPager.setOffscreenPageLimit(4);
		
		pagerAdapter = new ExamPagerAdapter2(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(pagerAdapter);
		
		// The same mapping as the record type set below: 9 for type 1, 10 otherwise.
		int searchType = type==1?9:10;
		
		keywordEdit.setOnClickListener(this);
		
		searchSuggestHelper = new SearchRecordHelper(this,keywordEdit,new SearchResultCallback(this),searchType);
		searchSuggestHelper.setShowRecordByFocusChanged(false);
		if(this.type==1){
			searchSuggestHelper.setRecordType(9);
		}else{
			searchSuggestHelper.setRecordType(10);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_left:
			goBack();
			break;
		case R.id.view_search_btn_search:
			KeyboardUtils.hideKeyBoard(this);
			// Apostrophes are stripped and whitespace trimmed; an empty result is still passed on
			// and searched.
			keyword = keywordEdit.getText().toString().replace("'", "").trim();
			searchSuggestHelper.addOneRecord(keyword);
			Intent intent = new Intent(this, MedicateIndexListActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("isSearch", true);
			intent.putExtra("keyword", keyword);
			this.startActivity(intent);
			AnimationHelper.pushLeftInAndOut(this);
			break;
		}
		// Runs after every click, not only the search button, and uses the last keyword searched;
		// keyword stays null until the first search.
		if (suggestEnabled && keyword != null) {
			searchSuggestHelper.showRelativeRecord(keyword);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result, whatever the request code, opens the dataset download screen.
		if(resultCode==Activity.RESULT_OK){
			this.startActivity(new Intent(this,DataSetDownloadActivity.class));
		}
	}

	/** 搜索框得失焦点时开关搜索记录; 点选一条记录即以它搜索 */
	private static class SearchResultCallback implements SearchRecordHelper.SearchCallback {
		private final MedicateSortTabActivity activity;

		SearchResultCallback(MedicateSortTabActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onFocusChange(boolean hasFocus) {
			activity.suggestEnabled = hasFocus;
		}

		@Override
		public void onSearchItemClick(String content) {
			// Goes through the search button path, which reads keywordEdit rather than content.
			activity.onClick(activity.searchButton);
		}
	}
}
