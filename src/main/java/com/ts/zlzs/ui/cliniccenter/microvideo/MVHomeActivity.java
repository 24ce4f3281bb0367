/*
 * Shows the signed-in user's micro-video questions with status "wait", plus four status tiles
 * (pass, audit, reject, claim) whose badges show counts. onCreate builds the views and posts
 * request 0. showDataView hands the JSON to bindData, which replaces the list, shows the empty
 * view when nothing came back, and sets each badge from the response or, for audit, from a per-sid
 * preference count. The refresh icon, pull-to-refresh and each return to the screen request the
 * list again, while the network and error callbacks end the list's loading state, stop the
 * spinning icon and step pageNumber back. Tile taps open the status list, question details or
 * upload screens.
 */
package com.ts.zlzs.ui.cliniccenter.microvideo;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Response;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.PreferenceEditor;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.upload.adapter.QuestionListAdapter;
import com.ts.zlzs.bean.upload.ArticleSummary;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

public class MVHomeActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullableViewListener {

	private JKYRefreshListView pullListView;
	private QuestionListAdapter adapter;
	private ImageView refreshImage;
	private TextView claimNewNumber;
	private TextView passNewNumber;
	private TextView rejectNewNumber;
	private TextView auditNewNumber;
	private TextView emptyView;

