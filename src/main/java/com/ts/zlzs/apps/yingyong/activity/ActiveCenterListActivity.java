/*
 * Screen listing all activities. Each request increments page and asks for up to 1000 items of
 * that page with task code 0. A reply replaces the list and its adapter and toggles the no-data
 * text. A network error on task 0 steps page back so a retry asks for the same page. Tapping a row
 * opens ActiveCenterDetailsActivity with that item's id as "aid".
 */
package com.ts.zlzs.apps.yingyong.activity;

import com.ixvivel.http.HttpClient;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivel.struct2.bitmap.ImageCache;
import com.ixvivel.struct2.bitmap.ImageCacheManager;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.account.bean.ActiveBean;
import com.ts.zlzs.apps.account.parser.AccountDataParser;
import com.ts.zlzs.apps.yingyong.adapter.ActiveListAdapter;

import java.util.ArrayList;

import org.json.JSONException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 所有活动
 * 
 */
public class ActiveCenterListActivity extends BaseZlzsLoadingActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private TextView noDataText;

    /**
     * Pages start at 1, because loadPage increments page before sending. A failed request undoes
     * its own increment.
     */
    private int page = 0;
	private ArrayList<ActiveBean> activeList;
	private ActiveListAdapter adapter;
	private ImageCache imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_active_center_list_layout);
		setViews();
		sendRequest(0);
	}

	@Override
	public void setTitleViews() {
		titleText.setText("活动中心");
		titleRightText.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setViews() {
		listView = (ListView) findViewById(R.id.activity_active_list_layout_lv);
		noDataText = (TextView) findViewById(R.id.activity_active_list_layout_tv_no_data_view);
		noDataText.setText("暂时没有活动");
		activeList = new ArrayList<ActiveBean>();
		listView.setOnItemClickListener(this);
		this.imageLoader = ImageCacheManager.getInstance(this).getCache("img_big");
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageLoader.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		imageLoader.pause();
	}

	@Override
	public void handleNetErr(Call call, Response error, Exception e, int what) {
		super.handleNetErr(call, error, e, what);
		// Example: the first load moves page 0→1. If it fails, page returns to 0, so the retry
		// asks for page 1 again.
		if (what == 0 && page > 0) {
			page--;
		}
	}
	
	@Override
	protected void showDataView(int ac, String result) {
        super.showDataView(ac, result);
        parseList(ac, result);
	}
	
	protected void parseList(int which, String result) {
		try {
			// The parsed result replaces activeList outright rather than appending to it, so each
			// reply shows only its own page.
			activeList = (ArrayList<ActiveBean>) AccountDataParser.getInstance().parseActiveList(result);
			if (activeList.size()==0) {
				noDataText.setVisibility(View.VISIBLE);
			}else {
				noDataText.setVisibility(View.INVISIBLE);
			}
			adapter = new ActiveListAdapter(this, activeList, imageLoader);
			listView.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendRequest(int initLoadingMode, Object... objParams) {
		super.sendRequest(initLoadingMode, objParams);
        loadPage();
	}
	/**
	 * Unlike sendRequest, the retry button calls this directly, skipping the base sendRequest
	 * step. requestFlags[0] still prevents a second request while one is pending.
	 */
	private void loadPage(){
		if (!requestFlags[0]) {
			requestFlags[0] = true;
			showLoading();
			page++;
			HttpParams rp = new HttpParams();
			rp.put("page", page+"");
			// With a limit this large, one page normally holds the whole list.
			rp.put("limit", "1000");
			HttpClient.post("https://api.example/zlzs/v7/other/activetylist/", rp, 0, this);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has no header views, so position indexes activeList directly.
		ActiveBean bean = activeList.get(position);
		if (bean != null) {
			Intent intent = new Intent(this, ActiveCenterDetailsActivity.class);
			intent.putExtra("aid", bean.getId());
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		handleClick(id);
		handleClick(v.getId());
	}
	
	protected void handleClick(int id) {
		switch (id) {
		case R.id.title_iv_left:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.net_error_btn:
			loadPage();
			break;
		default:
			break;
		}
		
	}
}
