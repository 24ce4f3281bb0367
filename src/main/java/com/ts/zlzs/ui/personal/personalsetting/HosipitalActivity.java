/*
 * Lists hospitals for the province and city passed as the "Pid" and "Id" extras and returns the
 * chosen name to the caller. getData posts both ids, and showDataView fills the list and an
 * autocomplete of hospital names from the reply. Tapping a row submits "id/name" as the hospital
 * field; the add button submits the typed name as "0/name". When a save reply arrives, the
 * activity sets RESULT_OK with the name in the "hospital" extra and finishes.
 */
package com.ts.zlzs.ui.personal.personalsetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.TextUtil;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.hospital.adapter.HospitalAdapter;
import com.ts.zlzs.bean.host.HostInfo;

import java.util.List;

public class HosipitalActivity extends BaseActivity {
	private int cityId;
	private HospitalAdapter hospitalAdapter;
	private AutoCompleteTextView hospitalInput;
	private ListView hospitalList;
	/**
	 * Parsed hospitals; a row position in hospitalList indexes straight into this list.
	 */
	private List<HostInfo> hospitals;
	private int provinceId;
	private TextView addButton;
	private String selectedHospital = "";
	private String selectedPath;
	private Intent resultIntent ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_hospitalselected_layout);
		Intent intent = getIntent();
		// The zero defaults serve as fallbacks when an extra is absent; both ids are read before
		// getData posts them.
		cityId = intent.getIntExtra("Id", cityId);
		provinceId = intent.getIntExtra("Pid", provinceId);
		getData();
		setViews();
	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void setTitleViews() {
		titleRightIcon.setVisibility(View.GONE);
		titleText.setText("选择医院");
	}

	@Override
	protected void setViews() {
		addButton = (TextView) findViewById(R.id.act_hospital_tv_add);
		hospitalInput = (AutoCompleteTextView) findViewById(R.id.act_hospital_autoCompleteTextView);
		hospitalList = (ListView) findViewById(R.id.act_hospitalselector_ls_hospital);
		addButton.setOnClickListener(this);
		hospitalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedHospital = hospitals.get(position).getHosname();

				// A listed hospital is sent as its id and name joined by a slash, e.g. id 12 and
				// name X give "12/X".
				selectedPath = hospitals.get(position).getId()+"/"+selectedHospital;

				submitHospital(selectedPath);
			}
		});
	}

	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		switch (id) {
		case R.id.act_hospital_tv_add:
			// Empty input only toasts; otherwise the typed text is sent with 0 in place of an id.
			if (TextUtil.isEmpty(hospitalInput)) {
				showShortToast("请输入医院");
				return;
			} else {
				submitCustomHospital("0/"+hospitalInput.getText().toString());
			}
			break;

		default:
			break;
		}
	}


	public void getData() {
		if (!requestFlags[0]) {
			showLoading();
			HttpParams params = new HttpParams();
			params.put("prov", ""+provinceId);
			params.put("city", ""+cityId);
			HttpClient.post("https://app.medical.example/zlzs/v9/center/hospitals", params,
					0, this);// 请求

		}
	}
	/**
	 * 提交自定义医院
	 */
	private void submitCustomHospital(String str) {
		// Code 2 marks a typed hospital, so showDataView returns the input text rather than
		// selectedHospital.
		if (!requestFlags[2]) {
			showLoading();
			HttpParams params = new HttpParams();
			params.put("field", "hospital");
			params.put("value", str);
			HttpClient.post("https://app.medical.example/zlzs/v9/center/modify", params,
					2, this);// 请求
		}

	}

	/**
	 * 提交医院
	 */
	private void submitHospital(String str) {
		if (!requestFlags[1]) {
			showLoading();
			HttpParams params = new HttpParams();
			params.put("field", "hospital");
			params.put("value", str);
			HttpClient.post("https://app.medical.example/zlzs/v9/center/modify", params,
					1, this);// 请求
		}

	}

	@Override
	protected void showDataView(int requestType, String result) {
		super.showDataView(requestType, result);
		switch (requestType) {
		case 0:
			// The reply is a JSON array of HostInfo; names are copied in the same order into a
			// plain array for the autocomplete's view_disease_down rows.
			hospitals = JSONArray.parseArray(result,HostInfo.class);
			hospitalAdapter = new HospitalAdapter(this,
					hospitals);
			hospitalList.setAdapter(hospitalAdapter);
			hospitalAdapter.notifyDataSetChanged();
			String[] hostnames = new String[hospitals.size()] ;
			for(int i = 0 ; i < hospitals.size() ; i++){
				hostnames[i] = hospitals.get(i).getHosname();
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.view_disease_down,hostnames) ;
			hospitalInput.setAdapter(adapter);
			break;
		case 1:
			resultIntent = new Intent() ;
			// The caller receives only the name, not the id that was saved with it.
			resultIntent.putExtra("hospital", selectedHospital) ;
			setResult(RESULT_OK, resultIntent);
			finish();
			break;

		case 2:
			resultIntent = new Intent() ;
			resultIntent.putExtra("hospital", hospitalInput.getText().toString()) ;
			setResult(RESULT_OK, resultIntent);
			finish();
			break;
		default:
			break;
		}
	}

}
