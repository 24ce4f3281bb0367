/*
 * Computes a carboplatin dose in mg from age, weight, a blood value and an AUC picked from a fixed
 * list, with a weight factor that depends on sex. onCreate fills the AUC options before initViews,
 * so the picker opened from the AUC text has its choices. The count button runs checkInput, parses
 * the four values and shows the AUC times the bracketed clearance term with two decimals. The
 * radio group keeps the sex code that picks the factor.
 */
package com.ts.zlzs.apps.yingyong.activity.mt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.apps.yingyong.util.OptionPickerDialog;
import com.ts.zlzs.utils.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MtCarboplatinDoseActivity extends MtBaseContentActivity implements
		RadioGroup.OnCheckedChangeListener {

	private String resultValue; // 计算结果
	private String sex = "1";
	/**
	 * AUC choices "5" to "10" offered by the picker. The chosen text is parsed as the AUC value at
	 * count time, so each entry must be a number.
	 */
	private List<String> aucOptions = new ArrayList<String>(); // auc选择选项
	EditText ageEdit;
	EditText weightEdit;
	EditText bloodEdit;
	TextView aucText;
	private RadioGroup sexGroup;
	private TextView resultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_yingyong_mt_kabojiliang_layout);
		initAucOptions();
		initViews();
	}

	@Override
	public void setTitle() {
		super.setTitle();
		titleText.setText(R.string.yingyong_mt_carboplatin_dose);
	}

	private void initAucOptions() {
		aucOptions.add("5");
		aucOptions.add("6");
		aucOptions.add("7");
		aucOptions.add("8");
		aucOptions.add("9");
		aucOptions.add("10");
	}

	@Override
	public void initViews() {
		super.initViews();
		ageEdit = (EditText) findViewById(R.id.activity_yingyong_mt_kabojiliang_edt_age_content);
		weightEdit = (EditText) findViewById(R.id.activity_yingyong_mt_kabojiliang_edt_weight_content);
		bloodEdit = (EditText) findViewById(R.id.activity_yingyong_mt_kabojiliang_edt_blood_content);
		aucText = (TextView) findViewById(R.id.activity_yingyong_mt_kabojiliang_tv_auc_content);
		resultText = (TextView) findViewById(R.id.activity_yingyong_mt_kabojiliang_tv_result);
		sexGroup = (RadioGroup) findViewById(R.id.activity_yingyong_mt_kabojiliang_rg_sex);

		sexGroup.setOnCheckedChangeListener(this);

		aucText.setOnClickListener(this);

		ageEdit.addTextChangedListener(new CarboplatinAgeWatcher(this));
		weightEdit.addTextChangedListener(new CarboplatinWeightWatcher(this));
		bloodEdit.addTextChangedListener(new CarboplatinBloodWatcher(this));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_yingyong_mt_kabojiliang_tv_auc_content:
			AppUtils.hideKeyboard(MtCarboplatinDoseActivity.this);

			// The dialog width follows inputText from the base class, and the selection is handed
			// to a CarboplatinAucSelectListener that holds this activity.
			new OptionPickerDialog(MtCarboplatinDoseActivity.this,
					inputText.getWidth(),
					"AUC(mg/mL/min)", aucOptions,
					new CarboplatinAucSelectListener(this));

			break;
		case R.id.title_btn_left:
			AppUtils.hideKeyboard(MtCarboplatinDoseActivity.this);
			super.goBack();
			break;
		case R.id.view_yingyong_mt_content_input_iv_clear:
			AppUtils.hideKeyboard(this);
			ageEdit.setText("");
			weightEdit.setText("");
			bloodEdit.setText("");
			aucText.setText("");
			resultText.setText("");
			break;
		case R.id.view_yingyong_mt_content_result_iv_count:
			AppUtils.hideKeyboard(this);

			if (checkInput()) {
				DecimalFormat df = new DecimalFormat("0.00");
				double ageValue = Double.valueOf(ageEdit.getText().toString());
				double weightValue = Double.valueOf(weightEdit.getText()
						.toString());
				double bloodValue = Double.valueOf(bloodEdit.getText()
						.toString());
				double aucValue = Double.valueOf(aucText.getText().toString());

				// The two branches differ only in the weight factor: 1.23 for "1" and 1.03
				// otherwise. Example for "1", age 60, weight 70, blood 80 and AUC 5: 80 * 86.1 /
				// 80 + 25 = 111.1, times 5 gives 555.5, shown as "555.50mg".
				if (sex.equals("1")) {
					resultValue = df
							.format(aucValue
									* (((140 - ageValue)
											* (weightValue * 1.23) / bloodValue + 25)));
				} else {
					resultValue = df
							.format(aucValue
									* (((140 - ageValue)
											* (weightValue * 1.03) / bloodValue + 25)));
				}

				resultText.setText(resultValue + "mg");
			}

			break;
		}
	}

	/**
	 * Checks the fields in the order age, weight, blood value, AUC, shows a toast for the first
	 * one that fails and returns false. It returns true only when all four pass. Age and AUC are
	 * tested only for emptiness, while weight and blood value also reject a lone ".".
	 */
	private boolean checkInput() {
		boolean flag = false;
		if (TextUtils.isEmpty(ageEdit.getText().toString())) {
			showShortToastRes(R.string.yingyong_mt_qsrnl);
		} else if (TextUtils.isEmpty(weightEdit.getText().toString())
				|| weightEdit.getText().toString().equals(".")) {
			showShortToastRes(R.string.yingyong_mt_qsrtz);
		} else if (TextUtils.isEmpty(bloodEdit.getText().toString())
				|| bloodEdit.getText().toString().equals(".")) {
			showShortToastRes(R.string.yingyong_mt_kabojiliang_qsrxjg);
		} else if (TextUtils.isEmpty(aucText.getText().toString())) {
			showShortToastRes(R.string.yingyong_mt_kabojiliang_qxzauc);
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The keyboard is hidden on every sex change, before the code is updated.
		AppUtils.hideKeyboard(MtCarboplatinDoseActivity.this);
		switch (checkedId) {
		case R.id.activity_yingyong_mt_kabojiliang_sex_male:
			sex = "1";
			break;
		case R.id.activity_yingyong_mt_kabojiliang_sex_female:
			sex = "2";
			break;
		}
	}

}
