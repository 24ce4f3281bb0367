/*
 * Shows one floor's full text from Intent extras. The title is the first-floor string for floor 1
 * and the number followed by 楼 for any other floor, and the right title action is hidden.
 */
package com.ts.zlzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ts.zlzs.BaseZlzsActivity;
import com.ts.zlzs.R;

/**
 * 旧版分页详情中一楼的全文: 传入 name, floor, from, date, content.
 */
public class CommonPageDetailActivity extends BaseZlzsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_common_page_detail_layout);
		setViews();
	}

	@Override
	protected void setTitleViews() {
		int floor = getIntent().getIntExtra("floor", 0);
		// A missing floor extra defaults to 0 and shows as 0楼.
		titleText.setText(floor == 1 ? getString(R.string.first_floor) : floor + "楼");
		titleRightText.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {
		Intent intent = getIntent();
		((TextView) findViewById(R.id.activity_common_page_detail_tv_name)).setText(intent.getStringExtra("name"));
		String from = intent.getStringExtra("from");
		((TextView) findViewById(R.id.activity_common_page_detail_tv_date))
				.setText(intent.getStringExtra("date") + (from == null || from.length() == 0 ? "" : "  " + from));
		((TextView) findViewById(R.id.activity_common_page_detail_tv_content)).setText(intent.getStringExtra("content"));
	}
}
