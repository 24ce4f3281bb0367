/*
 * A fragment that lists local patients ten per page and opens a chat when a patient is tapped.
 * loadPatients posts request code 0 with a page number chosen from a status code. onSuccessData
 * clears and refills, or appends to, patients, which is the same list the adapter was built on, so
 * notifying the adapter is enough to redraw. A tap first checks the chat status with request code
 * 1, and the reply decides how the chat screen opens. loadingFlags[0] and loadingFlags[1] allow at
 * most one request of each kind in flight.
 */
package com.ts.zlzs.ui.cliniccenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ixvivel.libs.views.swipemenulistview.SwipeMenuListView;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter2.LocalPatientAdapter;
import com.ts.zlzs.data.model.ConversationItem;
import com.ts.zlzs.model.BlockItem;
import com.ts.zlzs.model.UserProfile;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.clinic.ImChatActivity;

import java.util.ArrayList;
import java.util.List;

public class LocalPatientsFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, PullableViewListener {
	private SwipeMenuListView patientList;
	private LocalPatientAdapter patientAdapter;
	/**
	 * patients holds every loaded row and is shared with the adapter; pageResults holds only the
	 * latest page.
	 */
	private List<UserProfile> patients, pageResults;
	private LinearLayout totalLayout;
	private TextView totalText;
	private int pageNumber = 1, totalCount = 0;
	private ConversationItem selectedPatient;
	private TextView tipsText;
	private BlockItem chatStatus;
	/**
	 * Stays true only until the first page reply is handled; it tells "no patients at all" apart
	 * from "no more pages".
	 */
	private boolean firstPage = true;
	View fragmentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		fragmentView = inflater.inflate(R.layout.frag_local_patients_layout,
				container, false);
		setViews();
		loadPatients(1);
		return fragmentView;
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initVariable() {
		patients = new ArrayList<UserProfile>();
		// The adapter keeps a reference to patients, so any change to that list must be followed
		// by notifyDataSetChanged.
		patientAdapter = new LocalPatientAdapter(activity, this.patients, app);

	}

	@Override
	protected void setViews() {
		totalLayout = (LinearLayout) fragmentView
				.findViewById(R.id.act_local_patients_ll_total_num);
		totalText = (TextView) fragmentView
				.findViewById(R.id.act_local_patients_tv_total_num);
		patientList = (SwipeMenuListView) fragmentView
				.findViewById(R.id.act_local_patient_ls_patient);
		tipsText = (TextView) fragmentView
				.findViewById(R.id.act_local_patient_tv_tips);
		patientList.setAdapter(patientAdapter);
		// Both pull gestures start disabled; onSuccessData switches load-more on only after a full
		// page arrives.
		patientList.setPullLoadEnable(false);
		patientList.setPullToRefreshEnable(false);
		patientList.setPullableViewListener(this);
		patientList.setOnItemClickListener(this);
	}

	/**
	 * @description:分页加载本地患者
	 * @param status 1 首次加载，3 加载下一页，其他重新加载第一页
	 */
	private void loadPatients(int status) {
		if (!loadingFlags[0]) {
			loadingFlags[0] = true;
			// Only status 1 shows the loading dialog and sets firstPage. A refresh, meaning any
			// status other than 1 or 3, returns to page 1 without setting firstPage.
			if (status == 1) {
				showLoadingDialog();
				pageNumber = 1;
				firstPage = true;
			} else if (status == 3) {
				// pageNumber advances only when the request is actually sent, because the whole
				// block is skipped while loadingFlags[0] is set.
				pageNumber++;
			} else {
				pageNumber = 1;
			}
			HttpParams proParams = new HttpParams();
			proParams.put("page", pageNumber + "");
			proParams.put("count", 10 + "");
			proParams.put("sid", app.userInfo.kuaiwen_sid);
			proParams.put("type", "all");
			HttpClient.post("https://api.clinic.example/im/soft/local_patient", proParams, 0, this);
		}

	}

	/**
	 * @description:查看聊天状态
	 */
	private void checkChatStatus(String openId) {
		if (!loadingFlags[1]) {
			showLoadingDialog();
			loadingFlags[1] = true;
			HttpParams checkParams = new HttpParams();
			checkParams.put("sid", app.userInfo.kuaiwen_sid);
			checkParams.put("openid", openId);
			// The reply arrives in onSuccessData with code 1 and is applied to selectedPatient,
			// which onItemClick sets before calling this method.
			HttpClient.post("https://api.clinic.example/im/soft/check_chat_status", checkParams, 1, this);
		}
	}

