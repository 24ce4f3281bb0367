/*
 * Lists the medical calculator tools and opens the one tapped. initData builds the adapter and
 * initViews attaches it, so initData must have run before initViews. A tap picks a tool screen and
 * four string resources by list position. openToolDetail passes those resource ids as extras, and
 * MtBaseContentActivity reads them back into its normal value, expression, attention and reference
 * texts.
 */
package com.ts.zlzs.apps.yingyong.activity.mt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ts.zlzs.BaseZlzsActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.yingyong.adapter.MedicalToolsAdapter;

/**
 * 【应用】-【医学工具】
 */
public class MedicalToolsActivity extends BaseZlzsActivity implements AdapterView.OnItemClickListener{
	private ListView toolListView;
	/**
	 * Built by initData and attached in initViews; if it is still null at that point, the list
	 * stays empty.
	 */
	private MedicalToolsAdapter toolAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_yingyong_mt_layout);
		initViews();
	}

	@Override
	public void initData() {
		// 设置对应的数据源
		toolAdapter = new MedicalToolsAdapter(this);
	}

	@Override
	public void setupTitle() {
		titleText.setText(R.string.yingyong_mt_title_name);
		titleRightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initViews() {
		toolListView = (ListView) findViewById(R.id.activity_yingyong_mt_lv);
		toolListView.setAdapter(toolAdapter);
		toolListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows are matched by index, so the order here must follow the row order of
		// MedicalToolsAdapter. A tap beyond position 9 falls to default and does nothing.
		switch (position) {
		// Position 0 opens MtUnitChangeActivity with its four unitchange strings.
		case 0:
			openToolDetail(MtUnitChangeActivity.class,R.string.yingyong_mt_unitchange_normal,R.string.yingyong_mt_unitchange_expression,R.string.yingyong_mt_unitchange_attention,R.string.yingyong_mt_unitchange_reference);
			break;

		case 1: // 体质指数
			openToolDetail(MtWeightActivity.class,R.string.yingyong_mt_weight_normal,R.string.yingyong_mt_weight_expression,R.string.yingyong_mt_weight_attention,R.string.yingyong_mt_weight_reference);
			break;

		case 2: // 补钠
			openToolDetail(MtAddNaActivity.class,R.string.yingyong_mt_addna_normal,R.string.yingyong_mt_addna_expression,R.string.yingyong_mt_addna_attention,R.string.yingyong_mt_addna_reference);
			break;

		case 3: // 孕期核算
			openToolDetail(MtGestationalWeekActivity.class,R.string.yingyong_mt_yunzhou_normal,R.string.yingyong_mt_yunzhou_expression,R.string.yingyong_mt_yunzhou_attention,R.string.yingyong_mt_yunzhou_reference);
			break;

		case 4: // 输液速度
			openToolDetail(MtInfusionSpeedActivity.class,R.string.yingyong_mt_shuyeshudu_normal,R.string.yingyong_mt_shuyeshudu_expression,R.string.yingyong_mt_shuyeshudu_attention,R.string.yingyong_mt_shuyeshudu_reference);
			break;

		case 5: // 体表面积
			openToolDetail(MtBodyAreaActivity.class,R.string.yingyong_mt_body_area_normal,R.string.yingyong_mt_body_area_expression,R.string.yingyong_mt_body_area_attention,R.string.yingyong_mt_body_area_reference);
			break;

		case 6: // 机体能耗
			openToolDetail(MtEnergyUseActivity.class,R.string.yingyong_mt_energy_use_normal,R.string.yingyong_mt_energy_use_expression,R.string.yingyong_mt_energy_use_attention,R.string.yingyong_mt_energy_use_reference);
			break;

		case 7: // 卡铂剂量
			openToolDetail(MtCarboplatinDoseActivity.class,R.string.yingyong_mt_kabojiliang_normal,R.string.yingyong_mt_kabojiliang_expression,R.string.yingyong_mt_kabojiliang_attention,R.string.yingyong_mt_kabojiliang_reference);
			break;

		case 8: // 胰岛素用量
			openToolDetail(MtInsulinDoseActivity.class,R.string.yingyong_mt_yidaosu_normal,R.string.yingyong_mt_yidaosu_expression,R.string.yingyong_mt_yidaosu_attention,R.string.yingyong_mt_yidaosu_reference);
			break;

		case 9: // 慢性乙型肝炎诊断
			openToolDetail(MtHepatitisBActivity.class,R.string.yingyong_mt_hepatitis_b_normal,R.string.yingyong_mt_hepatitis_b_expression,R.string.yingyong_mt_hepatitis_b_attention,R.string.yingyong_mt_hepatitis_b_reference);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Passes resource ids rather than strings, so the target screen resolves them itself. The
	 * extra keys must match the ones read in MtBaseContentActivity.initData exactly, and a key
	 * that does not match reads back as 0.
	 */
	private <T> void openToolDetail(Class<T> cls, int normalRes, int expressionRes,int attenRes,int referenceRes){
		Intent intent = new Intent(this, cls);
		intent.putExtra("normalValueId", normalRes);
		intent.putExtra("expressionValueId", expressionRes);
		intent.putExtra("attensionValueId", attenRes);
		intent.putExtra("referenceValueId", referenceRes);
		startActivity(intent);
		// The slide animation is set right after startActivity so that it applies to this
		// transition.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The left title button goes back to the previous screen.
		case R.id.title_btn_left:
			super.goBack();
			break;
		default:
			break;
		}
	}
}
