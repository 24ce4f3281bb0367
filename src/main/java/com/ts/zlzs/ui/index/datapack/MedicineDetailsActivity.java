/*
 * Shows one drug's detail page for the Western (type 1) or Chinese (type 2) medicine module, and
 * lets a logged-in user add or remove it as a favourite. initVariable reads mid, type and title
 * from the intent and, when the user is logged in, reads the local favourite state. onCreate
 * builds the views and starts DetailLoadTask, which queries the matching database off the main
 * thread and hands a non-null result to showDrugInfo. showDrugInfo fills the header and appends
 * one MedicineDetail per non-blank section for the adapter. Favourite changes are sent to the
 * server with action ids 0 (add) and 1 (remove), and both the success and failure callbacks update
 * CollectDao and the title icon.
 */
package com.ts.zlzs.ui.index.datapack;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Response;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.TimeUtil;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.details.MedicineDetailAdapter;
import com.ts.zlzs.data.SyncItem;
import com.ts.zlzs.database.CollectDao;
import com.ts.zlzs.drug.DrugDetail;
import com.ts.zlzs.drug.MedicineDetail;
import com.ts.zlzs.ui.index.datapack.database.MedicineDatabase;
import com.ts.zlzs.ui.index.datapack.database.MedicineDatabase2;

import java.util.ArrayList;

/**
 * 西药详情页面和中药详情页面
 * 
 *
 */
public class MedicineDetailsActivity extends BaseActivity{
	/** 详情内容列表*/
	private ListView listView;
	/**
	 * Created in initVariable around details; showDrugInfo appends to details and then calls
	 * setDatas.
	 */
	private MedicineDetailAdapter adapter;
	/**
	 * Null until DetailLoadTask returns a result; the debug, buy and company buttons check for
	 * null before reading it.
	 */
	private DrugDetail drug;
	/** 头部显示内容的控件 truename:通用名，english:英文名 itemname:商品名 company:生产公司*/
	private TextView headTrueName,headEnglish,headItemName,headCompany;
	/** 头部中与上面各项一起显示或隐藏的控件 truename:通用名，english:英文名 itemname:商品名 company:生产公司*/
	private TextView bottomTrueName,bottomEnglish,bottomItemName,bottomCompany;
	
	/** 药品ID*/
	private int mid;
	/** 某一项所在模块的类型  1：西药  2：中药 */
	private int type;
	/** 每一项的名字 */
	private String title;
	/** 存要展示的内容的MedicineDetail的集合 */
	private ArrayList<MedicineDetail> details = new ArrayList<MedicineDetail>();
	