	/**
	 * Replaced wholesale by bindData on every response; onItemClick reads items from it, so it
	 * must match what the adapter shows.
	 */
	private List<ArticleSummary> dataList = new ArrayList<ArticleSummary>();
	private Animation rotateAnimation = null;
	/**
	 * Sent as the page parameter; raised before refresh-icon and pull-to-refresh reloads, and
	 * lowered again on failure while above 1.
	 */
	private int pageNumber = 1;
	/**
	 * claim_id from the last response; empty means no claimed question, which hides the claim
	 * badge and makes the claim tile show a toast instead of opening details.
	 */
	private String claimId;
	private boolean resumed = false;// 是否已经过首次 onResume


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.act_mv_home_layout);
		setViews();
		loadList("wait", true);
	}

	@Override
	protected void initVariable() {
		// The adapter must exist before setViews attaches it to the list; it starts on the empty
		// dataList with the "wait" status.
		adapter = new QuestionListAdapter(MVHomeActivity.this, dataList, "wait");

		rotateAnimation = AnimationUtils.loadAnimation(MVHomeActivity.this, R.anim.anim_center_rotate_image);
		LinearInterpolator lir = new LinearInterpolator();
		// A linear interpolator keeps the refresh icon turning at a constant speed instead of
		// easing in and out.
		rotateAnimation.setInterpolator(lir);
	}

	@Override
	protected void setTitleViews() {
		titleText.setText("微视频");
		titleLeftIcon.setImageResource(R.drawable.ic_title_left_clinic);
		titleRightText.setVisibility(View.GONE);
		// The label ends up visible; its clicks arrive in handleTitleClick as title_tv_right and
		// open upload management.
		titleRightText.setText("上传管理");
		titleRightText.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setViews() {
		refreshImage = (ImageView) findViewById(R.id.act_mv_home_iv_refresh);
		refreshImage.setOnClickListener(this);

		findViewById(R.id.act_mv_home_flay_pass).setOnClickListener(this);
		findViewById(R.id.act_mv_home_flay_audit).setOnClickListener(this);
		findViewById(R.id.act_mv_home_flay_reject).setOnClickListener(this);
		findViewById(R.id.act_mv_home_flay_claim).setOnClickListener(this);

		claimNewNumber = (TextView) findViewById(R.id.act_mv_home_claim_new_number);
		passNewNumber = (TextView) findViewById(R.id.act_mv_home_pass_new_number);
		rejectNewNumber = (TextView) findViewById(R.id.act_mv_home_reject_new_number);
		auditNewNumber = (TextView) findViewById(R.id.act_mv_home_audit_new_number);

		pullListView = (JKYRefreshListView) findViewById(R.id.view_listview_pull2refresh);
		emptyView = (TextView) findViewById(R.id.ac_mv_home_tv_empty);
		pullListView.setPullableViewListener(MVHomeActivity.this);
		pullListView.setOnItemClickListener(MVHomeActivity.this);
		pullListView.setAdapter(adapter);

		// The audit count is not in the list response but is an unread count kept in preferences
		// per sid, shown only when non-zero: a stored 3 shows "3", while 0 hides the badge.
		String key = "MV_REVIEW_SID_" + application.userInfo.kuaiwen_sid;
		int auditTotal = PreferenceEditor.make(application).getIntData(key, 0);
		if (auditTotal == 0) {
			auditNewNumber.setVisibility(View.GONE);
		} else {
			auditNewNumber.setText(auditTotal + "");
			auditNewNumber.setVisibility(View.VISIBLE);
		}
	}

	private void loadList(String status, boolean isShowLoading) {
		// Only one list request runs at a time: the flag is set before posting, so calls made
		// while it is still set are dropped, including the delayed reloads.
		if (!requestFlags[0]) {
			requestFlags[0] = true;

			if (isShowLoading)
				showLoading();
			HttpParams params = new HttpParams();
			params.put("sid", application.userInfo.getKuaiwen_sid());
			params.put("status", status);// normal(已通过),audit(审核中),reject(已驳回)
			params.put("page", pageNumber + "");
			params.put("count", "15");
			// Request code 0 is what showDataView and the failure callbacks switch on.
			HttpClient.post("https://api.service.example/im/soft/v_list", params, 0, this);
		}
	}

	private void bindData(String str) {
		// The response must be a JSON object carrying list, claim_id, normal_total and
		// reject_total.
		String list = (JSONObject.parseObject(str).getString("list"));
		claimId = (JSONObject.parseObject(str).getString("claim_id"));
		String passTotal = JSONObject.parseObject(str).getString("normal_total");
		String rejectTotal = JSONObject.parseObject(str).getString("reject_total");

		// The new page replaces the previous items rather than being appended, so only the page
		// just requested is shown.
		dataList = JSONArray.parseArray(list, ArticleSummary.class);

		if (dataList.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			pullListView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			pullListView.setVisibility(View.VISIBLE);
		}

		adapter.setDatas(dataList);

		if (TextUtils.isEmpty(claimId)) {
			claimNewNumber.setVisibility(View.GONE);
		} else {
			claimNewNumber.setVisibility(View.VISIBLE);
		}

		// A total of "0" hides the badge; any other value is shown as the server sent it.
		if ("0".endsWith(passTotal)) {
			passNewNumber.setVisibility(View.GONE);
		} else {
			passNewNumber.setText(passTotal);
			passNewNumber.setVisibility(View.VISIBLE);
		}

		if ("0".endsWith(rejectTotal)) {
			rejectNewNumber.setVisibility(View.GONE);
		} else {
			rejectNewNumber.setText(rejectTotal);
			rejectNewNumber.setVisibility(View.VISIBLE);
		}

		String key = "MV_REVIEW_SID_" + application.userInfo.kuaiwen_sid;
		// Read again after each response so the audit badge reflects changes made while the screen
		// was away.
		int auditTotal = PreferenceEditor.make(application).getIntData(key, 0);
		if (auditTotal == 0) {
			auditNewNumber.setVisibility(View.GONE);
		} else {
			auditNewNumber.setText(auditTotal + "");
			auditNewNumber.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void showDataView(int flag, String str) {
		super.showDataView(flag, str);
		switch (flag) {
		case 0:// 加载问题列表
			dismissLoading();
			pullListView.onFinishLoadMore();
			pullListView.onFinishRefresh();
			bindData(str);
			// 刷新动画已开始则停止
			if (rotateAnimation != null && refreshImage != null && rotateAnimation.hasStarted()) {
				refreshImage.clearAnimation();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void showNetworkToast(Response error, int flag) {
		super.showNetworkToast(error, flag);
		pullListView.onFinishLoadMore();
		pullListView.onFinishRefresh();
		// 刷新动画已开始则停止
		if (rotateAnimation != null && refreshImage != null && rotateAnimation.hasStarted()) {
			refreshImage.clearAnimation();
		}

		// Only a failed first page shows a toast. The decrement undoes the pageNumber++ done
		// before a refresh, so the next refresh asks for the same page again: a failed refresh at
		// 3 leaves 2.
		if (pageNumber == 1) {
			showShortToast("加载失败，请重试!!!");
		}

		if (pageNumber > 1) {
			pageNumber--;
		}
	}

	@Override
	protected void showErrorMessage(int flag, String errMsg) {
		super.showErrorMessage(flag, errMsg);
		pullListView.onFinishLoadMore();
		pullListView.onFinishRefresh();
		// 刷新动画已开始则停止
		if (rotateAnimation != null && refreshImage != null && rotateAnimation.hasStarted()) {
			refreshImage.clearAnimation();
		}

		if (pageNumber == 1) {
			showShortToast(errMsg);
		}
		if (pageNumber > 1) {
			pageNumber--;
		}
	}

	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		if (id == R.id.act_mv_home_flay_pass) {// 已通过
			ActivityNavigator.toMVHomeStatusActivity(MVHomeActivity.this, "normal");

		} else if (id == R.id.act_mv_home_flay_audit) {// 审核中
			String key = "MV_REVIEW_SID_" + application.userInfo.kuaiwen_sid;
			// Opening the audit list counts as reading it, so the per-sid count is reset to 0 and
			// the badge hidden before navigating.
			dataHelper.setIntData(key, 0);
			auditNewNumber.setVisibility(View.GONE);
			ActivityNavigator.toMVHomeStatusActivity(MVHomeActivity.this, "audit");

		} else if (id == R.id.act_mv_home_flay_reject) { // 已驳回
			ActivityNavigator.toMVHomeStatusActivity(MVHomeActivity.this, "reject");

		} else if (id == R.id.act_mv_home_flay_claim) { // 已认领
			if (TextUtils.isEmpty(claimId)) {
				showShortToast("你还没有认领到问题");
			} else {
				ActivityNavigator.toMVQuestDetailsActivity(MVHomeActivity.this, claimId, true);
			}
		} else if (id == R.id.title_tv_right) { // 上传管理
			ActivityNavigator.toMVUploadManagerActivity(MVHomeActivity.this, "");

		} else if (id == R.id.act_mv_home_iv_refresh) { // 刷新图标
			// The page advances and the icon spins at once, but the request starts one second
			// later; showDataView or a failure callback stops the spin.
			pageNumber++;
			if (rotateAnimation != null)
				refreshImage.startAnimation(rotateAnimation);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					loadList("wait", false);
				}
			}, 1 * 1000);
		} else if (id == R.id.page_tv_hint) { // 加载错误
			loadList("wait", true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position != 0) {// 第一行为头部布局固定 不可以点击
			// Positions are offset by the header row, so position 3 opens dataList.get(2).
			ArticleSummary item = dataList.get(position - 1);
			ActivityNavigator.toMVQuestDetailsActivity(MVHomeActivity.this, item.getId(), false);
		}
	}

	@Override
	public void onRefresh() {
		// After one second the page advances and the "wait" list reloads without the loading
		// dialog; the list's refresh state ends in the response or failure callbacks.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				pageNumber++;
				loadList("wait", false);
			}
		}, 1 * 1000);
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume follows onCreate, which has already requested the list, so only later
		// resumes reload it.
		if (!resumed) {
			resumed = true;
		} else {
			// 再次回到页面时重新加载数据
			loadList("wait", false);
		}
	}
}
