/*
 * Lists patients for the current session ten per page, with pull-to-refresh and load-more.
 * loadPatients sets currentPage from a status code and posts request code 0. showDataView either
 * replaces the stored page or appends the new entries to it, then updates the patient count and
 * rebuilds the adapter. Tapping a row opens a chat only when the clinic is connected, and a
 * network error closes the screen.
 */
package com.ts.zlzs.ui.cliniccenter;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import okhttp3.Response;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.clinic.contract.adapter.ContractPatientAdapter;
import com.ts.zlzs.data.model.ConversationItem;
import com.ts.zlzs.model.ListResult;
import com.ts.zlzs.ui.ActivityNavigator;

public class ContractedPatientsActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullableViewListener {

	private JKYRefreshListView patientList;
	private ContractPatientAdapter patientsAdapter;
	private TextView countText;
	private int currentPage = 1;
	private ListResult patientPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_contract_patiens_layout);
		setViews();
		loadPatients(1);
	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void setTitleViews() {

		titleRightIcon.setVisibility(View.GONE);
		titleText.setText("签约患者");
	}

	@Override
	protected void setViews() {
		countText = (TextView) findViewById(R.id.act_contract_patiens_tv_count);
		patientList = (JKYRefreshListView) findViewById(R.id.act_contract_patiens_ls_data);
		patientList.setOnItemClickListener(this);
		patientList.setPullableViewListener(this);
		patientList.setPullToRefreshEnable(true);
		patientList.setPullLoadEnable(false);
	}

	/**
	 * @param status 1 首次加载，2 刷新，其他加载下一页
	 */
	private void loadPatients(int status) {
		// Nothing is sent, and currentPage is left unchanged, while requestFlags[0] is set; for
		// example, a load-more during a pending request does not advance the page.
		if (!requestFlags[0]) {
			HttpParams proParams = new HttpParams();
			proParams.put("sid", application.userInfo.kuaiwen_sid);
			if (status == 1) {
				showLoading();
				currentPage = 1;
			} else if (status == 2) {
				currentPage = 1;
			} else {
				currentPage++;
			}
			proParams.put("page", currentPage + "");
			// The page size of 10 here is the same threshold showDataView uses to decide whether
			// another page may exist.
			proParams.put("count", "10");
			requestFlags[0] = true;
			HttpClient.post("https://api.clinic.example/im/soft/family_list", proParams, 0, this);
		}

	}

	@Override
	protected void showDataView(int requestCode, String content) {
		super.showDataView(requestCode, content);
		switch (requestCode) {
		case 0:
			patientList.onFinishRefresh();
			patientList.onFinishLoadMore();
			ListResult page = JSON.parseObject(content, ListResult.class);
			// Pages after the first are appended to patientPage's list, so patientPage holds every
			// loaded row. A refresh resets currentPage to 1, and its reply replaces patientPage.
			if (currentPage > 1 && patientPage != null) {
				patientPage.getList().addAll(page.getList());
			} else {
				patientPage = page;
			}
			// The total comes from the latest reply, not from the number of rows loaded so far.
			countText.setText("共有患者" + page.getTotal() + "人");
			patientsAdapter = new ContractPatientAdapter(this, patientPage, application);
			patientList.setAdapter(patientsAdapter);
			// A short page ends paging: page 3 returning 4 rows disables load-more, while 10 rows
			// leaves it on.
			if (page.getList().size() < 10) {
				patientList.setPullLoadEnable(false);
			} else {
				patientList.setPullLoadEnable(true);
			}
		default:
			break;
		}
	}

	@Override
	protected void showNetworkToast(Response errorInfo, int requestCode) {
		super.showNetworkToast(errorInfo, requestCode);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (application.isClinicConnected()) {
			// The list position is reduced by one before indexing, so position 1 maps to the first
			// loaded patient. User type 1 is set on the item before the chat opens.
			ConversationItem patient = patientPage.getList().get(position - 1);
			patient.setUser_type(1);
			ActivityNavigator.toImChatActivity(this, patient);
		} else {
			ToastUtil.showToastLong(this, "您还未开启接诊，不能接诊患者");
		}
	}

	@Override
	public void onRefresh() {
		// The refresh waits two seconds before reloading page 1.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadPatients(2);
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		loadPatients(3);
	}

}