	/** 收藏相关的参数*/
	private CollectDao collectDao;
	/**
	 * Mirrors the title icon, where true draws the collected icon. It also decides whether a tap
	 * on the icon adds or removes the favourite.
	 */
	private boolean collected;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_medicine_details_layout);
		
		setViews();
		
		// 执行异步任务，从数据库加载数据到页面
		new DetailLoadTask().execute("");
	}

	/**
	 * 获得由上一个页面传递过来的参数
	 * 初始化操作
	 */
	@Override
	protected void initVariable() {
		adapter = new MedicineDetailAdapter(details, this);
		
		// Defaults to -1 when the extra is absent, so the database lookup then receives the string
		// "-1".
		mid = getIntent().getIntExtra("mid", -1);
		type = getIntent().getIntExtra("type", -1);
		title = getIntent().getStringExtra("title");
		
		// 获取CollectDao的实例，准备做收藏操作
		collectDao = CollectDao.getInstance(getApplicationContext());
		// When not logged in, collected is false, and taps on the title icon do nothing (see
		// handleTitleClick).
		if (application.isLoggedIn) {
			// 如果已经登录了，去数据库查询当前用户是否收藏了本详情页面
			collected = collectDao.isCollect(String.valueOf(mid), application.userInfo.uid, type);
		}
		else{
			collected = false;
		}
	}

	/**
	 * 设置标题栏的相关控件
	 */
	@Override
	protected void setTitleViews() {
		titleText.setText(title);
		// 收藏状态
		if (collected) {
			titleRightIcon.setImageResource(R.drawable.ic_title_collected);
		} else {
			titleRightIcon.setImageResource(R.drawable.ic_title_un_collect);
		}
	}

	/**
	 * 准备控件
	 */
	@Override
	protected void setViews() {
		listView = (ListView)findViewById(R.id.act_medicine_details_lv);
		View footerView = new View(this);
		// 添加一个头部显示内容
		View headView = getLayoutInflater().inflate(R.layout.view_medicine_details_head_layout, null);

		headTrueName = (TextView)headView.findViewById(R.id.act_medicate_detail_top_tv_truename);
		headEnglish = (TextView)headView.findViewById(R.id.act_medicate_detail_top_tv_english);
		headItemName = (TextView)headView.findViewById(R.id.act_medicate_detail_top_tv_itemname);
		headCompany = (TextView)headView.findViewById(R.id.act_medicate_detail_top_tv_company);
		
		// Each bottom view is hidden together with its head counterpart when that field is blank.
		bottomTrueName = (TextView)headView.findViewById(R.id.medicate_detail_top_tv_truename);
		bottomEnglish = (TextView)headView.findViewById(R.id.medicate_detail_top_tv_english);
		
		bottomItemName = (TextView)headView.findViewById(R.id.medicate_detail_top_tv_itemname);
		bottomCompany = (TextView)headView.findViewById(R.id.medicate_detail_top_tv_company);
		
		// The header is added before setAdapter, which is the order older ListView versions
		// require for headers.
		listView.addHeaderView(headView);
		
		listView.setAdapter(adapter);
		
		// 底部几个按钮的监听
		findViewById(R.id.act_medicate_detail_foot_layout_instruction).setOnClickListener(this);
		findViewById(R.id.act_medicate_detail_foot_layout_debug).setOnClickListener(this);
		findViewById(R.id.act_medicate_detail_foot_layout_buy).setOnClickListener(this);
		findViewById(R.id.act_medicate_detail_foot_layout_interact).setOnClickListener(this);
		findViewById(R.id.act_medicate_detail_foot_layout_company).setOnClickListener(this);
	}
	
	/** 
	 * 添加收藏
	 */
	private void addCollect(){
		// Index 0 matches the action id 0 passed to HttpClient.post; while requestFlags[0] is
		// true, the tap is ignored.
		if (requestFlags[0]) {
			return;
		}
		showLoading();
		HttpParams params = new HttpParams();
		params.put("type", String.valueOf(type));
		params.put("itemid", String.valueOf(mid));
		params.put("itemname", title);
		
		// Action id 0 tells showDataView and showNetworkToast which request has returned.
		HttpClient.post("https://app.example/api/v9/application/collect_add", params, 0, this);
	}
	
	/** 
	 * 取消收藏
	 */
	private void removeCollect(){
		// Same guard as addCollect, but using index 1 for the remove request.
		if (requestFlags[1]) {
			return;
		}
		showLoading();
		HttpParams params = new HttpParams();
		params.put("type", String.valueOf(type));
		params.put("itemid", String.valueOf(mid));
		
		HttpClient.post("https://app.example/api/v9/application/collect_del", params, 1, this);
	}
	
	/**
	 * 网络请求成功的处理
	 */
	@Override
	protected void showDataView(int actionId, String result) {
		super.showDataView(actionId, result);
		switch (actionId) {
		// The add succeeded on the server, so the local row is written with synchronous 1 and
		// effective 1 under the current user's uid.
		case 0:
			// 添加收藏
			showShortToast("收藏成功");

			// 收藏成功之后把数据插到本地数据库
			SyncItem syncItem = new SyncItem();
			syncItem.setItemid(String.valueOf(mid));
			syncItem.setItemname(title);
			// 获取当前时间
			syncItem.setDateline(TimeUtil.getCurrentTime(null));
			syncItem.setType(type);
			// 同步状态修改为成功
			syncItem.setSynchronous(1);
			syncItem.setEffective(1);
			collectDao.addOneCollect(syncItem, application.userInfo.uid);
			
			titleRightIcon.setImageResource(R.drawable.ic_title_collected);
			collected = true;
			break;

		case 1:
			// 取消收藏
			collectDao.deleteOnCollect(String.valueOf(mid), application.userInfo.uid);
			showShortToast("取消收藏成功");
			
			titleRightIcon.setImageResource(R.drawable.ic_title_un_collect);
			collected = false;
			break;

		default:
			break;
		}
	}
	
	/**
	 * 网络请求失败的处理
	 */
	@Override
	protected void showNetworkToast(Response error, int actionId) {
	  super.showNetworkToast(error, actionId);
	  switch (actionId) {
		// A failed add is still shown to the user as a success. The row is saved locally with
		// synchronous 2 instead of 1, which separates rows recorded after a failed request from
		// server-confirmed ones.
		case 0:
			//  添加收藏

			// 当请求失败时，把当前收藏的项目存到本地数据库
			SyncItem syncItem = new SyncItem();
			syncItem.setItemid(String.valueOf(mid));
			syncItem.setItemname(title);
			// 获取当前时间
			syncItem.setDateline(TimeUtil.getCurrentTime(null));
			syncItem.setType(type);
			// 同步状态修改为失败
			syncItem.setSynchronous(2);
			syncItem.setEffective(1);
			collectDao.addOneCollect(syncItem,application.userInfo.uid);
			
			showShortToast("收藏成功");
			
			titleRightIcon.setImageResource(R.drawable.ic_title_collected);
			collected = true;
			break;
			
		// A failed remove calls updateCollect instead of deleting the row, and the page still
		// shows the item as not collected.
		case 1: 
			// 取消收藏
			collectDao.updateCollect(String.valueOf(mid),application.userInfo.uid,type);
			
			showShortToast("取消收藏成功");
			
			titleRightIcon.setImageResource(R.drawable.ic_title_un_collect);
			collected = false;
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 控件被点击的监听
	 */
	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		Intent i;
		switch (id) {
		case R.id.title_iv_right:
			// 收藏/取消收藏按钮被点击
			if (application.isLoggedIn) {
				// 已经登陆
				if (collected) {
					// 已经收藏，取消收藏
					removeCollect();
				}
				else{
					// 没有收藏，添加收藏操作
					addCollect();
				}
			}
			break;
			
		case R.id.act_medicate_detail_foot_layout_instruction:
			// 说明书按钮被点击
			i = new Intent(this, MedicateDetailInstructionsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("drugbean", drug);
			i.putExtras(bundle);
			startActivity(i);
			
			break;
			
		case R.id.act_medicate_detail_foot_layout_debug:
			// 检测按钮
			if (drug == null) { showShortToast("暂无相关数据"); break; }
			i = new Intent(this, MedicateDebugOrBuyActivity.class);
			// The debug and buy buttons open the same activity and are told apart by type 2 and
			// type 3.
			i.putExtra("type", 2);
			i.putExtra("mid", drug.mid);
			i.putExtra("itemname", drug.itemname);
			i.putExtra("company", drug.company);
			startActivity(i);
			
			break;
			
		case R.id.act_medicate_detail_foot_layout_buy:
			// 购买按钮
			if (drug == null) { showShortToast("暂无相关数据"); break; }
			i = new Intent(this, MedicateDebugOrBuyActivity.class);
			i.putExtra("type", 3);
			i.putExtra("mid", drug.mid);
			i.putExtra("itemname", drug.itemname);
			i.putExtra("company", drug.company);
			startActivity(i);
			
			break;
			
		case R.id.act_medicate_detail_foot_layout_interact:
			// 相互作用按钮
			i = new Intent(this, ComponentInteractActivity.class);
			i.putExtra("title", title);
			i.putExtra("id", mid);
			startActivity(i);
			
			break;
			
		case R.id.act_medicate_detail_foot_layout_company:
			// 公司按钮
			if (drug == null) { showShortToast("暂无相关数据"); break; }
			// The company page opens only when company_id is non-empty, and the module type is
			// passed along; otherwise a no-company message is shown.
			if (!TextUtils.isEmpty(drug.company_id)) {
				i = new Intent(this, MedicateCompanyDetailActivity.class);
				i.putExtra("company_name",drug.company);
				i.putExtra("company_id", drug.company_id);
				i.putExtra("type", type);
				startActivity(i);
			} else {
				showShortToastRes(R.string.drug_no_company_info);
			}
			
			break;
		}
	}

	/**
	 * 把DrugDetail的具体属性
	 * 包装成MedicineDetail的对象 添加到数据集合中
	 * 
	 * @param drugDetail   drugDetail
	 */
	private void showDrugInfo(DrugDetail drugDetail) {
		drug = drugDetail;
		Resources resources = this.getResources();
		if (drugDetail == null) {
			showShortToast("暂无相关数据");
		} else {
			// A field counts as blank when it is null or only whitespace. A blank field hides both
			// its head and bottom views, while a non-blank one only sets text on the head view.
			if (drugDetail.truename == null || TextUtils.isEmpty(drugDetail.truename.trim())) {
				headTrueName.setVisibility(View.GONE);
				bottomTrueName.setVisibility(View.GONE);
			} else {
				headTrueName.setText(drugDetail.truename);
			}
			if (drugDetail.english == null || TextUtils.isEmpty(drugDetail.english.trim())) {
				headEnglish.setVisibility(View.GONE);
				bottomEnglish.setVisibility(View.GONE);
			} else {
				headEnglish.setText(drugDetail.english);
			}
			if (drugDetail.itemname == null || TextUtils.isEmpty(drugDetail.itemname.trim())) {
				headItemName.setVisibility(View.GONE);
				bottomItemName.setVisibility(View.GONE);
			} else {
				headItemName.setText(drugDetail.itemname);
			}
			if (drugDetail.company == null || TextUtils.isEmpty(drugDetail.company)) {
				headCompany.setVisibility(View.GONE);
				bottomCompany.setVisibility(View.GONE);
			} else {
				headCompany.setText(drugDetail.company);
			}
			// Sections are appended in a fixed order, each only when non-blank. The first
			// MedicineDetail argument runs from 1 to 9, and overdose, toxicology and
			// pharmacokinetics all use 9. For example, a drug with only composition and usage
			// yields two entries numbered 1 and 3.
			if (drugDetail.composition != null && !TextUtils.isEmpty(drugDetail.composition.trim())) {
				details.add(new MedicineDetail(1, resources.getString(R.string.drug_detail_composition), drugDetail.composition));
			}
			if (drugDetail.attending != null && !TextUtils.isEmpty(drugDetail.attending.trim())) {
				details.add(new MedicineDetail(2, resources.getString(R.string.drug_detail_attending), drugDetail.attending));
			}
			if (drugDetail.usage != null && !TextUtils.isEmpty(drugDetail.usage.trim())) {
				details.add(new MedicineDetail(3, resources.getString(R.string.drug_detail_usage), drugDetail.usage));
			}
			if (drugDetail.notes != null && !TextUtils.isEmpty(drugDetail.notes.trim())) {
				details.add(new MedicineDetail(4, resources.getString(R.string.drug_detail_notes), drugDetail.notes));
			}
			if (drugDetail.effect != null && !TextUtils.isEmpty(drugDetail.effect.trim())) {
				details.add(new MedicineDetail(5, resources.getString(R.string.drug_detail_effect), drugDetail.effect));
			}
			if (drugDetail.taboo != null && !TextUtils.isEmpty(drugDetail.taboo.trim())) {
				details.add(new MedicineDetail(6, resources.getString(R.string.drug_detail_taboo), drugDetail.taboo));
			}
			if (drugDetail.interactions != null && !TextUtils.isEmpty(drugDetail.interactions.trim())) {
				details.add(new MedicineDetail(7, resources.getString(R.string.drug_detail_interactions), drugDetail.interactions));
			}
			if (drugDetail.usage_women != null && !TextUtils.isEmpty(drugDetail.usage_women.trim())) {
				details.add(new MedicineDetail(8, resources.getString(R.string.drug_detail_usage_women), drugDetail.usage_women));
			}
			if (drugDetail.overdose != null && !TextUtils.isEmpty(drugDetail.overdose.trim())) {
				details.add(new MedicineDetail(9, resources.getString(R.string.drug_detail_overdose), drugDetail.overdose));
			}
			if (drugDetail.toxicology != null && !TextUtils.isEmpty(drugDetail.toxicology.trim())) {
				details.add(new MedicineDetail(9, resources.getString(R.string.drug_detail_toxicology), drugDetail.toxicology));
			}
			if (drugDetail.pharmacokinetics != null && !TextUtils.isEmpty(drugDetail.pharmacokinetics.trim())) {
				details.add(new MedicineDetail(9, resources.getString(R.string.drug_detail_pharmacokinetics), drugDetail.pharmacokinetics));
			}
			// details is appended to rather than rebuilt, and the adapter is then handed the whole
			// list.
			adapter.setDatas(details);
		}
	}
	
	/**
	 * 异步查询中药或西药详情相关信息
	 *
	 */
	class DetailLoadTask extends AsyncTask<Object, Integer, Object>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}
		
		/**
		 * 异步任务的执行体
		 */
		@Override
		protected Object doInBackground(Object... params) {
			// Runs on a background thread; the query depends only on type and mid, not on params.
			return loadDrugInfo(params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			showResult((DrugDetail)result);
		}
		
		/**
		 * 根据类型查询药品详情信息
		 * @return DrugDetail
		 */
		protected DrugDetail loadDrugInfo(Object... params) {
			DrugDetail dd = null;
			// Only types 1 and 2 query a database. Any other type returns null, which showResult
			// treats as no data, leaving the page without detail entries.
			switch (type) {
			case 1:
				dd = MedicineDatabase2.getInstance().getDrugInfo(mid + "");
				break;
			case 2:
				dd = MedicineDatabase.getInstance().getDrugInfo(mid + "");
				break;

			default:
				break;
			}
			return dd;

		}
		
		/**
		 * 查询完成，展示药品详情
		 */
		protected void showResult(DrugDetail result) {
			// Called from onPostExecute on the main thread, so showDrugInfo may touch views.
			// Loading is dismissed whether or not a result came back.
			super.onPostExecute(result);
			
			dismissLoading();
			if (result != null) {
				showDrugInfo(result);
			}
		}
		
	}
	
}
