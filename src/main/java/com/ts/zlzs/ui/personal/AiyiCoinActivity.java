/*
 * Shows the user's coin balance in a list header, and a radio group switches the list between a
 * type 1 adapter whose rows open other screens and a paged coin history from the server. The
 * history (request code 0) and the balance (code 1) come from the same address; the balance call
 * asks for no records and is sent again on each onResume. History arrives 50 rows at a time.
 * pageNo and coinRecords carry the state between loadCoinRecords and showDataView, and load-more
 * stays on only while a page comes back full. Any network failure closes the screen.
 */
package com.ts.zlzs.ui.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import okhttp3.Response;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.adapter.coin.CoinRecordAdapter;
import com.ts.zlzs.model.coin.CoinRecord;
import com.ts.zlzs.model.coin.CoinRecordList;

import java.util.ArrayList;
import java.util.List;

public class AiyiCoinActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, PullableViewListener {

	private JKYRefreshListView coinListView;

	private Intent launchIntent;
	private LinearLayout headView;
	private TextView totalCoinText;

	/**
	 * Page last requested: reset to 1 for the first load and for refresh, raised by one for
	 * load-more.
	 */
	private int pageNo = 1;

	private CoinRecordAdapter coinAdapter;

	/**
	 * The most recently parsed response; the size of its list decides whether another page may
	 * exist.
	 */
	private CoinRecordList coinRecord;

