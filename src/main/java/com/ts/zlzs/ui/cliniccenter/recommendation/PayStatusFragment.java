/*
 * Shows one page-by-page list of recommendation orders, filtered by the type passed to newInstance
 * (1, 2 or 3), inside a pager that reports visibility through setUserVisibleHint. Loading is lazy:
 * setViews wires up the list and requests page 1 only once the view exists, the fragment is
 * visible and no data has come back yet. Pull-to-refresh and load-more set pageIndex and call
 * loadOrders after a delay. onSuccessData fills or extends orderList, and the two error callbacks
 * roll pageIndex back. Tapping return visit on a row opens the matching chat, or first fetches the
 * user's info and then opens it.
 */
package com.ts.zlzs.ui.cliniccenter.recommendation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.clinic.recommend.adapter.RecommendUnpayAdapter;
import com.ts.zlzs.data.model.ConversationItem;
import com.ts.zlzs.model.OrderInfo;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

public class PayStatusFragment extends BaseFragment
		implements PullableViewListener, RecommendUnpayAdapter.ReturnVisitListener {

	private int fragmentType;// 1.未支付 2.已支付 3.已评论
	private JKYRefreshListView listView;
	private RecommendUnpayAdapter adapter;
	private List<OrderInfo> orderList = new ArrayList<>();
	/**
	 * Number of the last requested page: it starts at 1, refresh resets it to 1, load-more raises
	 * it, and a failed load lowers it again.
	 */
	private int pageIndex = 1;
	private TextView emptyView;
	private List<OrderInfo> pageData = new ArrayList<>();

	private boolean isViewCreated; // 界面是否已创建完成
	private boolean isUserVisible; // 是否对用户可见
	private boolean isDataLoaded; // 数据是否已请求上

	/**
	 * User from the last return-visit tap, read when the user-info reply (what 1) arrives to fill
	 * the broadcast and open the chat.
	 */
	private ConversationItem selectedUser;

	public static PayStatusFragment newInstance(int fragmentType) {
		Bundle args = new Bundle();
		args.putInt("fragment_type", fragmentType);
		PayStatusFragment fragment = new PayStatusFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is built once and reused; when the pager asks again, the cached view is
		// detached from its old parent below so it can be attached again without the
		// child-already-has-a-parent error.
		if (rootView == null) {
			rootView = super.onCreateView(inflater, container, savedInstanceState);
			setContentLayout(R.layout.frag_cliniccenter_recommend);
			Bundle args = getArguments();
			if (args != null) {
				fragmentType = args.getInt("fragment_type");
			}
			// Marks the view ready before setViews, so the lazy-load check can pass if the
			// fragment is already visible.
			isViewCreated = true;
			setViews();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	protected void initVariable() {
		orderList = new ArrayList<>();
		adapter = new RecommendUnpayAdapter(getActivity(), app, orderList, fragmentType);
	}

	@Override
	protected void initViews() {
		titleLayout.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {
		// Whichever of onCreateView and setUserVisibleHint runs last passes all three checks.
		// isDataLoaded becomes true only in onSuccessData, so a first load that fails lets a later
		// visibility change try again.
		if (isViewCreated && isUserVisible && !isDataLoaded) {
			adapter.setOnReturnVisitClickListener(this);
			listView = (JKYRefreshListView) rootView.findViewById(R.id.frag_cliniccenter_recommend_lv);
			emptyView = (TextView) rootView.findViewById(R.id.tv_empty);
			listView.setAdapter(adapter);
			listView.setPullToRefreshEnable(true);
			listView.setPullableViewListener(this);
			loadOrders(1, 1, fragmentType);
		}
	}

	/**
	 * 加载订单列表
	 */
	private void loadOrders(int page, int flag, int orderType) {
		// Slot 0 of loadingFlags is set before the request, so another call while it is set sends
		// nothing.
		if (!loadingFlags[0]) {
			loadingFlags[0] = true;
			// Only the initial load (page 1, flag 1) shows the dialog; refresh passes flag 2 and
			// load-more passes flag 3.
			if (page == 1 && flag == 1) {
				showLoadingDialog();
			}
			HttpParams params = new HttpParams();
			params.put("docid", app.userInfo.kuaiwen);
			Logger.i("type = " + orderType);
			// An orderType other than 1, 2 or 3 sends no type parameter.
			if (orderType == 1) {
				params.put("type", "unpay");
			} else if (orderType == 2) {
				params.put("type", "paid");
			} else if (orderType == 3) {
				params.put("type", "commented");
			}
			params.put("page", String.valueOf(page));
			HttpClient.getInstance();
			// The reply comes back to onSuccessData with what 0.
			HttpClient.post("https://api.example/zlzs/v9/clinique/recommend_order", params, 0, this);
		}
	}

	/**
	 * 获取用户信息
	 */
	private void loadUserInfo(String openid) {
		if (!loadingFlags[1]) {
			loadingFlags[1] = true;
			showLoadingDialog();
			HttpParams params = new HttpParams();
			params.put("sid", app.userInfo.kuaiwen_sid);
			params.put("openid", openid);
			params.put("to", "visit");
			// The reply comes back with what 1; see the case 1 branch of onSuccessData.
			HttpClient.get("https://im.example/im/soft/user", params, 1, this);
		}
	}

	@Override
	protected void onSuccessData(int what, String data) {
		super.onSuccessData(what, data);
		switch (what) {
		case 0:
			// A full page is taken to be 20 orders: a page of 20 keeps load-more on, and a page of
			// 13 turns it off.
			pageData = JSONArray.parseArray(data, OrderInfo.class);
			// pageIndex 1 means a first load or a refresh, so the list is replaced; any later page
			// is appended.
			if (pageIndex == 1) {
				if (pageData != null && pageData.size() != 0) {
					emptyView.setVisibility(View.GONE);
					orderList.clear();
					orderList.addAll(pageData);
					adapter.setDatas(orderList, fragmentType);
					if (pageData.size() < 20) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
				} else {
					// An empty first page clears the old rows and shows a message chosen by
					// fragment type; any type other than 1 or 2 gets the third text.
					orderList.clear();
					adapter.setDatas(orderList, fragmentType);
					if (fragmentType == 1) {
						emptyView.setText("暂无未支付订单");
					} else if (fragmentType == 2) {
						emptyView.setText("暂无已支付订单");
					} else {
						emptyView.setText("暂无已成功订单");
					}
					emptyView.setVisibility(View.VISIBLE);
				}
				listView.onFinishRefresh();
			} else {
				if (pageData != null && pageData.size() != 0) {
					orderList.addAll(pageData);
					adapter.setDatas(orderList, fragmentType);
					if (pageData.size() < 20) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
				} else {
					// An empty later page means the end was reached, so load-more is turned off.
					listView.setPullLoadEnable(false);
				}
				listView.onFinishLoadMore();
			}
			break;
		case 1:
			// This case ignores the reply body and uses selectedUser from onReturnVisitClick; a
			// broadcast carrying opt "visit" goes out before the chat opens.
			Intent intent = new Intent("intent_action_clinic_option_user");
			intent.putExtra("opt", "visit");
			intent.putExtra("openid", selectedUser.getOpenid());
			intent.putExtra("userinfo", selectedUser);
			getActivity().sendBroadcast(intent);
			ActivityNavigator.toImChatActivity(getActivity(), selectedUser);
			break;
		}
		// Set after either request, so a user-info reply also stops further lazy loads.
		isDataLoaded = true;
	}

	@Override
	protected void onCodeError(int what, String msg) {
		super.onCodeError(what, msg);
		// Rolls back the page that failed so the next load-more asks for it again: a failed page 3
		// leaves pageIndex at 2, and the next pull raises it back to 3.
		if (pageIndex > 1) {
			pageIndex -= 1;
			listView.onFinishLoadMore();
		} else {
			listView.onFinishRefresh();
		}
	}

	@Override
	protected void showLoadError(okhttp3.Response response, int requestType) {
		super.showLoadError(response, requestType);
		// Same rollback as onCodeError, here for transport errors.
		if (pageIndex > 1) {
			pageIndex -= 1;
			listView.onFinishLoadMore();
		} else {
			listView.onFinishRefresh();
		}
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		// The request waits 2000 ms on a Handler; flag 2 keeps the loading dialog hidden.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadOrders(pageIndex, 2, fragmentType);
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		pageIndex += 1;
		// pageIndex is raised at once, before the delayed request runs; flag 3 skips the dialog.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadOrders(pageIndex, 3, fragmentType);
			}
		}, 2000);

	}

	@Override
	public void onReturnVisitClick(int position, ConversationItem user) {
		// 回访
		if (app.isClinicConnected()) {
			// Looks for an existing conversation with this user; the user's info is fetched only
			// if none is found, and that reply then opens the chat.
			boolean isInConversationList = false;
			selectedUser = user;
			for (ConversationItem item : app.conversationList) {
				// 群组聊天
				if (!TextUtils.isEmpty(item.getGroupid()) && !item.getGroupid().equals("0")) {
					// A group conversation matches on a non-empty group id other than "0". A match
					// opens the chat, zeroes its unread count, broadcasts tabPos 1 and stops the
					// search.
					if (item.getGroupid().equals(user.getGroupid())) {
						ActivityNavigator.toImChatActivity(getActivity(), user);
						item.setNo_read(0);
						Intent newMessage = new Intent("intent_action_zlzs_login_tab_newnumber");
						newMessage.putExtra("tabPos", 1);
						getActivity().sendBroadcast(newMessage);
						isInConversationList = true;
						break;
					}
				}

				// 私人聊天
				if (item.getOpenid() != null && item.getOpenid().equals(user.getOpenid())) {
					// Otherwise a private conversation matches on openid and takes the same steps.
					ActivityNavigator.toImChatActivity(getActivity(), user);
					item.setNo_read(0);
					Intent newMessage = new Intent("intent_action_zlzs_login_tab_newnumber");
					newMessage.putExtra("tabPos", 1);
					getActivity().sendBroadcast(newMessage);
					isInConversationList = true;
					break;
				}
			}

			if (!isInConversationList) {
				loadUserInfo(user.getOpenid());
			}
		} else {
			ToastUtil.showToastShort(getActivity(), "请先开启诊所在线接诊功能");
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The base call updates the hint that is read back here. Turning visible retries setViews,
		// which loads only if the view exists and nothing has been loaded yet.
		if (getUserVisibleHint()) {
			isUserVisible = true;
			setViews();
		} else {
			isUserVisible = false;
		}
	}
}
