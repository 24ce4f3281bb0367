/*
 * Computes a body surface area in square metres from height and weight, using a linear formula
 * chosen by the sex picked in a radio group. The radio listener keeps the sex field as "1" or "2".
 * The count button in onClick reads both fields, rejects missing input, applies the formula for
 * that sex and shows the result with two decimals. Text watchers are attached to both fields in
 * initViews, and the clear button empties the inputs and the result.
 */
package com.ts.zlzs.apps.yingyong.activity.mt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.utils.ActivityTransitionUtils;
import com.ts.zlzs.utils.AppUtils;

import java.text.DecimalFormat;

public class MtBodyAreaActivity extends MtBaseContentActivity implements
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Holds the last formatted result and is overwritten on each successful count; the unit is
	 * appended only when the value is displayed.
	 */
	private String resultValue; // 计算结果
	/**
	 * Sex code read by the count step: "1" picks the first formula and any other value picks the
	 * second. It starts as "1" until the radio group reports a change.
	 */
	private String sex = "1";
	EditText heightEdit;
	EditText weightEdit;
	private RadioGroup sexGroup;
	private TextView resultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_yingyong_mt_body_area_layout);
		initViews();
	}

	@Override
	public void setTitle() {
		super.setTitle();
		titleText.setText(R.string.yingyong_mt_body_area);
	}

	@Override
	public void initViews() {
		super.initViews();
		heightEdit = (EditText) findViewById(R.id.activity_yingyong_mt_body_area_edt_height_content);
		weightEdit = (EditText) findViewById(R.id.activity_yingyong_mt_body_area_edt_weight_content);
		resultText = (TextView) findViewById(R.id.activity_yingyong_mt_body_area_tv_result);
		sexGroup = (RadioGroup) findViewById(R.id.activity_yingyong_mt_body_area_rg_sex);

		sexGroup.setOnCheckedChangeListener(this);

		heightEdit.addTextChangedListener(new BodyAreaHeightWatcher(this));
		weightEdit.addTextChangedListener(new BodyAreaWeightWatcher(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			AppUtils.hideKeyboard(MtBodyAreaActivity.this);
			finish();
			ActivityTransitionUtils.finishWithTransition(MtBodyAreaActivity.this);
			break;
		case R.id.view_yingyong_mt_content_input_iv_clear:
			AppUtils.hideKeyboard(this);
			heightEdit.setText("");
			weightEdit.setText("");
			resultText.setText("");
			break;
		case R.id.view_yingyong_mt_content_result_iv_count:
			AppUtils.hideKeyboard(this);
			// An empty field or a lone "." is rejected with a toast before parsing. Height is
			// checked before weight, so only the first missing field is reported.
			if (TextUtils.isEmpty(heightEdit.getText().toString())
					|| heightEdit.getText().toString().equals(".")) {
				showShortToastRes(R.string.yingyong_mt_qsrsg);
			} else if (TextUtils.isEmpty(weightEdit.getText().toString())
					|| weightEdit.getText().toString().equals(".")) {
				showShortToastRes(R.string.yingyong_mt_qsrtz);
			} else {
				DecimalFormat df = new DecimalFormat("0.00");
				double bodyHeight = Double.valueOf(heightEdit.getText()
						.toString());
				double bodyWeight = Double.valueOf(weightEdit.getText()
						.toString());

				// Example for sex "1", height 170 and weight 60: 0.00607*170 + 0.0127*60 - 0.0698
				// = 1.7241, shown as "1.72㎡".
				if (sex.equals("1")) {
					resultValue = df.format(0.00607 * bodyHeight + 0.0127
							* bodyWeight - 0.0698);
				} else {
					resultValue = df.format(0.00586 * bodyHeight + 0.0126
							* bodyWeight - 0.0461);
				}
				resultText.setText(resultValue + "㎡");
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.activity_yingyong_mt_body_area_sex_male:
			sex = "1";
			break;
		case R.id.activity_yingyong_mt_body_area_sex_female:
			sex = "2";
			break;
		}

	}
}
