/*
 * Lists the user's locally stored collections for one category, chosen by the "type" intent extra
 * (1 to 10), and opens each entry's detail screen. initVariable reads the type and loads matching
 * ItemRecord rows from CollectDao for the current uid. setViews shows either the list or the empty
 * view. onResume repeats the query and setViews, so the list follows changes made while the screen
 * was hidden. Opening an entry needs that category's offline database; without it a hint screen is
 * started with request code 120, and its OK result leads to the download center.
 */
package com.ts.zlzs.ui.personal.collection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapters.content.DiseaseCaseCollectionAdapter;
import com.ts.zlzs.data.ItemRecord;
import com.ts.zlzs.database.CollectDao;
import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 用药安全收藏界面
 * 
 * */
public class MedicationSafetyActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private ListView listView;
	private DiseaseCaseCollectionAdapter adapter;
	private List<ItemRecord> items;
	private TextView emptyView;
	/**
	 * Category from the intent; it is 0 when the extra is absent, and 0 matches no case in the
	 * title or click switches.
	 */
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_collection_layout);
		setViews();
	}
	
	@Override
	public void setTitleViews() {
		titleRightText.setVisibility(View.GONE);
		// Reads type, so it depends on initVariable having set it; any value outside 1 to 10
		// leaves the title unchanged.
		switch (type) {
		case 1:
			titleText.setText("西药");
			break;
		case 2:
			titleText.setText("中成药");
			break;
		case 3:
			titleText.setText("配伍禁忌");
			break;
		case 4:
			titleText.setText("用药指南");
			break;
		case 5:
			titleText.setText("西医诊断方案");
			break;
		case 6:
			titleText.setText("中医诊断方案");
			break;
		case 7:
			titleText.setText("西医临床路径");
			break;
		case 8:
			titleText.setText("中医临床路径");
			break;
		case 9:
			titleText.setText("检验手册");
			break;
		case 10:
			titleText.setText("手术操作规范");
			break;

		default:
			break;
		}
	}

	@Override
	protected void initVariable() {
		items = new ArrayList<ItemRecord>();
		type = getIntent().getIntExtra("type", 0);
		// Rows are filtered by both the logged-in uid and type, so each user and category sees
		// only its own entries.
		items = CollectDao.getInstance(MedicationSafetyActivity.this).getAllDataByType(application.userInfo.uid, type);
	}

	@Override
	protected void setViews() {
		emptyView = (TextView) findViewById(R.id.view_defalut_empty_tv_no_data);
		listView = (ListView) findViewById(R.id.act_collection_lv_data);
		// The adapter and click listener are attached only when rows exist; an empty result shows
		// just the empty view.
		if(items.isEmpty()){
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter = new DiseaseCaseCollectionAdapter(this, items);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);	
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
		// Each category first checks its own offline database. Types 1 and 2 open
		// toMedicineDetails, 3 and 4 toPeiWuDetails, 5, 6, 9 and 10 toWesternDeatils, and 7 and 8
		// toClinicalDetails, which takes the name before the type. Without the database,
		// toCommonHint starts with request code 120 and the type as its last argument.
		switch (type) {
		case 1:
			if(isOfflineDataExist(type)){
				// position indexes items directly with no offset; getItemid must hold a decimal
				// integer, or Integer.parseInt throws NumberFormatException.
				ActivityNavigator.toMedicineDetails(this, Integer.parseInt(items.get(position).getItemid()), type,items.get(position).getItemname());
			}else{
				ActivityNavigator.toCommonHint(this,"对不起，您尚未下载离线数据包，是否立即前往应用下载中心下载？", R.drawable.ic_dialog_exclamation_mark,120,1);
			}
			break;
		case 2:
			if(isOfflineDataExist(type)){
				ActivityNavigator.toMedicineDetails(this, Integer.parseInt(items.get(position).getItemid()), type,items.get(position).getItemname());
			}else{
				ActivityNavigator.toCommonHint(this,"对不起，您尚未下载离线数据包，是否立即前往应用下载中心下载？", R.drawable.ic_dialog_exclamation_mark,120,2);
			}
			break;
		case 3:
			if(isOfflineDataExist(type)){
				ActivityNavigator.toPeiWuDetails(this, Integer.parseInt(items.get(position).getItemid()), type,items.get(position).getItemname());	
			}else{
				ActivityNavigator.toCommonHint(this,"对不起，您尚未下载离线数据包，是否立即前往应用下载中心下载？", R.drawable.ic_dialog_exclamation_mark,120,3);
			}
			break;
		case 4:
			if(isOfflineDataExist(type)){
				ActivityNavigator.toPeiWuDetails(this, Integer.parseInt(items.get(position).getItemid()), type,items.get(position).getItemname());
			}else{
				ActivityNavigator.toCommonHint(this,"对不起，您尚未下载离线数据包，是否立即前往应用下载中心下载？", R.drawable.ic_dialog_exclamation_mark,120,4);
			}
			break;
		case 5:
			if(isOfflineDataExist(type)){
				ActivityNavigator.toWesternDeatils(this, Integer.parseInt(items.get(position).getItemid()), type,items.get(position).getItemname());
			}else{
				ActivityNavigator.toCommonHint(this,"对不起，您尚未下载离线数据包，是否立即前往应用下载中心下载？", R.drawable.ic_dialog_exclamation_mark,120,5);
			}
			break;
		case 6:
			if(isOfflineDataExist(type)){
				ActivityNavigator.toWesternDeatils(this, Integer.parseInt(items.get(position).getItemid()), type,items.get(position).getItemname());
			}else{
				ActivityNavigator.toCommonHint(this,"对不起，您尚未下载离线数据包，是否立即前往应用下载中心下载？", R.drawable.ic_dialog_exclamation_mark,120,6);
			}
			break;
		case 7:
			if(isOfflineDataExist(type)){
				ActivityNavigator.toClinicalDetails(this, Integer.parseInt(items.get(position).getItemid()), items.get(position).getItemname(), type);
			}else{
				ActivityNavigator.toCommonHint(this,"对不起，您尚未下载离线数据包，是否立即前往应用下载中心下载？", R.drawable.ic_dialog_exclamation_mark,120,7);
			}
			break;
		case 8:
			if(isOfflineDataExist(type)){
				ActivityNavigator.toClinicalDetails(this, Integer.parseInt(items.get(position).getItemid()), items.get(position).getItemname(), type);
			}else{
				ActivityNavigator.toCommonHint(this,"对不起，您尚未下载离线数据包，是否立即前往应用下载中心下载？", R.drawable.ic_dialog_exclamation_mark,120,8);
			}
			break;
		case 9:
			if(isOfflineDataExist(type)){
				ActivityNavigator.toWesternDeatils(this, Integer.parseInt(items.get(position).getItemid()), type,items.get(position).getItemname());
			}else{
				ActivityNavigator.toCommonHint(this,"对不起，您尚未下载离线数据包，是否立即前往应用下载中心下载？", R.drawable.ic_dialog_exclamation_mark,120,9);
			}
			break;
		case 10:
			if(isOfflineDataExist(type)){
				ActivityNavigator.toWesternDeatils(this, Integer.parseInt(items.get(position).getItemid()), type,items.get(position).getItemname());
			}else{
				ActivityNavigator.toCommonHint(this,"对不起，您尚未下载离线数据包，是否立即前往应用下载中心下载？", R.drawable.ic_dialog_exclamation_mark,120,10);
			}
			break;

		default:
			break;
		}
	}
	
	private boolean isOfflineDataExist(int type){
		// Uses the same type that selected the list rows, so the check matches the tapped entry's
		// category.
		return StorageUtils.checkDBExist(type);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result acts; any other result code does nothing.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 120:
				// The download center gets the result's type extra, or -1 when no Intent came back
				// or the extra is missing.
				ActivityNavigator.toDownLoadCenter(this,data!=null?data.getIntExtra("type", -1):-1);
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreate, so the rows always
		// reflect the current stored collections.
		items = CollectDao.getInstance(MedicationSafetyActivity.this).getAllDataByType(application.userInfo.uid, type);
		setViews();
	}
}
