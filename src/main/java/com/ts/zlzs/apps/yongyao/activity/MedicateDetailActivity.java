/*
 * Shows one drug's detail page and lets the user add it to or remove it from their favorites. The
 * launching intent supplies the drug id, title, type and table name, and initVariable reads
 * whether the drug is already a favorite. onCreate binds the views and starts LoadDrugTask, which
 * fetches the detail in the background and hands it to showDrugInfo. showDrugInfo fills the
 * header, builds the section list and keeps the detail in drugBean. The footer buttons and the
 * favorite button then read drugBean to open the related screens or update the favorites store.
 */
package com.ts.zlzs.apps.yongyao.activity;

import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.ZlzsApplication;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.account.activity.UserLoginActivity;
import com.ts.zlzs.apps.yingyong.db.FavoriteManager;
import com.ts.zlzs.adapter.details.MedicineDetailAdapter;
import com.ts.zlzs.apps.yongyao.dao.ChineseDrugDao;
import com.ts.zlzs.apps.yongyao.dao.DrugRemoteApi;
import com.ts.zlzs.drug.MedicineDetail;
import com.ts.zlzs.drug.DrugDetail;
import com.ts.zlzs.ui.index.datapack.ComponentInteractActivity;
import com.ts.zlzs.ui.index.datapack.MedicateCompanyDetailActivity;
import com.ts.zlzs.ui.index.datapack.MedicateDebugOrBuyActivity;
import com.ts.zlzs.apps.yongyao.bean.FavoriteDrugBean;
import com.ixvivel.libs.util.AnimationHelper;

import java.util.ArrayList;

/**
 * 药品详细信息界面
 * 
 * @param type   药品类型 1时 为西药 
 * @param table_name  只有当type为1时的时候有用
 * @param medicine_id  药品id
 */
public class MedicateDetailActivity extends BaseZlzsLoadingActivity {
	
	/**
	 * These four values come from the launching intent; type 1 loads through DrugRemoteApi with
	 * tableName and type 2 through ChineseDrugDao.
	 */
	private String medicineId;
	private String medicineTitle;
	private int type;
	private String tableName;
	
	/**
	 * Kept in step with the favorites store for the current user; it picks the title icon and
	 * decides the result set in goBack.
	 */
	private boolean isFavorite; // 是否收藏
	private FavoriteManager favoriteDao;
	/**
	 * When a logged-in user has no uid this holds "" rather than null, so the favorites lookups
	 * always get a non-null user key.
	 */
	private String uid;
	
	private ListView listView;
	/**
	 * Each value view has an "Alt" partner in the same header; the two are hidden together when
	 * the value is blank.
	 */
	private LinearLayout headerView;
	private TextView truenameView;
	private TextView englishView;
	private TextView truenameAltView;
	private TextView englishAltView;
	private TextView itemnameView;
	private TextView itemnameAltView;
	private TextView companyView;
	private TextView companyAltView;
	private MedicineDetailAdapter detailAdapter;
	private LinearLayout bottomLayout;
	
	private TextView noDataView;
	
	/**
	 * Set only by showDrugInfo; the click handlers read it, so they depend on a load having
	 * finished.
	 */
	private DrugDetail drugBean;
	
	/**
	 * 药品详情请求task
	 */
	class LoadDrugTask extends AsyncTask<Object, Void, DrugDetail> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		@Override
		protected DrugDetail doInBackground(Object... params) {
			return loadDrug(params);
		}
		
		/**
		 * The params are ignored; the source is chosen by type, and any type other than 1 or 2
		 * returns null.
		 */
		protected DrugDetail loadDrug(Object... params) {
			DrugDetail drugBean = null;
			switch(type) {
			case 1:
				DrugRemoteApi drugRemoteApi = DrugRemoteApi.getInstance("");
				drugBean = drugRemoteApi.getDrugInfo(medicineId, tableName);
				break;
			case 2:
				ChineseDrugDao chineseDrugDao = ChineseDrugDao.getInstance("");
				drugBean = chineseDrugDao.getDrugInfo(medicineId);
				break;
			}
			return drugBean;
		}

		@Override
		protected void onPostExecute(DrugDetail result) {
			onDrugLoaded(result);
		}
		
