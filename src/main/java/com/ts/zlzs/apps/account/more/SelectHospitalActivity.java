/*
 * Searches hospitals in one city page by page and returns the one picked. The city comes from the
 * launching intent, or from SelectCityActivity through the title button. Each search posts the
 * type, city id, page, a limit of 20 and the search text, and replies are appended to one list
 * shared with the adapter. Scrolling to the end while idle asks for the next page until a page
 * returns fewer than 20 items. That last page gets an extra entry named 其他 with id 0. A new search
 * or city resets the page counter and the list before requesting again.
 */
package com.ts.zlzs.apps.account.more;

import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.http.HttpClient;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseZlzsLoadingListActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.account.adapter.HospitalAdapter;
import com.ts.zlzs.apps.account.bean.HospitalInfo;
import com.ts.zlzs.apps.account.parser.AccountDataParser;

import java.util.ArrayList;

import org.json.JSONException;

public class SelectHospitalActivity extends BaseZlzsLoadingListActivity implements
		AbsListView.OnScrollListener,AdapterView.OnItemClickListener {
	
	/**
	 * Last page requested. It is 0 before any request and is raised by one just before each post,
	 * so the first request asks for page 1.
	 */
	private int page;
	/**
	 * Number of parsed hospitals held, not counting the appended 其他 entry. It decides whether an
	 * error is shown in the footer or as a hint.
	 */
	private int totalCount;
	/**
	 * True once a page came back with fewer than 20 items. It stops scroll-triggered page
	 * requests, and each reply recomputes it.
	 */
	private boolean noMore;
	private String cityId;
	private ArrayList<HospitalInfo> hospitals = new ArrayList<HospitalInfo>();
	private HospitalAdapter adapter;
	private ListView listView2;
	private EditText searchEdit;
	private int cityPosition;
	private String cityName;
	/**
	 * Updated on every scroll to whether the last row is visible, and read when scrolling stops.
	 */
	private boolean reachedEnd;
	
	public SelectHospitalActivity(){
		page = 0;
		noMore = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_select_hospital_activity);
		setViews();
		sendRequest(0);
	}
	
	@Override
	public void initVariable() {
		Intent intent = getIntent();
		cityId = intent.getStringExtra("city_id");
		cityName = intent.getStringExtra("city_name");
	}
	
	@Override
	public void setTitleViews() {
		titleLeftIcon.setVisibility(View.VISIBLE);
		titleText.setText("选择医院");
		titleRightText.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setViews() {
		
		searchEdit = (EditText)findViewById(R.id.view_search_etv_keywords);
		findViewById(R.id.view_search_btn_search).setOnClickListener(this);
		
		listView2 = (ListView)findViewById(R.id.activity_select_hospital_layout_lv);
		setupListView(listView2);
		
		listView2.setOnScrollListener(this);
		adapter = new HospitalAdapter(this,hospitals);
		listView2.setAdapter(adapter);
		
		showCityName();
		
	}
	
	@Override
	public void onClick(View paramView) {
		super.onClick(paramView);
		handleViewClick(paramView.getId());
	}
	
	protected void handleViewClick(int resId) {
		
		switch(resId){
		
		case R.id.title_iv_left:
			finish();
			overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
			break;
			
		case R.id.title_tv_right:
			
			Intent intent = new Intent(this,SelectCityActivity.class);
			intent.putExtra("position", cityPosition);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_move);
			break;
			
		case R.id.view_search_btn_search:
		case R.id.net_error_btn:
			KeyboardUtils.hideKeyBoard(this);
			resetList();
			sendRequest(0);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void exitWithAnimation() {
		super.exitWithAnimation();
		finish();
		overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
	}
	
	@Override
	protected void showErrorMessage(int requestCode,
			String paramObject) {
		super.showErrorMessage(requestCode, paramObject);

		// With rows already shown, the failure goes to the footer and page is stepped back, so the
		// next request asks for the same page again. A failed page 3 leaves page at 2, and the
		// retry raises it back to 3.
		if (totalCount > 0) {
			setLoadState(2, -1);
			page--;
		} else {
			showHint(paramObject);
		}
	}
	
	@Override
	public void showDataView(int paramInt, String paramString) {
		super.showDataView(paramInt, paramString);
		showHospitals(paramInt,paramString);
	}
	
	protected void showHospitals(int paramInt, String paramString) {

		titleRightText.setVisibility(View.VISIBLE);
		
		try {
			ArrayList<HospitalInfo> cacheItems = AccountDataParser.getInstance().parseHospitals(paramString);
			hospitals.addAll(cacheItems);
			totalCount = hospitals.size();
			// A reply with fewer items than the 20 asked for is treated as the last page.
			noMore = cacheItems.size()<20;

			if (noMore) {
				setLoadState(3, -1);
				// 最后一页末尾追加“其他”选项
				HospitalInfo other = new HospitalInfo();
				other.setId("0");
				other.setName("其他");
				hospitals.add(other);
			}else{
				setLoadState(1, -1);
			}
			adapter.notifyDataSetChanged();
			
			// Only a first page with no hospitals shows the empty-result hint, and the 其他 entry
			// has still been added above.
			if (page==1&&totalCount==0) {
				showHint(getString(R.string.not_have_search_date));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void sendRequest(int taskId, Object... paramVarArgs) {
		super.sendRequest(taskId, paramVarArgs);
		
		switch (taskId) {
		case 0:
			requestHospitals(true);
			break;

		case 1:
			requestHospitals(false);
			break;

		default:
			break;
		}
	}
	
	private void requestHospitals(boolean paramBoolean) {
		
		// requestFlags[0] is set just below, before posting. While it stays set, further calls
		// return without touching page.
		if(requestFlags[0]){
			return;
		}
		
		// Only a fresh search shows the full loading view; next-page requests use the footer.
		if(paramBoolean){
			showLoading();
		}
		
		page += 1;
		requestFlags[0] = true;
		
		HttpParams params = new HttpParams();
		params.put("type", "hospital");
		params.put("pid", cityId);
		params.put("page", page+"");
		params.put("limit","20");
		params.put("word",searchEdit.getText().toString().trim());

		HttpClient.post("https://api.clinic.example/zlzs/v7/home/authsets/", params, 0, this);
	}
	
	/**
	 * Clears results for a new search or city. noMore keeps its old value until the next reply.
	 */
	private void resetList(){
		page = 0;
		hospitals.clear();
		setLoadState(1, -1);
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Rows at or past the list size, such as a footer, are ignored. The 其他 entry is part of
		// the list, so it can be chosen and returns id 0.
		if (position < hospitals.size()) {
			HospitalInfo h = hospitals.get(position);
			if (h != null) {
				String hid = h.getId();
				String name = h.getName();
				
				Intent intent = new Intent();
				intent.putExtra("hos_id", hid);
				intent.putExtra("name", name);
				setResult(RESULT_OK, intent);

				finish();
				overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
			}
		}
	}
	
	/**
	 * Gives the same result as onItemClick, for clicks routed through the base list activity.
	 */
	@Override
	public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onListItemClick(parent, view, position, id);
		if (position < hospitals.size()) {
			HospitalInfo h = hospitals.get(position);
			if (h != null) {
				String hid = h.getId();
				String name = h.getName();

				Intent intent = new Intent();
				intent.putExtra("hos_id", hid);
				intent.putExtra("name", name);
				setResult(RESULT_OK, intent);

				finish();
				overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// 0 is AbsListView.SCROLL_STATE_IDLE. A next page is asked for only when scrolling stops
		// at the end and no request flag is set.
		if(scrollState==0&&reachedEnd){
			if(!noMore){
				if(!requestFlags[0]){
					if (totalCount > 0) {
						setLoadState(1, -1);
						sendRequest(1);
					} else {
						// With no rows yet, the footer is hidden instead of showing a loading
						// state.
						hideFooter();
						sendRequest(1);
					}
				}
			}else {
				setLoadState(3, -1);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// Example: with 15 as the first visible row and 6 rows visible out of 21, 21 >= 21, so the
		// end is reached.
		reachedEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result is taken as a city choice from SelectCityActivity. position is kept so
		// reopening the picker expands the same province.
		if (resultCode == RESULT_OK) {
			cityId = data.getStringExtra("city_id");
			cityName = data.getStringExtra("city_name");
			cityPosition = data.getIntExtra("position", 0);
			resetList();
			sendRequest(0);
			showCityName();
		}
	}
	
	private void showCityName() {
		String str = "";
		// Names longer than two characters are cut to two plus an ellipsis, so 北京市 becomes 北京....
		// cityName must not be null.
		if (cityName.length() > 2) {
			str = cityName.substring(0, 2) + "...";
		} else {
			str = cityName;
		}
		titleRightText.setText(str);
	}

}
