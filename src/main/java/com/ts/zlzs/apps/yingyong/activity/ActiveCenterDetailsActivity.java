/*
 * Screen showing one activity's details, identified by the "aid" extra. A header view with images,
 * title, status and text sits above a pull-to-refresh list of sections. onCreate issues a request
 * with task code 0. showDataView parses the reply into detail, fills the header, and rebuilds the
 * adapter with an optional winners section followed by a details section. A pull-down uses the
 * same request without the loading overlay. The send-message button opens a private conversation
 * with the activity's uid when the user is logged in, and the login screen otherwise.
 */
package com.ts.zlzs.apps.yingyong.activity;

import com.ixvivel.http.HttpClient;
import com.ts.zlzs.ZlzsApplication;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivel.struct2.bitmap.ImageCache;
import com.ixvivel.struct2.bitmap.ImageCacheManager;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseZlzsRefreshListActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.personal.message.PrivateMsgDetailActivity;
import com.ts.zlzs.apps.account.activity.UserLoginActivity;
import com.ts.zlzs.apps.account.bean.ActiveDetail;
import com.ts.zlzs.apps.account.bean.ActiveItem;
import com.ts.zlzs.apps.account.parser.AccountDataParser;
import com.ts.zlzs.apps.yingyong.adapter.ActiveDetailAdapter;
import com.ixvivel.libs.util.AnimationHelper;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 活动详情
 * 
 */
public class ActiveCenterDetailsActivity extends BaseZlzsRefreshListActivity {

	private PullToRefreshListView listView5;
	private ImageCache imageLoader;

	private View headView;
	private ImageView billImage;
	private ImageView headImage;
	private TextView msgText, titleText, statusText;
	private Button sendMsgButton;
	
	/**
	 * Null until a reply parses successfully. A later parse failure keeps the previous value.
	 */
	private ActiveDetail detail;
	private String activeId;

