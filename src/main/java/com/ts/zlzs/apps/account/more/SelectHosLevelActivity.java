/*
 * Offers a fixed list of ten hospital grades and returns the chosen one to the caller. setViews
 * builds the entries with their ids in display order and hands them to the adapter. onItemClick
 * reads the same list by position and returns hos_level and hos_level_id with RESULT_OK. Other
 * exits finish with a slide-down animation and no result data.
 */
package com.ts.zlzs.apps.account.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.account.adapter.PositionalAdapter;
import com.ts.zlzs.apps.account.bean.PositionalItem;

import java.util.ArrayList;

public class SelectHosLevelActivity extends BaseZlzsLoadingActivity implements
		AdapterView.OnItemClickListener {

	private ArrayList<PositionalItem> levels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_positional_layout);
		setViews();
	}

	@Override
	public void setTitleViews() {
		titleLeftIcon.setVisibility(View.VISIBLE);
		titleRightText.setVisibility(View.INVISIBLE);
		titleText.setText("医院等级");
	}

	@Override
	public void setViews() {
		ListView hoslevelListView = (ListView) findViewById(R.id.activity_positional_layout_lv);
		// Ids are fixed strings from 2 to 11 and go back to the caller unchanged. The order here
		// is the order shown, and it is the index onItemClick reads.
		levels = new ArrayList<PositionalItem>();
		PositionalItem l1 = new PositionalItem();
		l1.id = "2";
		l1.name = "三级甲等";

		PositionalItem l2 = new PositionalItem();
		l2.id = "3";
		l2.name = "三级乙等";

		PositionalItem l3 = new PositionalItem();
		l3.id = "4";
		l3.name = "三级丙等";

		PositionalItem l4 = new PositionalItem();
		l4.id = "5";
		l4.name = "二级甲等";

		PositionalItem l5 = new PositionalItem();
		l5.id = "6";
		l5.name = "二级乙等";

		PositionalItem l6 = new PositionalItem();
		l6.id = "7";
		l6.name = "二级丙等";

		PositionalItem l7 = new PositionalItem();
		l7.id = "8";
		l7.name = "一级甲等";

		PositionalItem l8 = new PositionalItem();
		l8.id = "9";
		l8.name = "一级乙等";

		PositionalItem l9 = new PositionalItem();
		l9.id = "10";
		l9.name = "一级丙等";

		PositionalItem l10 = new PositionalItem();
		l10.id = "11";
		l10.name = "其他";

		levels.add(l1);
		levels.add(l2);
		levels.add(l3);
		levels.add(l4);
		levels.add(l5);
		levels.add(l6);
		levels.add(l7);
		levels.add(l8);
		levels.add(l9);
		levels.add(l10);
		hoslevelListView.setAdapter(new PositionalAdapter(levels, this));
		hoslevelListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		exitActivity(v.getId());
	}

	/**
	 * resId is ignored, so any click that reaches onClick after the base handling closes the
	 * screen.
	 */
	protected void exitActivity(int resId) {
		finish();
		overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
	}

	@Override
	protected void exitWithAnimation() {
		super.exitWithAnimation();
		finish();
		overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = new Intent();
		// position indexes levels directly, so it relies on the list showing exactly these entries
		// in this order.
		intent.putExtra("hos_level", levels.get(position).name);
		intent.putExtra("hos_level_id", levels.get(position).id);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
	}
}
