/*
 * Shows the profile record returned for the current session's sid as a pull-to-refresh list.
 * onCreate builds the views, shows a loading state and posts one request tagged with code 0.
 * showDataView parses the reply into clinicInfo, then either creates the adapter on the first
 * reply or refills it on later ones. Title clicks on the intro and disease rows open editing
 * screens seeded from clinicInfo, and a network error closes the screen.
 */
package com.ts.zlzs.ui.cliniccenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import okhttp3.Response;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter2.ClinicInfoAdapter;
import com.ts.zlzs.model.DoctorDetail;
import com.ts.zlzs.ui.personal.personalsetting.BriefActivity;
import com.ts.zlzs.ui.personal.personalsetting.DiseaseActivity;

public class ClinicInfomationActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullableViewListener {

	private JKYRefreshListView messageList;
	private ClinicInfoAdapter clinicAdapter;
	private DoctorDetail clinicInfo;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_message_layout);
		setViews();
		showLoading();
		loadClinicInfo();
	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void setTitleViews() {
		titleLeftIcon.setImageResource(R.drawable.ic_title_left_clinic);
		titleText.setText("个人资料");
		titleRightIcon.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {
		messageList = (JKYRefreshListView) findViewById(R.id.act_message_rls_message);
		messageList.setOnItemClickListener(this);
		messageList.setPullableViewListener(this);
		messageList.setPullToRefreshEnable(true);
		// Only pull-to-refresh is offered; the screen shows a single record, so there is no next
		// page to load.
		messageList.setPullLoadEnable(false);
	}

	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		switch (id) {
		case R.id.title_tv_right:
			loadClinicInfo();
			break;
		// These cases read clinicInfo, which stays null until the first successful reply reaches
		// showDataView.
		case R.id.act_clincinfomation_rl_intro:
			intent = new Intent(this, BriefActivity.class);
			intent.putExtra("brief", clinicInfo.getIntro());
			intent.putExtra("type", "clinc");
			startActivity(intent);
			break;
		case R.id.act_clincinfomation_rl_disease:
			intent = new Intent(this, DiseaseActivity.class);
			intent.putExtra("str_disease", clinicInfo.getGood_at());
			intent.putExtra("type", "clinc");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * @description: 获取接诊信息
	 */
	private void loadClinicInfo() {
		// requestFlags[0] gates the request: while it is set, further calls from refresh or a
		// title click send nothing.
		if (!requestFlags[0]) {
			requestFlags[0] = true;
			HttpParams httpParams = new HttpParams();
			httpParams.put("sid", application.userInfo.kuaiwen_sid);
			// The reply arrives in showDataView with request code 0, matching the case handled
			// there.
			HttpClient.post("https://api.clinic.example/im/soft/clinic_info", httpParams, 0, this);
		}
	}

	@Override
	protected void showDataView(int requestCode, String content) {
		super.showDataView(requestCode, content);
		switch (requestCode) {
		case 0:
			clinicInfo = JSON.parseObject(content, DoctorDetail.class);
			// On the first reply the adapter is created around the parsed record. Later replies
			// reuse it: they close the refresh header, clear and reload the adapter, and broadcast
			// the clinic-center refresh action.
			if (clinicAdapter == null) {
				clinicAdapter = new ClinicInfoAdapter(ClinicInfomationActivity.this, clinicInfo, application);
				messageList.setAdapter(clinicAdapter);

			} else {
				messageList.onFinishRefresh();
				clinicAdapter.clean();
				clinicAdapter.setData(clinicInfo);
				sendBroadcast(new Intent("intent_action_refresh_clinic_center"));
			}
		default:
			break;
		}
	}

	@Override
	protected void showNetworkToast(Response errorInfo, int requestCode) {
		super.showNetworkToast(errorInfo, requestCode);
		// Any network failure ends the screen instead of leaving an empty list.
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

	}

	@Override
	public void onRefresh() {
		// The reload is delayed one second, and it is skipped entirely if a request is already
		// pending.
		if (!requestFlags[0]) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					loadClinicInfo();
				}
			}, 1000);
		}
	}

	@Override
	public void onLoadMore() {

	}

}
