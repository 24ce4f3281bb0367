/*
 * Lists the medical calculators and opens the one whose row is tapped. initVariable builds the
 * adapter, and setViews attaches it and registers this activity as the item click listener.
 * onItemClick maps the tapped position to a calculator activity plus four string resource ids.
 * Those ids travel as intent extras and are read back by MtBaseContentActivity.initVariable to
 * fill the normal value, expression, attention and reference texts of the opened screen.
 */
package com.ts.zlzs.ui.index.mt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.toolhandbook.adapter.MedicalToolAdapter;

public class MedicalToolsActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView listView = null;
	private MedicalToolAdapter adapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_toolhandbook_mt_layout);
		setViews();
	}
	
	@Override
	protected void initVariable() {
		// Creates the adapter that setViews attaches; if this has not run before setViews, the
		// list gets the field's null value as its adapter.
		adapter = new MedicalToolAdapter(this);
	}
	@Override
	public void setTitleViews() {
		titleText.setText(R.string.toolhandbook_mt_title_name);
		titleRightText.setVisibility(View.INVISIBLE);
	}
	@Override
	public void setViews() {
		listView = (ListView) findViewById(R.id.activity_yingyong_mt_lv);
		listView.setAdapter(adapter);
		// Taps reach onItemClick below with the tapped row's position.
		listView.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each case ties one list position, 0 to 9, to one calculator screen and its four text
		// resources, passed in the order normal, expression, attention, reference. The cases must
		// follow the adapter's row order, so moving a row means moving its case. Any position
		// outside 0 to 9 falls to default and opens nothing.
		switch (position) {
		case 0:
			startContentActivity(MtUnitChangeActivity.class, 
					R.string.toolhandbook_mt_unitchange_normal,
					R.string.toolhandbook_mt_unitchange_expression,
					R.string.toolhandbook_mt_unitchange_attention,
					R.string.toolhandbook_mt_unitchange_reference);
			break;
		case 1:
			startContentActivity(MtWeightActivity.class, 
					R.string.toolhandbook_mt_weight_normal, 
					R.string.toolhandbook_mt_weight_expression,
					R.string.toolhandbook_mt_weight_attention, 
					R.string.toolhandbook_mt_weight_reference);
			break;
		case 2:
			startContentActivity(MtAddNaActivity.class, 
					R.string.toolhandbook_mt_addna_normal, 
					R.string.toolhandbook_mt_addna_expression,
					R.string.toolhandbook_mt_addna_attention, 
					R.string.toolhandbook_mt_addna_reference);
			break;
		case 3:
			startContentActivity(MtGestationalWeekActivity.class, 
					R.string.toolhandbook_mt_yunzhou_normal, 
					R.string.toolhandbook_mt_yunzhou_expression,
					R.string.toolhandbook_mt_yunzhou_attention, 
					R.string.toolhandbook_mt_yunzhou_reference);
			break;
		case 4:
			startContentActivity(MtInfusionSpeedActivity.class, 
					R.string.toolhandbook_mt_shuyeshudu_normal, 
					R.string.toolhandbook_mt_shuyeshudu_expression,
					R.string.toolhandbook_mt_shuyeshudu_attention, 
					R.string.toolhandbook_mt_shuyeshudu_reference);
			break;
		case 5:
			startContentActivity(MtBodyAreaActivity.class, 
					R.string.toolhandbook_mt_body_area_normal, 
					R.string.toolhandbook_mt_body_area_expression,
					R.string.toolhandbook_mt_body_area_attention, 
					R.string.toolhandbook_mt_body_area_reference);
			break;
		case 6:
			startContentActivity(MtEnergyUseActivity.class, 
					R.string.toolhandbook_mt_energy_use_normal, 
					R.string.toolhandbook_mt_energy_use_expression,
					R.string.toolhandbook_mt_energy_use_attention, 
					R.string.toolhandbook_mt_energy_use_reference);
			break;
		case 7:
			startContentActivity(MtCarboplatinDoseActivity.class, 
					R.string.toolhandbook_mt_kabojiliang_normal, 
					R.string.toolhandbook_mt_kabojiliang_expression,
					R.string.toolhandbook_mt_kabojiliang_attention, 
					R.string.toolhandbook_mt_kabojiliang_reference);
			break;
		case 8:
			startContentActivity(MtInsulinDoseActivity.class, 
					R.string.toolhandbook_mt_yidaosu_normal, 
					R.string.toolhandbook_mt_yidaosu_expression,
					R.string.toolhandbook_mt_yidaosu_attention, 
					R.string.toolhandbook_mt_yidaosu_reference);
			break;
		case 9:
			startContentActivity(MtHepatitisBActivity.class, 
					R.string.toolhandbook_mt_hepatitis_b_normal, 
					R.string.toolhandbook_mt_hepatitis_b_expression,
					R.string.toolhandbook_mt_hepatitis_b_attention, 
					R.string.toolhandbook_mt_hepatitis_b_reference);
			break;
			
		default:
			break;
		}
	}
	/**
	 * Packs the four resource ids as int extras under fixed keys and starts the given activity; T
	 * only types the Class argument. The keys must match the ones
	 * MtBaseContentActivity.initVariable reads, and that method falls back to 0 for any key it
	 * does not find.
	 */
	private <T> void startContentActivity(Class<T> className, int normalValueId, int expressionValueId, int attentionValueId, int referenceValueId) {
		Intent intent = new Intent(MedicalToolsActivity.this, className);
		intent.putExtra("normalValueId", normalValueId);
		intent.putExtra("expressionValueId", expressionValueId);
		// The key is spelled attensionValueId both here and in the reader, and the two spellings
		// must stay the same or the attention id arrives as 0.
		intent.putExtra("attensionValueId", attentionValueId);
		intent.putExtra("referenceValueId", referenceValueId);
		startActivity(intent);
	}
	
}
