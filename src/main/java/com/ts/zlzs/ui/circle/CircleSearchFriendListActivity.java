/*
 * Searches users by keyword and shows the matches in a paged list; tapping a row opens that user's
 * circle home page, and the adapter's add button opens a friend-verification screen. Typing sets
 * keyword, resets page to 1 and schedules searchFriends 500 ms later; load-more and refresh change
 * page and schedule a search 2 s later. searchFriends posts with request type 0. The base class
 * hands the reply to showDataView or the failure to showNetworkToast or showErrorMessage, and each
 * of these ends the list's refresh and load-more state. The users list is shared by the adapter,
 * parseResults and both click handlers.
 */
package com.ts.zlzs.ui.circle;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.views.TipsEditText;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.circle.AddFriendAdapter;
import com.ts.zlzs.data.UserInfo2;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

public class CircleSearchFriendListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, TipsEditText.EditTextInputListener,
		PullableViewListener {

	private TipsEditText searchInput;
	private JKYRefreshListView listView;
	private TextView emptyView;

	/**
	 * Page number starting at 1 and sent as "page". onLoadMore advances it before the request, and
	 * both failure handlers step it back.
	 */
	private int page = 1;
	/**
	 * Last text read by InputCallback; the delayed searches from refresh and load-more reuse it.
	 */
	private String keyword;

	private AddFriendAdapter adapter;
	/**
	 * The same list object goes to the adapter in initVariable, and parseResults clears or appends
	 * to it in place.
	 */
	private List<UserInfo2> users = new ArrayList<UserInfo2>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_circle_search_friend_list_layout);
		setViews();
	}

	@Override
	protected void initVariable() {
		adapter = new AddFriendAdapter(this, users, application,
				addClickListener);
	}

	@Override
	protected void setTitleViews() {
		titleLayout.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {
		searchInput = (TipsEditText) findViewById(R.id.view_search_etv_keywords);
		emptyView = (TextView) findViewById(R.id.tv_empty);
		listView = (JKYRefreshListView) findViewById(R.id.act_circle_add_friend_list);
		findViewById(R.id.act_circle_search_friend_tv_cancel)
				.setOnClickListener(this);

		// Pull-down refresh is disabled, so paging here is driven by load-more.
		listView.setPullToRefreshEnable(false);
		listView.setPullableViewListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		searchInput.setEditTextInputListener(this);
	}

	@Override
	protected void handleTitleClick(int v) {
		super.handleTitleClick(v);
		switch (v) {
		case R.id.act_circle_search_friend_tv_cancel:
			exitWithAnimation();
			break;
		}
	}

	/**
	 * 查找好友
	 */
	private void searchFriends(String keywords, boolean showDialog) {
		// A call made while requestFlags[0] is already true sends nothing; the flag is set here
		// before posting.
		if (!requestFlags[0]) {
			requestFlags[0] = true;
			if (showDialog) {
				showLoading();
			}
			HttpParams params = new HttpParams();
			params.put("uid", application.userInfo.uid);
			params.put("type", "search");
			// The word parameter is sent only for a non-null, non-empty keyword.
			if (!TextUtils.isEmpty(keywords)) {
				params.put("word", keywords);
			}
			params.put("page", page + "");
			// Each page asks for at most 20 rows.
			params.put("limit", "20");
			// Request type 0 ties the reply and failures to the reqType == 0 branches below.
			HttpClient.post("https://api.example/v9/circle/find", params, 0, this);
		}

	}

	private void parseResults(String json) {
		Logger.d("json" + json);
		List<UserInfo2> list = JSONArray.parseArray(json, UserInfo2.class);
		// Page 1 replaces the rows, and later pages append. For example, a page-2 reply of 20
		// users goes after page 1's rows, giving 40.
		if (page == 1) {
			users.clear();
		}
		users.addAll(list);
		adapter.setDatas(users);
		// The empty view reflects the whole accumulated list, not just the page just parsed.
		if (users.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}

	}

	@Override
	protected void showDataView(int reqType, String result) {
		super.showDataView(reqType, result);
		if (reqType == 0) {
			listView.onFinishRefresh();
			listView.onFinishLoadMore();
			parseResults(result);
		}
	}

	@Override
	protected void showNetworkToast(okhttp3.Response ei, int reqType) {
		super.showNetworkToast(ei, reqType);
		if (reqType == 0) {
			// Undoes onLoadMore's increment; page 1 is left alone. For example, if loading page 3
			// fails, page returns to 2, so the next load-more asks for page 3 again.
			if (page != 1) {
				page--;
			}
			listView.onFinishLoadMore();
			listView.onFinishRefresh();
		}
	}

	@Override
	protected void showErrorMessage(int what, String msg) {
		super.showErrorMessage(what, msg);
		if (what == 0) {
			if (page != 1) {
				page--;
			}
			listView.onFinishLoadMore();
			listView.onFinishRefresh();
		}
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// Reset before the delay, so the delayed search fetches page 1 and parseResults clears the
		// old rows.
		page = 1;
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				searchFriends(keyword, false);
			}
		}, 2000);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// The page advances at once, but its request is sent 2 s later.
		this.page++;
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				searchFriends(keyword, false);
			}
		}, 2000);

	}

	@Override
	public void FocusCallback(boolean hasFocus) {
	}

	@Override
	public void InputCallback(boolean hasContent) {
		// Acts only when the box reports content, and re-reads the keyword from the box.
		if (hasContent) {
			keyword = searchInput.getText().toString();
			page = 1;
			// An empty keyword clears the list without sending a request.
			if (TextUtils.isEmpty(keyword)) {
				users.clear();
				adapter.setDatas(users);
			} else {
				// The runnable reads the keyword field when it runs, 500 ms later. Each keystroke
				// schedules its own search, and searchFriends drops any that arrive while
				// requestFlags[0] is set.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						searchFriends(keyword, false);
					}
				}, 500);
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows are offset by one: row 0 opens nothing, and row n opens users.get(n - 1).
		if (position != 0) {
			//跳转至圈子个人信息界面
			ActivityNavigator.toCircleGroupsMemberHome(this,
					users.get(position - 1).getUid());
		}
	}

	/**
	 * Unlike onItemClick, the adapter's position indexes users directly. The current user's
	 * username is passed along with the target uid.
	 */
	AddFriendAdapter.AddClickListener addClickListener = new AddFriendAdapter.AddClickListener() {
		@Override
		public void addOnClick(int position, View view) {
			//跳转至好友确认信息界面
			ActivityNavigator.toCircleFriendVerification(CircleSearchFriendListActivity.this,
					users.get(position).getUid(), application.userInfo.username);
		}
	};
}