	/**
	 * imageLoader is assigned at the end of onCreate, which the Activity lifecycle runs before
	 * onResume and onPause use it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_active_center_details_layout);
		setViews();
		sendRequest(0);
		this.imageLoader = ImageCacheManager.getInstance(this).getCache("img_big");
	}

	@Override
	public void initVariable() {
		// A missing extra leaves activeId null, and that null is what loadData sends as "id".
		Intent intent = getIntent();
		this.activeId = intent.getStringExtra("aid");
	}

	@Override
	public void setTitleViews() {
		titleLeftIcon.setVisibility(View.VISIBLE);
		titleRightText.setVisibility(View.INVISIBLE);
		super.titleText.setText("活动详情");
	}

	@Override
	public void setViews() {
		findViewById(R.id.view_defalut_empty_tv_no_data).setVisibility(View.GONE);
		listView5 = (PullToRefreshListView) findViewById(R.id.activity_active_center_layout_lv);
		headView = LayoutInflater.from(this).inflate(R.layout.activity_active_center_head_layout, null);
		billImage = (ImageView) headView.findViewById(R.id.activity_active_center_layout_iv_bill);
		headImage = (ImageView) headView.findViewById(R.id.activity_active_center_layout_iv_head);
		msgText = (TextView) headView.findViewById(R.id.activity_active_center_layout_tv_msg);
		sendMsgButton = (Button) headView.findViewById(R.id.activity_active_center_layout_tv_sent_msg);
		titleText = (TextView) headView.findViewById(R.id.activity_active_center_layout_iv_title);
		statusText = (TextView) headView.findViewById(R.id.activity_active_center_layout_iv_status);
		
		sendMsgButton.setOnClickListener(this);
		
        // listView comes from the base class. The header is attached before any adapter is set.
        setupRefreshList(listView5);
        listView = listView5.getRefreshableView();
		listView.setDividerHeight(0);
		listView.addHeaderView(headView);
		listView5.setOnPullDownListener(new ActiveDetailRefreshListener(this));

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
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		handleClick(id);
	}

	/**
	 * When the user is logged in but no detail has loaded yet, the click does nothing, not even
	 * the transition animation.
	 */
	protected void handleClick(int id) {
		switch (id) {
		case R.id.activity_active_center_layout_tv_sent_msg:
			Intent intent = null;
			if (ZlzsApplication.instance.isLoggedIn) {
				if (detail == null) {
					break;
				}
				intent = new Intent(this, PrivateMsgDetailActivity.class);
				intent.putExtra("fid", detail.getUid());
				startActivity(intent);
			} else {
				intent = new Intent(this,UserLoginActivity.class);
				startActivity(intent);
			}
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.title_iv_left:
			finish();
			AnimationHelper.pushRightInAndOut(this);
			break;
		case R.id.net_error_btn:
			sendRequest(0);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Each of the three callbacks, error, success and data, resets the pull-to-refresh scroll, so
	 * the refresh indicator does not stay open whichever path a reply takes.
	 */
	@Override
	public void handleNetErr(Call call, Response error, Exception e, int what) {
		super.handleNetErr(call, error, e, what);
		listView5.resetScroll();
	}
	
	@Override
	public void onSuccess(String result, int taskCode) {
		super.onSuccess(result, taskCode);
		listView5.resetScroll();
	}
	
	@Override
	protected void showDataView(int ac, String result) {
        super.showDataView(ac, result);
        listView5.resetScroll();
        updateLastRefreshTime(listView5);
        parseDetail(ac, result);
	}
	
	/**
	 * A JSONException is only logged, and the views keep whatever they showed before.
	 */
	protected void parseDetail(int which, String result) {
		try {
			detail = AccountDataParser.getInstance().parseActiveDetail(result);
			bindDetail();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendRequest(int refreshMode, Object... objParams) {
		super.sendRequest(refreshMode, objParams);
		// Mode 0 is the first load and shows the loading overlay. Mode 1 is the pull-down refresh
		// and does not. Other modes send nothing from here.
		switch (refreshMode) {
		case 0: // 首次进入请求
			loadData(true);
			break;
		case 1: // 下拉刷新请求
			loadData(false);
			break;
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData(boolean isAnim) {
		// requestFlags[0] blocks a second request for task 0 while one is already marked as
		// pending in that flag. This method never clears it.
		if (!requestFlags[0]) {
			if (isAnim) showLoading();
			requestFlags[0] = true;
			HttpParams rp = new HttpParams();
			rp.put("id", activeId);
			HttpClient.post("https://api.example/zlzs/v7/other/activetyshow/", rp, 0, this);
		}
	}
	
	/**
	 * Status "1" shows the running badge. Any other value, including null, shows the finished
	 * badge.
	 */
	private void bindDetail(){
		String title = detail.getTitle();
		String billUrl = detail.getBillUrl();
		String headUrl = detail.getHeadUrl();
		String msg = detail.getContent();
		if("1".equals(detail.getStatus())){// 正在进行
			statusText.setBackgroundResource(R.drawable.ic_active_running);
			statusText.setText("火热进行中");
		}else {// 已结束
			statusText.setText("活动已结束");
			statusText.setBackgroundResource(R.drawable.ic_active_finish);
		}
		titleText.setText(title);
		msgText.setText(msg);
		imageLoader.display(headImage, headUrl,
				R.drawable.ic_login_logo);
		imageLoader.display(billImage, billUrl,
				R.drawable.ic_default_img_small);
		//  活动详情列表
		ArrayList<ActiveItem> list = new ArrayList<ActiveItem>();
		// The winners header and rows appear only when there is at least one winner. The details
		// header is always added, even with no detail rows. Example: 2 winners and 3 details give
		// 2 + 2 + 3 = 7 rows.
		if (detail.getWinnerItems().size()!=0) {//获奖名单
			ActiveItem item = new ActiveItem();
			item.setHeader(true);
			item.setTitle("获奖名单");
			list.add(item);
			list.addAll(detail.getWinnerItems());
		}
		ActiveItem item = new ActiveItem();
		item.setHeader(true);
		item.setTitle("活动详情");
		list.add(item);
		list.addAll(detail.getDetailItems());
		
		// A new adapter replaces the old one on every successful reply, so a refresh rebuilds the
		// whole list.
		ActiveDetailAdapter adapter = new ActiveDetailAdapter(this, list);
		listView.setAdapter(adapter);
	}
}