	@Override
	protected void onSuccessData(int requestCode, String content) {
		super.onSuccessData(requestCode, content);
		switch (requestCode) {
		case 0:
			JSONObject result = JSONObject.parseObject(content);
			// A page-1 reply starts over: the shared list is cleared and the total is read from
			// the reply's "total" field, which must be a number string.
			if (pageNumber == 1) {
				patients.clear();
				totalCount = Integer.parseInt(result.getString("total"));
				Logger.e("total = " + totalCount);
				totalLayout.setVisibility(View.VISIBLE);
				totalText.setText("共有本地患者" + totalCount + "人");
			}
			pageResults = JSONArray.parseArray(result.getJSONArray("list")
					.toJSONString(), UserProfile.class);
			// An empty page shows the tips text only on the first reply. Later empty pages show a
			// "no more" toast instead, and either way paging stops.
			if (pageResults.isEmpty()) {
				if (firstPage) {
					patientList.setPullLoadEnable(false);
					tipsText.setVisibility(View.VISIBLE);
				} else {
					tipsText.setVisibility(View.INVISIBLE);
					showToast("没有更多了");
					patientList.setPullLoadEnable(false);
				}
			} else {
				tipsText.setVisibility(View.INVISIBLE);
				// A short page ends paging: 7 rows disables load-more, while 10 rows keeps it on
				// for the next page.
				if (pageResults.size() < 10) {
					patientList.setPullLoadEnable(false);
				} else {
					patientList.setPullLoadEnable(true);
				}
				patients.addAll(pageResults);
			}
			// The adapter is not notified while the list is empty.
			if (!patients.isEmpty()) {
				patientAdapter.notifyDataSetChanged();
			}
			// Every reply after this one counts as a later page for the empty-page check above.
			firstPage = false;
			patientList.onFinishRefresh();
			patientList.onFinishLoadMore();
			break;
		case 1:
			chatStatus = JSON.parseObject(content, BlockItem.class);
			// Type 1 carries a group id, which is copied to the patient before the chat opens.
			// Type 2 opens the chat directly, and type 0 opens the chat screen marked no_relation.
			// Any other type opens nothing.
			if (chatStatus.getType() == 1) {
				selectedPatient.setGroupid(chatStatus.getGroupid());
				ActivityNavigator.toImChatActivity(activity, selectedPatient);
			} else if (chatStatus.getType() == 2) {
				ActivityNavigator.toImChatActivity(activity, selectedPatient);
			} else if (chatStatus.getType() == 0) {
				Intent intent = new Intent(activity, ImChatActivity.class);
				intent.putExtra("patient_info", selectedPatient);
				intent.putExtra("no_relation", true);
				activity.startActivity(intent);
			}
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {

		// Refresh reloads page 1 after a one-second delay.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadPatients(2);
			}
		}, 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are ignored while a chat-status check is pending, so one tap cannot start two
		// checks.
		if (!loadingFlags[1]) {
			if (app.isClinicConnected()) {
				// Rows are indexed with position minus one, so position 1 is the first patient.
				// Only a patient whose status is "normal" can be chatted with.
				if ("normal".equals(patients.get(position - 1).getStatus())) {
					// A new ConversationItem is built from the row's openid, face, nickname and
					// user type, and kept in selectedPatient for the status reply.
					selectedPatient = new ConversationItem();
					selectedPatient.setOpenid(patients.get(position - 1)
							.getOpenid());
					selectedPatient.setFace(patients.get(position - 1)
							.getFace());
					selectedPatient.setNickname(patients.get(position - 1)
							.getNickname());
					selectedPatient.setUser_type(patients.get(position - 1)
							.getUser_type());
					checkChatStatus(patients.get(position - 1).getOpenid());
				} else {
					ToastUtil.showToastLong(activity.getApplicationContext(),
							"您还未通过好友请求，不能接诊患者");
				}
			} else {
				ToastUtil.showToastLong(activity.getApplicationContext(),
						"您还未开启接诊，不能接诊患者");
			}
		}

	}

	@Override
	public void onLoadMore() {
		// Loading the next page is also delayed by one second.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadPatients(3);
			}
		}, 1000);
	}

}
