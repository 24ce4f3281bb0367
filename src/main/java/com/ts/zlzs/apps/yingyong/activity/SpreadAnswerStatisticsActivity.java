/*
 * Shows a paged list of reply statistics for the current user, under a header with the total,
 * answered and unanswered question counts. onCreate builds the views and fires request type 0.
 * Scrolling to the end fires type 1, and both types post to the same endpoint with the next page
 * number. Responses come back through showDataView by request code, and both codes end in
 * onMessage. onMessage fills the header, appends rows to the shared answers list and decides
 * whether more pages remain. A failure rolls the page number back, so the next attempt asks for
 * the same page.
 */
package com.ts.zlzs.apps.yingyong.activity;

import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.http.HttpClient;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseZlzsRefreshListActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.yingyong.adapter.SpreadAnswerAdapter;
import com.ts.zlzs.apps.yingyong.bean.SpreadAnswerItem;
import com.ts.zlzs.apps.yingyong.parser.JsonParser;
import com.ts.zlzs.config.AppConfig;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshBase;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import okhttp3.Call;
import okhttp3.Response;
import org.json.JSONObject;

public class SpreadAnswerStatisticsActivity extends BaseZlzsRefreshListActivity implements AbsListView.OnScrollListener {

	private PullToRefreshListView answerListView;
	private SpreadAnswerAdapter answerAdapter;
	private TextView noDataText;
	private TextView headerContentText;
	/**
	 * Last page requested. It goes up before each request and back down in handleNetErr, so after
	 * a failure it points at the last page that loaded; starting at 0 makes the first request ask
	 * for page 1.
	 */
	private int pageNumber = 0;
	/**
	 * Rows from every loaded page, shared with the adapter; onMessage only appends to it and never
	 * clears it.
	 */
	private List<SpreadAnswerItem> answers = new ArrayList<SpreadAnswerItem>();
	/**
	 * Adapter position of the last visible row, counting the header row at position 0; onScroll
	 * sets it and onScrollStateChanged reads it when scrolling stops.
	 */
	private int lastVisibleIndex;
	/**
	 * Set once a page returns fewer than 20 rows; while true, scrolling loads no further pages.
	 */
	private boolean endReached;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.fragment_dactor_question);
		setViews();
		// Type 0 loads the first page behind the full-screen loading indicator.
		sendRequest(0);
	}


	@Override
	public void setTitleViews() {
		super.setTitleViews();
		titleText.setText("推广答题统计");
		titleRightText.setVisibility(View.GONE);
	}

	@Override
	public void setViews() {
		super.setViews();
		// The content layout stays hidden until the first response reaches showDataView.
		findViewById(R.id.fragment_doctor_question_layout).setVisibility(View.GONE);
		findViewById(R.id.fragment_doctor_question_layout).setBackgroundResource(R.color.white);
		noDataText = (TextView) findViewById(R.id.fragment_doctor_question_tv_no_data);
		answerListView = (PullToRefreshListView) findViewById(R.id.fragment_doctor_question_listview);
		findViewById(R.id.fragment_doctor_question_bottom_layout).setVisibility(View.GONE);
		setupRefreshList(answerListView);
		// Pull gestures are disabled, so further pages come through the scroll listener.
		answerListView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setDivider(null);
		listView.setOnScrollListener(this);
		answerListView.setOnPullDownListener(new PullRefreshListener(this));
		// The header is added before setAdapter below, the order ListView needs on older platform
		// versions.
		addListHeader();
		answerAdapter = new SpreadAnswerAdapter(getApplicationContext(), answers);
		listView.setAdapter(answerAdapter);
		noDataText.setText("暂无统计");
	}

	private void addListHeader() {
		View header = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adapter_spreat_answer_statostocs, null);
		headerContentText = (TextView) header.findViewById(R.id.adapter_spreat_snswer_sta_tv_content);
		header.findViewById(R.id.adapter_spreat_answer_sta_layout).setBackgroundResource(R.color.white);
		listView.addHeaderView(header);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when scrolling has stopped, the last visible position has
		// reached the end of the data and no short page has been seen. With 20 rows the header
		// shifts them to positions 1 to 20, so the check passes once position 19 is visible. With
		// no rows yet, size minus one is -1, so any position passes.
		if (lastVisibleIndex >= answers.size() - 1 && !endReached && scrollState == SCROLL_STATE_IDLE) {
			setLoadState(1, -1);
			sendRequest(1);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first visible 5 with 10 rows visible gives a last index of 14.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void sendRequest(int type, Object... args) {
		super.sendRequest(type, args);
		switch (type) {
			case 0:
				loadFirstPage();
				break;
			case 1:
				loadNextPage();
				break;
		}
	}

	private void loadFirstPage() {
		// requestFlags[0] stops a second first-page request from starting while one is marked in
		// flight.
		if (requestFlags[0]) {
			return;
		}
		// The page number goes up before the request is sent, and handleNetErr takes it back down
		// on failure.
		pageNumber++;
		requestFlags[0] = true;
		showLoading();
		HttpParams params = new HttpParams();
			params.put("uid", AppConfig.getUid(getApplicationContext()));
			params.put("page", pageNumber + "");
			// Page size 20 must match the 20 that onMessage uses to detect the last page.
			params.put("limit", 20 + "");
		// Request code 0 sends the reply to the first-page branches of showDataView and
		// handleNetErr.
		HttpClient.post("https://api.example/zlzs/v7/reply/replycount", params, 0, this);
	}

	private void loadNextPage() {
		// requestFlags[1] allows only one next-page request at a time. Unlike loadFirstPage, no
		// loading screen is shown here.
		if (requestFlags[1]) {
			return;
		}
		pageNumber++;
		requestFlags[1] = true;
		HttpParams params = new HttpParams();
			params.put("uid", AppConfig.getUid(getApplicationContext()));
			params.put("page", pageNumber + "");
			params.put("limit", 20 + "");
		// Request code 1 selects the paging branches in showDataView and handleNetErr.
		HttpClient.post("https://api.example/zlzs/v7/reply/replycount", params, 1, this);
	}

	@Override
	protected void showDataView(int code, String method) {
		super.showDataView(code, method);
		// Reveals the content layout hidden in setViews as soon as any response arrives.
		findViewById(R.id.fragment_doctor_question_layout).setVisibility(View.VISIBLE);
		// Both request codes are parsed by onMessage, since onTip only forwards to it.
		switch (code) {
		case 0:
			onMessage(method);
			break;
		case 1:
			onTip(method);
			break;
		}
	}

	/**
	 * Parses one page response. The header counts come from the info object's replyed and unreply
	 * strings, and their integer sum is the total: replyed 8 and unreply 3 show a total of 11.
	 * Rows are appended to answers, and the page size decides whether paging continues.
	 */
	public void onMessage(String content) {
		try {
			JSONObject jObject = new JSONObject(content);
			JSONObject jObject2 = jObject.optJSONObject("info");
			String unreply = jObject2.optString("unreply");
			String replyed = jObject2.optString("replyed");
			
			headerContentText.setText("患者针对我提问数："
					+ "  "+ (KeyboardUtils.string2int(replyed) + KeyboardUtils.string2int(unreply)) + "\n"
							+ "已回复患者提问数："
					+ "  " + replyed + "\n"
							+ "未及时回复问题数："
					+ "  " + unreply);
			List<SpreadAnswerItem> temp = JsonParser.getInstance().parseList(content);
			answers.addAll(temp);
			if (answers != null) {
				// A full page of 20 keeps paging open. A short page, including an empty one, ends
				// it and hides the footer.
				if (temp.size() < 20) {
					endReached = true;
					hideFooter();
				} else {
					endReached = false;
					setLoadState(1, -1);
				}
			}
			answerAdapter.notifyDataSetChanged();
			// The empty view follows the header counts, not the row list: a sum of 0 hides the
			// list even if rows were parsed.
			if((KeyboardUtils.string2int(replyed) + KeyboardUtils.string2int(unreply)) == 0){
				noDataText.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}else{
				noDataText.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Next-page responses are parsed exactly like the first page.
	 */
	public void onTip(String content) {
		onMessage(content);
	}

	@Override
	public void handleNetErr(Call call, Response error, Exception t, int code) {
		// Takes back the increment from loadFirstPage or loadNextPage, so a retry asks for the
		// same page.
		pageNumber--;
		switch (code) {
		case 0:
			super.handleNetErr(call, error, t, code);
			break;
		case 1:
			// With rows already on screen, a failed page only changes the footer state; with none,
			// a network toast is shown instead.
			if (answers.size() > 0) {
				setLoadState(2, -1);
			} else {
				showNetworkToast(error, code);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.title_iv_left:
				super.exitWithAnimation();
				break;
			case R.id.net_error_btn:
				// The retry button on the error view reloads through the first-page path.
				sendRequest(0);
				break;
		}

	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// A pull-down refresh loads the next page rather than reloading the first one.
		sendRequest(1);
	}

	/** 下拉刷新: 加载下一页 */
	private static class PullRefreshListener implements PullToRefreshBase.OnPullDownListener {
		private final SpreadAnswerStatisticsActivity activity;

		PullRefreshListener(SpreadAnswerStatisticsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDown() {
			activity.onRefresh();
		}
	}
}
