/*
 * Searches cases by the keyword intent extra, shows the results in a paged pull-to-refresh list,
 * and uses the keyword as the screen title. loadCases marks requestFlags[0] busy and posts with
 * flag 0. showDataView merges each page into cases_all, which the adapter shows and item clicks
 * read. Tapping a result opens that case's page in the app's web view, and a failed request only
 * stops the list's indicators.
 */
package com.ts.zlzs.ui.index.bingli;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import okhttp3.Response;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.CaseCenterAdapter;
import com.ts.zlzs.model.entity.Comment;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * [病例搜索结果列表页]：（按照关键词搜索）
 */
public class SearchCaseResultActivity extends BaseActivity implements AdapterView.OnItemClickListener,PullableViewListener{
	private JKYRefreshListView lv_cases;
	private String words="";
	private List<Comment> cases_all=new ArrayList<Comment>();//所有病例
	private CaseCenterAdapter case_adapter;
	private List<Comment> case_list=new ArrayList<Comment>();//每次刷新获得的病例
	private int page=1;
	private TextView tv_no_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.view_base_refresh_layout);
		setViews();
	}

	@Override
	protected void initVariable() {
		words=getIntent().getStringExtra("keyword");
		case_adapter=new CaseCenterAdapter(this, cases_all);
		// The search is requested even when the keyword is null or empty.
		loadCases(1);
	}

	@Override
	protected void setTitleViews() {
		titleText.setText(words);
		titleRightIcon.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {
		lv_cases=(JKYRefreshListView) findViewById(R.id.view_base_refresh_lv);
		tv_no_data=(TextView) findViewById(R.id.view_defalut_empty_tv_no_data);
		lv_cases.setAdapter(case_adapter);
		lv_cases.setOnItemClickListener(this);
		lv_cases.setPullableViewListener(this);
		lv_cases.setPullToRefreshEnable(true);
		lv_cases.setPullLoadEnable(false);
	}

	/**
	 * 加载病例列表
	 */
	private void loadCases(int load_flag){
		if (!requestFlags[0]) {
			// The flag is set before posting, so further calls are ignored until it is cleared.
			requestFlags[0] = true;
			HttpParams params = new HttpParams();
			// "word" selects search by keyword. No page size is sent, and showDataView compares
			// each page against ten.
			params.put("type", "word");
			params.put("word", words);

			if(load_flag==1){
				showLoading();
				page=1;
			}else if(load_flag==2){
				page=1;
			}else{
				page++;
			}

			params.put("page", page+"");
			HttpClient.post("https://app.casebook.example/zlzs/v9/case/list", params, 0,this);
		}
	}
	
	@Override
	protected void showDataView(int flags, String json) {
		super.showDataView(flags, json);
		switch (flags) {
		case 0:
			lv_cases.onFinishLoadMore();
			lv_cases.onFinishRefresh();
			case_list.clear();
			// Page 1 comes from a first load or a refresh, so the earlier results are replaced
			// instead of extended.
			if(page==1){
				cases_all.clear();
			}

			if(!TextUtils.isEmpty(json)){
				case_list = JSONArray.parseArray(json, Comment.class);
				cases_all.addAll(case_list);
				case_adapter.setDatas(cases_all);

				// Fewer than 10 results ends paging; a page of exactly 10 keeps load-more on.
				if(case_list.size()<10){
					lv_cases.setPullLoadEnable(false);
				}else{
					lv_cases.setPullLoadEnable(true);
				}
				tv_no_data.setVisibility(View.GONE);
			}else{
				// An empty body on page 1 shows the empty view. On a later page the existing
				// results stay and only load-more is turned off.
				if(page==1){
					showEmptyView(lv_cases);
				}else{
					lv_cases.setPullLoadEnable(false);
				}
			}
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		// Position 0 is skipped and the other positions are shifted by one, so position 1 opens
		// cases_all index 0.
		if(position>0){
			String medical_id=cases_all.get(position-1).getCid();
			String url="https://app.casebook.example/zlzs/v9/case/show?cid="+medical_id;
			ActivityNavigator.toAPPWeb(this, url,"");
		}
	}

	@Override
	public void onRefresh() {
		// The refresh request starts two seconds after the pull.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadCases(2);
			}
		}, 2000);
	}

	private void showEmptyView(JKYRefreshListView lv){
		tv_no_data.setVisibility(View.VISIBLE);
		lv.setPullLoadEnable(false);
	}

	@Override
	public void onLoadMore() {
		loadCases(3);
	}

	@Override
	protected void showNetworkToast(Response e, int flags) {
		super.showNetworkToast(e, flags);
		// Stops both indicators after a network failure so the list does not stay in its loading
		// state.
		lv_cases.onFinishLoadMore();
		lv_cases.onFinishRefresh();
	}
}
