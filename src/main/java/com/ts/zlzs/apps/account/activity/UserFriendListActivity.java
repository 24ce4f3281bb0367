package com.ts.zlzs.apps.account.activity;

import com.ixvivel.http.HttpClient;
import com.ts.zlzs.ZlzsApplication;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivel.struct2.bitmap.ImageCache;
import com.ixvivel.struct2.bitmap.ImageCacheManager;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseZlzsRefreshListActivity;
import com.ts.zlzs.ui.MainActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.account.adapter.FriendListAdapter;
import com.ts.zlzs.apps.account.bean.CommonDoctorBean;
import com.ts.zlzs.apps.account.listener.FriendListCallback;
import com.ts.zlzs.apps.account.parser.FriendJsonParser;
import com.ts.zlzs.config.AppConfig;
import com.ixvivel.libs.util.AnimationHelper;
import com.ts.zlzs.utils.AppUtils;
import com.ts.zlzs.ui.circle.CircleSearchFriendListActivity;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshBase;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;
import org.json.JSONException;

/**
 * Lists the fans (from = 1, or any value but 2) or the followed doctors (from = 2) of the user in
 * the fid extra, 20 rows per page. Request 0 and request 3 append the next page (result 0).
 * Request 2 replaces the whole list (result 1). Request 1 follows or unfollows a doctor (result
 * 3).
 */
public class UserFriendListActivity extends BaseZlzsRefreshListActivity implements AbsListView.OnScrollListener, FriendListCallback {
	
	private TextView	moreDoctorView, emptyText;
	private int fromType;
	private String emptyHint;
	private PullToRefreshListView pullListView;
	private FriendListAdapter friendAdapter;
	/**
	 * Rows shown by friendAdapter. Every change here is followed by notifyDataSetChanged.
	 */
	private LinkedList<CommonDoctorBean> doctorList =new LinkedList<CommonDoctorBean>();
	private int lastVisiblePosition=0;
	private boolean lookOther;
	private String friendId;
	private boolean showAttentionState = false;
	private ImageCache imageCache;
	/**
	 * Holds the last page requested. Requests pre-increment it, so starting from 0 the first call
	 * asks for page 1. A failed append steps it back.
	 */
	int pageIndex2 = 0;
	private CommonDoctorBean selectedDoctor;
	private Button	attentionButton;
	/**
	 * Row opened in a profile screen. onActivityResult writes the returned follow state back to
	 * this index. -1 means no row was opened.
	 */
	private int selectedPosition = -1;
	private IntentFilter closeFilter = new IntentFilter();
	private BroadcastReceiver	closeReceiver = new CloseFriendsReceiver(this);
	
	@Override
	public void initVariable() {
		Intent intent = getIntent();
		fromType = intent.getIntExtra("from", -1);
		friendId = intent.getStringExtra("fid");
		lookOther = intent.getBooleanExtra("lookOther", false);
	}
	