	/**
	 * All history rows gathered across pages; created in initVariable and held by the history
	 * adapter.
	 */
	private List<CoinRecord> coinRecords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_aiyicoin_layout);
		setViews();
		coinAdapter = new CoinRecordAdapter(this);
		// Starts in type 1, the only mode in which onItemClick acts on row taps.
		coinAdapter.setType(1);
		coinListView.setAdapter(coinAdapter);
	}

	/**
	 * flag 1 is the first load from the radio button and shows the loading view, flag 2 reloads
	 * from page 1 without it, and any other value asks for the next page. pageNo changes only when
	 * the request is actually sent, because the whole body sits behind requestFlags[0].
	 */
	private void loadCoinRecords(int flag) {
		if (!requestFlags[0]) {
			HttpParams params = new HttpParams();
			params.put("uid", application.userInfo.uid);

			if (flag == 1) {
				showLoading();
				pageNo = 1;
			} else if (flag == 2) {
				pageNo = 1;
			} else {
				pageNo++;
			}
			params.put("page", pageNo + "");
			params.put("limit", "50");

			requestFlags[0] = true;
			HttpClient.post("https://app.example/zlzs/v9/center/coin_record", params, 0, this);
		}
	}

	private void loadCoinBalance() {
		if (!requestFlags[1]) {
			HttpParams params = new HttpParams();
			params.put("uid", application.userInfo.uid);
			params.put("page", "1");
			// limit 0 asks for no records; only the coin total in the reply is used.
			params.put("limit", "0");

			requestFlags[1] = true;
			HttpClient.post("https://app.example/zlzs/v9/center/coin_record", params, 1, this);
		}
	}

	@Override
	protected void showDataView(int requestCode, String result) {
		super.showDataView(requestCode, result);

		switch (requestCode) {
		case 0:
			coinListView.onFinishLoadMore();
			coinListView.setVisibility(View.VISIBLE);

			// A later page appends to the existing rows and refreshes the current adapter.
			if (pageNo > 1) {
				coinRecord.getList().clear();
				coinRecord = JSON.parseObject(result, CoinRecordList.class);
				coinRecords.addAll(coinRecord.getList());
				coinAdapter.setType(2);
				coinAdapter.notifyDataSetChanged();
			} else {
				// For page 1 the gathered rows are dropped and the balance text is updated. A new
				// type 2 adapter is then installed over the fresh list.
				if (pageNo == 1) {
					coinRecords.clear();
				}
				coinRecord = JSON.parseObject(result, CoinRecordList.class);
				coinRecords.addAll(coinRecord.getList());
				totalCoinText.setText("您当前拥有金币：" + coinRecord.getCoin() + "个");

				coinAdapter = new CoinRecordAdapter(this, coinRecords);
				coinAdapter.setType(2);
				coinListView.setAdapter(coinAdapter);
			}

			// A page shorter than the 50-row limit is taken as the last one. 37 rows turns
			// pull-to-load off; exactly 50 keeps it on, so onLoadMore asks for page 2.
			if (coinRecord.getList().size() < 50) {
				coinListView.setPullLoadEnable(false);
			} else {
				coinListView.setPullLoadEnable(true);
			}
			break;
		case 1:
			coinRecord = JSON.parseObject(result, CoinRecordList.class);
			totalCoinText.setText("您当前拥有金币：" + coinRecord.getCoin() + "个");
			// Caches the balance as a string on the shared user info.
			application.userInfo.coin = coinRecord.getCoin() + "";
			break;
		}
	}

	@Override
	protected void initVariable() {
		coinRecords = new ArrayList<>();

		launchIntent = getIntent();
	}

	@Override
	protected void setTitleViews() {
		titleLeftIcon.setVisibility(View.GONE);
		titleText.setText("金币");
	}

	@Override
	@SuppressLint("InflateParams")
	protected void setViews() {
		headView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.view_obtainiyibean_head_layout, null);

		RadioGroup group = (RadioGroup) headView
				.findViewById(R.id.activity_obtainiyibean_rg_main);
		group.setOnCheckedChangeListener(this);

		totalCoinText = (TextView) headView
				.findViewById(R.id.activity_obtainiyibean_tv_totalcoin);
		// Shows the count passed in the "num" extra until the balance reply arrives; reads
		// launchIntent, which only initVariable assigns.
		totalCoinText.setText("您当前拥有金币："
				+ launchIntent.getStringExtra("num"));

		coinListView = (JKYRefreshListView) findViewById(R.id.act_aiyicoin_lv_journal);
		// The inflated header is added as a list row, so it counts in the positions reported to
		// onItemClick.
		coinListView.addHeaderView(headView);

		coinListView.setOnItemClickListener(this);
		coinListView.setPullableViewListener(this);
		coinListView.setPullToRefreshEnable(false);
		coinListView.setPullLoadEnable(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are handled only while the type 1 adapter is shown. Positions 2 to 7 each map to a
		// destination, with 3 and 4 going to the same one.
		if (coinAdapter.getType() == 1) {
			System.out.println(position);

			switch (position) {
			case 2:
				finish();
				break;
			case 3:
				ActivityNavigator.toAttentionBBSSection(this, true);
				break;
			case 4:
				ActivityNavigator.toAttentionBBSSection(this, true);
				break;
			case 5:
				ActivityNavigator.toAddBingli(this);
				break;
			case 6:
				ActivityNavigator.toBingliCenter(this);
				break;
			case 7:
				ActivityNavigator.toAPPWeb(this, "https://app.example/zlzs/v9/center/coin_pay", "购买金币");
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.activity_obtainiyibean_rb_left:
			// The left button rebuilds the type 1 adapter and turns off both pull gestures; the
			// right button loads history from page 1.
			coinAdapter = new CoinRecordAdapter(this);
			coinAdapter.setType(1);
			coinListView.setAdapter(coinAdapter);
			coinListView.setPullToRefreshEnable(false);
			coinListView.setPullLoadEnable(false);
			break;
		case R.id.activity_obtainiyibean_rb_right:
			loadCoinRecords(1);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadCoinBalance();
	}

	@Override
	public void onRefresh() {
		// The reload starts 2000 ms after the pull gesture.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				loadCoinRecords(2);
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		loadCoinRecords(3);
	}

	@Override
	protected void showNetworkToast(Response error, int requestCode) {
		super.showNetworkToast(error, requestCode);
		// Closes the screen after the base toast, whichever request failed.
		finish();
	}
}