		/**
		 * A null result only dismisses the indicator, so the page stays empty and the favorite
		 * button stays hidden.
		 */
		protected void onDrugLoaded(DrugDetail result) {
			super.onPostExecute(result);
			dismissLoading();
			if (result != null) {
				showDrugInfo(result);
			}
		}
	}
	
	@Override
	public void initVariable() {
		Intent intent = getIntent();
		// A missing "type" extra gives 0, which neither loading branch handles.
		type = intent.getIntExtra("type", 0);
		medicineId = intent.getStringExtra("medicine_id");
		medicineTitle = intent.getStringExtra("title");
		tableName = intent.getStringExtra("table_name");
		
		favoriteDao = FavoriteManager.getInstance(getApplicationContext());
		// The favorite state is only looked up for a logged-in user; otherwise the drug is treated
		// as not a favorite.
		if (ZlzsApplication.instance.isLoggedIn) {
			uid = ZlzsApplication.instance.userInfo.uid;
			if (TextUtils.isEmpty(uid)) {
				uid = "";
			}
			isFavorite = favoriteDao.isFavorite(medicineId, type, uid);
		} else {
			isFavorite = false;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_medicate_detail_layout);
		
		setViews();
		
		// The task starts after setViews because showDrugInfo writes into the views bound there.
		new LoadDrugTask().execute("");
	}

	@Override
	public void setTitleViews() {
		super.setTitleViews();
		if (!TextUtils.isEmpty(medicineTitle)) {
			titleText.setText(medicineTitle);
		}
		// The favorite button stays hidden until showDrugInfo makes it visible, so a tap on it
		// always finds drugBean set.
		titleRightText.setVisibility(View.GONE);
		if (isFavorite) {
			Drawable drawable = getResources().getDrawable(R.drawable.bg_btn_collect_cancel_normal_new);
			// setCompoundDrawables draws with the drawable's own bounds, so without this 42x42 box
			// the icon would have no size.
			drawable.setBounds(0, 0, 42, 42);
			titleRightText.setCompoundDrawables(null, null, drawable, null);
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.bg_btn_collect_normal_new);
			drawable.setBounds(0, 0, 42, 42);
			titleRightText.setCompoundDrawables(null, null, drawable, null);
		}
		
	}

	@Override
	public void setViews() {
		listView = (ListView) findViewById(R.id.activity_medicate_detail_layout_lv);
		
		// The stored text size is applied only to the four value views, not to their Alt partners.
		float textSize = StorageUtils.getTextSize(this);
		
		// The header is inflated with no parent so that it can be handed to the ListView as a
		// header view.
		headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_medicate_detail_top, null, false);
		truenameView = (TextView) headerView.findViewById(R.id.activity_medicate_detail_top_tv_truename);
		truenameAltView = (TextView) headerView.findViewById(R.id.medicate_detail_top_tv_truename);
		englishView = (TextView) headerView.findViewById(R.id.activity_medicate_detail_top_tv_english);
		englishAltView = (TextView) headerView.findViewById(R.id.medicate_detail_top_tv_english);
		itemnameView = (TextView) headerView.findViewById(R.id.activity_medicate_detail_top_tv_itemname);
		itemnameAltView = (TextView) headerView.findViewById(R.id.medicate_detail_top_tv_itemname);
		companyView = (TextView) headerView.findViewById(R.id.activity_medicate_detail_top_tv_company);
		companyAltView = (TextView) headerView.findViewById(R.id.medicate_detail_top_tv_company);
		
		
		bottomLayout = (LinearLayout) findViewById(R.id.activity_medicate_detail_laout_bottom);
		
		
		noDataView = (TextView) findViewById(R.id.activity_mediciate_detail_tv_no_data);
		
		truenameView.setTextSize(textSize);
		englishView.setTextSize(textSize);
		itemnameView.setTextSize(textSize);
		companyView.setTextSize(textSize);
		
		// The header is added here, before showDrugInfo sets any adapter on the list.
		listView.addHeaderView(headerView);
		
		// 添加公司信息点击
		findViewById(R.id.activity_medicate_detail_foot_layout_company).setOnClickListener(this);
		// 添加用药辩症点击
		findViewById(R.id.activity_medicate_detail_foot_layout_debug).setOnClickListener(this);
		// 添加查药品说明书点击
		findViewById(R.id.activity_medicate_detail_foot_layout_instruction).setOnClickListener(this);
		// 添加购买渠道点击
		findViewById(R.id.activity_medicate_detail_foot_layout_buy).setOnClickListener(this);
		// 添加相互作用点击
		findViewById(R.id.activity_medicate_detail_foot_layout_interact).setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_iv_left:
			goBack();
			break;
		// Toggles the favorite for a logged-in user; a user who is not logged in is sent to the
		// login screen instead.
		case R.id.title_tv_right:
			if (ZlzsApplication.instance.isLoggedIn) {
				uid = ZlzsApplication.instance.userInfo.uid;
				if (TextUtils.isEmpty(uid)) {
					uid = "";
				}
				// The state is read again from the store so that the toggle acts on the current
				// stored state, not on the value cached when the page opened.
				isFavorite = favoriteDao.isFavorite(medicineId, type, uid);
				if (isFavorite) {
					// Removal is keyed by drug id and type only; the icon, flag and toast change
					// only if the store reports success.
					if (favoriteDao.removeFavorite(medicineId, String.valueOf(type))) {
						// 取消收藏成功
						Drawable drawable = getResources().getDrawable(R.drawable.bg_btn_collect_normal_new);
						drawable.setBounds(0, 0, 42, 42);
						titleRightText.setCompoundDrawables(null, null, drawable, null);
						isFavorite = !isFavorite;
						showShortToastRes(R.string.title_favorite_cancle);
					}
				} else {
					// The favorite record is built from the loaded detail plus the title passed in
					// by the caller.
					FavoriteDrugBean favoriteBean = new FavoriteDrugBean();
					favoriteBean.id = drugBean.mid;
					favoriteBean.title = medicineTitle;
					favoriteBean.attending = drugBean.attending;
					favoriteBean.company = drugBean.company;
					if (favoriteDao.addFavorite(favoriteBean, type, uid)) {
						// 收藏成功
						Drawable drawable = getResources().getDrawable(R.drawable.bg_btn_collect_cancel_normal_new);
						drawable.setBounds(0, 0, 42, 42);
						titleRightText.setCompoundDrawables(null, null, drawable, null);
						isFavorite = !isFavorite;
						showShortToastRes(R.string.title_favorite_suceess);
					}
				}
			} else {
				Intent intent = new Intent(this, UserLoginActivity.class);
				startActivity(intent);
				AnimationHelper.pushLeftInAndOut(this);
			}
			break;
		case R.id.activity_medicate_detail_foot_layout_company:
			// With no company id there is no company page to open, so only a toast is shown.
			if (TextUtils.isEmpty(drugBean.company_id)) {
				showShortToastRes(R.string.drug_no_company_info);
			} else {
				Intent companyIntent = new Intent(this, MedicateCompanyDetailActivity.class);
				companyIntent.putExtra("company_name", drugBean.company);
				companyIntent.putExtra("company_id", drugBean.company_id);
				companyIntent.putExtra("table_name", tableName);
				companyIntent.putExtra("type", type);
				startActivity(companyIntent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.activity_medicate_detail_foot_layout_instruction:
			// 药品说明书
			Intent mannualIntent = new Intent(this, MedicateDrugDetailActivity.class);
			// The whole detail object travels in the extra, and MedicateDrugDetailActivity reads
			// it back with getSerializableExtra.
			mannualIntent.putExtra("drugbean", drugBean);
			startActivity(mannualIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.activity_medicate_detail_foot_layout_debug:
			// 用药辩症
			Intent debugIntent = new Intent(this, MedicateDebugOrBuyActivity.class);
			// The same activity serves both this button and the buy button; the type extra (2
			// here, 3 there) tells it which list to show.
			debugIntent.putExtra("type", 2);
			debugIntent.putExtra("mid", drugBean.mid);
			debugIntent.putExtra("itemname", drugBean.itemname);
			debugIntent.putExtra("company", drugBean.company);
			startActivity(debugIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.activity_medicate_detail_foot_layout_buy:
			// 购买渠道
			Intent channelIntent = new Intent(this, MedicateDebugOrBuyActivity.class);
			channelIntent.putExtra("type", 3);
			channelIntent.putExtra("mid", drugBean.mid);
			channelIntent.putExtra("itemname", drugBean.itemname);
			channelIntent.putExtra("company", drugBean.company);
			startActivity(channelIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.activity_medicate_detail_foot_layout_interact:
			// 相互作用
			if (!TextUtils.isEmpty(drugBean.component)) {
				Intent interactBaseIntent = new Intent(this, ComponentInteractActivity.class);
				interactBaseIntent.putExtra("component", drugBean.component);
				startActivity(interactBaseIntent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				// 无相互作用
				showShortToast("暂无此药品的相互作用");
			}
			break;
		}
	}
	
	// 设置数据
	@SuppressWarnings("deprecation")
	private void showDrugInfo(DrugDetail drugBean) {
		// Also called for a drug with no data: the favorite button is still shown, and noDataView
		// takes the place of the detail.
		Resources res = getResources();
		titleRightText.setVisibility(View.VISIBLE);
		this.drugBean = drugBean;
		if (drugBean == null) {
			noDataView.setVisibility(View.VISIBLE);
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
			
			// The name, English and item-name fields are hidden when null or only whitespace. The
			// company check below does not trim, so a whitespace-only company is still shown.
			if (drugBean.truename != null && !TextUtils.isEmpty(drugBean.truename.trim())) {
				truenameView.setText(drugBean.truename);
			} else {
				truenameView.setVisibility(View.GONE);
				truenameAltView.setVisibility(View.GONE);
			}
			
			if (drugBean.english != null && !TextUtils.isEmpty(drugBean.english.trim())) {
				englishView.setText(drugBean.english);
			} else {
				englishView.setVisibility(View.GONE);
				englishAltView.setVisibility(View.GONE);
			}
			
			if (drugBean.itemname != null && !TextUtils.isEmpty(drugBean.itemname.trim())) {
				itemnameView.setText(drugBean.itemname);
			} else {
				itemnameView.setVisibility(View.GONE);
				itemnameAltView.setVisibility(View.GONE);
			}
			
			if (drugBean.company == null || TextUtils.isEmpty(drugBean.company)) {
				companyView.setVisibility(View.GONE);
				companyAltView.setVisibility(View.GONE);
			} else {
				companyView.setText(drugBean.company);
			}
			
			// Only non-blank sections become rows, in a fixed order; for example, if only usage
			// and taboo are set, the rows are (3, usage label) and (6, taboo label).
			ArrayList<MedicineDetail> rows = new ArrayList<MedicineDetail>();
			
			if (drugBean.composition != null && !TextUtils.isEmpty(drugBean.composition.trim())) {
				rows.add(new MedicineDetail(1, res.getString(R.string.drug_detail_composition), drugBean.composition));
			}
			if (drugBean.attending != null && !TextUtils.isEmpty(drugBean.attending.trim())) {
				rows.add(new MedicineDetail(2, res.getString(R.string.drug_detail_attending), drugBean.attending));
			}
			if (drugBean.usage != null && !TextUtils.isEmpty(drugBean.usage.trim())) {
				rows.add(new MedicineDetail(3, res.getString(R.string.drug_detail_usage), drugBean.usage));
			}
			if (drugBean.notes != null && !TextUtils.isEmpty(drugBean.notes.trim())) {
				rows.add(new MedicineDetail(4, res.getString(R.string.drug_detail_notes), drugBean.notes));
			}
			if (drugBean.effect != null && !TextUtils.isEmpty(drugBean.effect.trim())) {
				rows.add(new MedicineDetail(5, res.getString(R.string.drug_detail_effect), drugBean.effect));
			}
			if (drugBean.taboo != null && !TextUtils.isEmpty(drugBean.taboo.trim())) {
				rows.add(new MedicineDetail(6, res.getString(R.string.drug_detail_taboo), drugBean.taboo));
			}
			if (drugBean.interactions != null && !TextUtils.isEmpty(drugBean.interactions.trim())) {
				rows.add(new MedicineDetail(7, res.getString(R.string.drug_detail_interactions), drugBean.interactions));
			}
			if (drugBean.usage_women != null && !TextUtils.isEmpty(drugBean.usage_women.trim())) {
				rows.add(new MedicineDetail(8, res.getString(R.string.drug_detail_usage_women), drugBean.usage_women));
			}
			if (drugBean.overdose != null && !TextUtils.isEmpty(drugBean.overdose.trim())) {
				rows.add(new MedicineDetail(9, res.getString(R.string.drug_detail_overdose), drugBean.overdose));
			}
			if (drugBean.toxicology != null && !TextUtils.isEmpty(drugBean.toxicology.trim())) {
				rows.add(new MedicineDetail(9, res.getString(R.string.drug_detail_toxicology), drugBean.toxicology));
			}
			if (drugBean.pharmacokinetics != null && !TextUtils.isEmpty(drugBean.pharmacokinetics.trim())) {
				rows.add(new MedicineDetail(9, res.getString(R.string.drug_detail_pharmacokinetics), drugBean.pharmacokinetics));
			}
			
			detailAdapter = new MedicineDetailAdapter(rows, this);
			listView.setAdapter(detailAdapter);
		}
	}

	/**
	 * The caller receives RESULT_OK only when the drug is not a favorite at exit; otherwise no
	 * result is set here.
	 */
	private void goBack() {
		if (!isFavorite) {
			setResult(RESULT_OK);
		}
		exitWithAnimation();
	}
	
}