	public void showHomeButton() {
		titleLeftIcon.setVisibility(View.VISIBLE);
		titleLeftIcon.setBackgroundResource(R.drawable.selector_btn_go_to_home);
		titleRightText.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageCache = ImageCacheManager.getInstance(this).getCache("img_small");
		setContentLayout(R.layout.activity_friend_list_layout);
		showHomeButton();
		setViews();
		// The first load shows the loading view and asks for page 1.
		sendRequest(0, new Object[]{});
		closeFilter.addAction("com.ts.zlzs.intent.ACTION_CLOSE_FRIENDS_LIST");
		registerReceiver(closeReceiver, closeFilter);
	}

	
	@Override
	public void setViews() {
		pullListView = (PullToRefreshListView) findViewById(R.id.activity_friend_list_layout_lv);
		moreDoctorView = (TextView) findViewById(R.id.activity_friend_list_layout_tv_more_doctor);
		moreDoctorView.setOnClickListener(this);
		emptyText = (TextView) findViewById(R.id.view_defalut_empty_tv_no_data);
		setupRefreshList(pullListView);
		// showAttentionState is passed by value, so it only takes effect if it is set before this
		// line runs.
		friendAdapter = new FriendListAdapter(this, doctorList,showAttentionState);
		friendAdapter.setCallback(this);
		listView = pullListView.getRefreshableView();
		listView.setAdapter(friendAdapter);
		listView.setOnScrollListener(this);
		// Stays hidden until showDataView receives the first response.
		pullListView.setVisibility(View.GONE);
		pullListView.setOnPullDownListener(new PullRefreshListener(this));
		listView.setDividerHeight(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		imageCache.resume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		imageCache.pause();
	}

	@Override
	public void sendRequest(int actionFlag, Object... paras) {
		super.sendRequest(actionFlag, paras);
		// Hidden at the start of every request. The result handlers show it again if the list is
		// still empty.
		emptyText.setVisibility(View.INVISIBLE);
		switch (actionFlag) {
		case 0:
			loadFriends(true);
			break;
		case 1:
			if(ZlzsApplication.instance.isLoggedIn&&ZlzsApplication.instance.userInfo!=null){
				// paras holds the target uid, then a Boolean that is true to follow.
				requestAttention(paras[0].toString(),(Boolean)paras[1]);
			}else{
				startActivity(new Intent(this, UserLoginActivity.class));
				AnimationHelper.pushLeftInAndOut(this);
			}
			break;
		case 2:
			loadNextPage();
			break;
		case 3:
			loadFriends(false);
			break;
		default:
			break;
		}
		
	}
	
	private void loadFriends(boolean isShowLoading) {
		// Skips while an appending load is pending, so repeated scroll or refresh events do not
		// post again.
		if (!requestFlags[0]) {
			requestFlags[0] = true;
			if(isShowLoading){
				showLoading();
			}
			HttpParams params = new HttpParams();
			params.put("fid", friendId);
			if(ZlzsApplication.instance.isLoggedIn&&ZlzsApplication.instance.userInfo!=null){
				params.put("uid", ZlzsApplication.instance.userInfo.uid);
			}else{
				// Anonymous viewers send an empty uid.
				params.put("uid", "");
			}
			params.put("page", "" + ++pageIndex2);
			params.put("limit", "20");
			// Only from = 2 lists friends. Every other value, including the default -1, lists
			// fans.
			if(fromType == 2){
				HttpClient.post("https://app.service.example/zlzs/v7/home/friends/", params, 0, this);
			}else{
				HttpClient.post("https://app.service.example/zlzs/v7/home/fans/", params, 0, this);
			}
		}
	}
	
	/**
	 * Its result (flag 1) replaces the whole list. Callers reset pageIndex2 to 0 first, so this
	 * fetches page 1.
	 */
	private void loadNextPage() {
		if (!requestFlags[1]) {
			requestFlags[1] = true;
			HttpParams params = new HttpParams();
			params.put("fid", friendId);
			if(ZlzsApplication.instance.isLoggedIn&&ZlzsApplication.instance.userInfo!=null){
				params.put("uid", ZlzsApplication.instance.userInfo.uid);
			}else{
				params.put("uid", "");
			}
			params.put("page", "" + ++pageIndex2);
			params.put("limit", "20");
			if(fromType == 2){
				HttpClient.post("https://app.service.example/zlzs/v7/home/friends/", params, 1, this);
			}else{
				HttpClient.post("https://app.service.example/zlzs/v7/home/fans/", params, 1, this);
			}
		}
	}
	
	private void requestAttention(String friendId,boolean isAdd) {
		requestFlags[3] = true;
		showLoading();
		HttpParams params = new HttpParams();
		if (isAdd) {
			params.put("op", "add");
		} else {
			params.put("op", "del");
		}
		params.put("fid", friendId);
		// Only reached when logged in with userInfo set, as checked in sendRequest.
		params.put("uid", ZlzsApplication.instance.userInfo.uid);
		HttpClient.post("https://app.service.example/zlzs/v7/home/attention/", params, 3, this);
	}

	@Override
	protected void showDataView(int backupFlag, String message) {
		super.showDataView(backupFlag, message);
		pullListView.setVisibility(View.VISIBLE);
		pullListView.resetScroll();
		this.handleResult(backupFlag,message);
	}
	
	protected void handleResult(int action, String result) {
		pullListView.resetScroll();
		switch (action) {
		case 0:
			onTip(result);
			break;
		case 1:
			onMessageShown(result);
			updateLastRefreshTime(pullListView);
			break;
		case 3:
			AppConfig.attentionChanged = true;
			// Toggles the bean picked in onFriendButtonClick. Nonzero means it was followed, so
			// this result was an unfollow.
			if (selectedDoctor.isFriend != 0) {
				selectedDoctor.isFriend = 0;
				showShortToast("取消关注成功");
				friendAdapter.notifyDataSetChanged();
				break;
			}
			selectedDoctor.isFriend = 1;
			showShortToastRes(R.string.add_attention_success);
			// attentionButton is the row button captured when follow was tapped.
			attentionButton.setText(R.string.user_already_attention);
			attentionButton.setBackgroundResource(R.drawable.bg_already_attention);
			friendAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	public void onTip(String result) {
		try{
			List<CommonDoctorBean> templist = FriendJsonParser.getInstance().parseDoctorList(result);
			if (templist != null && templist.size() > 0) {
				// A true hasMore here means the last page has arrived (fewer than 20 rows, or
				// none). onScrollStateChanged pages only while it is false.
				if(templist.size()<20){
					hasMore = true;
					hideFooter();
				}else{
					hasMore = false;
				}
				doctorList.addAll(templist);
				friendAdapter.notifyDataSetChanged();
			}else{
				hasMore = true;
			}
			if(friendAdapter.isEmpty()){
				emptyText.setText(emptyHint);
				emptyText.setVisibility(View.VISIBLE);
			}else{
				emptyText.setVisibility(View.INVISIBLE);
			}
			hideFooter();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void onMessageShown(String result) {
		try{
			if(doctorList!=null){
				// A reload replaces rather than appends, so the old rows are cleared first.
				doctorList.clear();
				friendAdapter.notifyDataSetChanged();
			}
			List<CommonDoctorBean> templist = FriendJsonParser.getInstance().parseDoctorList(result);
			if (templist != null && templist.size() > 0) {
				doctorList.addAll(templist);
				if(templist.size()<20){
					hasMore = true;
					hideFooter();
				}else{
					hasMore = false;
				}
				friendAdapter.notifyDataSetChanged();
			}
			if(friendAdapter.isEmpty()){
				emptyText.setText(emptyHint);
				emptyText.setVisibility(View.VISIBLE);
			}else{
				emptyText.setVisibility(View.INVISIBLE);
			}
		}catch(NumberFormatException e){
			e.printStackTrace();
		}catch(JSONException e){
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		// Loads the next page once the last visible row is the final item and the last page has
		// not arrived. This runs on every scroll state change, not only when scrolling stops.
		if ((lastVisiblePosition >= doctorList
				.size() - 1) && !hasMore) {
			this.setLoadState(1, -1);
			sendRequest(3);
		}else{
			hideFooter();
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last row on screen. For example, first 15 with 6 visible gives 20.
		lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		onViewClicked(v.getId());
	}
	
	protected void onViewClicked(int viewId) {
		switch (viewId) {
		case R.id.title_iv_left:
			finish();
			AnimationHelper.pushRightInAndOut(this);
			break;
		case R.id.title_tv_right:
			// Every activity registered for this action in onCreate receives it, this one
			// included.
			sendBroadcast(new Intent("com.ts.zlzs.intent.ACTION_CLOSE_FRIENDS_LIST"));
			break;
		case R.id.activity_friend_list_layout_tv_more_doctor:
			if(ZlzsApplication.instance.isLoggedIn){
				Intent intent = new Intent(this, CircleSearchFriendListActivity.class);
				intent.putExtra("uid", ZlzsApplication.instance.userInfo.uid);
				intent.putExtra("username", ZlzsApplication.instance.userInfo.username);
				startActivityForResult(intent, 2);
				AnimationHelper.pushLeftInAndOut(this);
			}else{
				startActivity(new Intent(this, UserLoginActivity.class));
				AnimationHelper.pushLeftInAndOut(this);
			}
			break;
		case R.id.net_error_btn:
			// Retry only if no appending load is still pending.
			if(!requestFlags[0]){
				sendRequest(0);
			}
			break;
		}
	}

	@Override
	public void onRefresh() {
		if(!requestFlags[0]){
			// A refresh appends the next page (request 3). It does not reload from page 1.
			this.setLoadState(1, -1);
			sendRequest(3);
		}
	}

	// "from" extra: 1 = fans list, 2 = followed doctors list
	protected void setTitleViews() {
		// For any from value other than 1 or 2, the title stays empty and emptyHint stays unset.
		String title = "";
		if (fromType == 1) {
			emptyHint = "没有粉丝记录";
			if (!lookOther) {
				title = "我的粉丝";
				showAttentionState = true;
			} else {
				title = "用户的粉丝";
				showAttentionState = true;
			}
		} else if (fromType == 2) {
			emptyHint = "没有关注记录";
			if (!lookOther) {
				title = "我的医友";
				showAttentionState = false;
			} else {
				title = "用户的医友";
				showAttentionState = true;
			}
		}
		titleText.setText(title);
	}

	@Override
	public void handleNetErr(Call call, Response action, Exception arg0, int backupFlag) {
		switch (backupFlag) {
		case 0:
			// If rows are already shown, keep them and only switch the footer to its error state.
			// Otherwise show the full error view.
			if(doctorList!=null&&doctorList.size()>0){
				this.setLoadState(2, -1);
			}else{
				super.handleNetErr(call, action, arg0, backupFlag);
				this.hideFooter();
			}
			// Undo the pre-increment so the next attempt asks for the same page again.
			pageIndex2--;
			break;
		case 1:
			updateLastRefreshTime(pullListView);
			pullListView.resetScroll();
			this.showNetworkToast(action, backupFlag);
			this.hideFooter();
			break;
		case 3:
			this.showNetworkToast(action, backupFlag);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onListItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onListItemClick(parent, view, position, id);
		// Positions that do not map to a doctor in doctorList are ignored.
		if(position<0||position>doctorList.size()-1){
			return;
		}
		selectedPosition = position;
		CommonDoctorBean bean = doctorList.get(position);
		openUserProfile(bean.uid);
	}
	
	@Override
	public void onFriendButtonClick(TextView icon, View Button, int position,
			int fromType) {
		// Stored before the request so that handleResult updates this bean when the follow result
		// arrives.
		selectedDoctor = doctorList.get(position);
		switch (fromType) {
		case 1:
			// Following oneself is refused locally, without a request.
			if(ZlzsApplication.instance.isLoggedIn&&ZlzsApplication.instance.userInfo.uid.equals(selectedDoctor.uid)){
				showShortToast("不能关注自己");
			}else{
				attentionButton = (Button) Button;
				if (!requestFlags[2]) {
					sendRequest(1,selectedDoctor.uid,selectedDoctor.isFriend==0);
				}
			}
			break;
		case 2:
			selectedPosition = position;
			openUserProfile(selectedDoctor.uid);
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("NewApi") private void openUserProfile(String uid) {
		// Opening one's own profile returns to a tab of the main screen instead of the
		// other-person page.
		if(ZlzsApplication.instance.isLoggedIn&&ZlzsApplication.instance.userInfo!=null&&ZlzsApplication.instance.userInfo.uid.equals(uid)){
			startActivity(new Intent(this, MainActivity.class));
			AppUtils.switchTab(getApplicationContext(), "TabYingYong");
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else{
			openOtherProfile(uid);
		}
	}
	
	private void openOtherProfile(String uid){
		Intent intent = new Intent(this,OtherPersonalCenterActivity.class);
		intent.putExtra("type", "0");
		intent.putExtra("fid", uid);
		// Request code 1: the result carries the follow state back for selectedPosition.
		startActivityForResult(intent, 1);
		AnimationHelper.pushLeftInAndOut(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1&&selectedPosition>=0){
			switch (fromType) {
			case 1:
				// Fans list: canceled means not followed and OK means followed. Any other code
				// leaves the row unchanged.
				if(resultCode==RESULT_CANCELED){
					doctorList.get(selectedPosition).isFriend = 0;
					friendAdapter.notifyDataSetChanged();
				}else if(resultCode == RESULT_OK){
					doctorList.get(selectedPosition).isFriend = 1;
					friendAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				// Followed list: canceled means the doctor was unfollowed there, so the row is
				// dropped.
				if(resultCode==RESULT_CANCELED){
					doctorList.remove(selectedPosition);
					friendAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}else if(requestCode == 2&&fromType==2){
			if(resultCode == RESULT_OK){
				hideFooter();
				hasMore = false;
				pageIndex2 = 0;
				sendRequest(2);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the cache opened in onCreate. onPause and onResume only suspend and resume it.
		ImageCacheManager.getInstance(this).getCache("img_small").close();
		if(closeReceiver!=null){
			// Pairs with the registration in onCreate.
			unregisterReceiver(closeReceiver);
		}
	}

	/** 下拉刷新：从第一页重新取列表（请求 2，取到后换掉原来的列表） */
	private static class PullRefreshListener implements PullToRefreshBase.OnPullDownListener {
		private final UserFriendListActivity activity;

		PullRefreshListener(UserFriendListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDown() {
			activity.pageIndex2 = 0;
			activity.sendRequest(2);
		}
	}
}
