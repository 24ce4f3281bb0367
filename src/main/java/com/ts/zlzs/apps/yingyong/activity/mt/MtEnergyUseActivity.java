/*
 * Estimates a daily energy figure in kCal/d from age, height, weight, sex and two options picked
 * from resource-backed lists. Option pickers open from the two text fields, and their listeners
 * are handed this activity. setStressFactor and setActivityFactor turn a chosen label into a
 * numeric factor. Pressing the count button validates the inputs, applies a sex-specific linear
 * formula and scales it by the sum of the two factors. The clear button resets the visible fields
 * only.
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
import java.util.Arrays;
import java.util.List;

public class MtEnergyUseActivity extends MtBaseContentActivity implements
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Formatted with one decimal place; it is kept after display but only written here.
	 */
	private String resultValue; // 计算结果
	/**
	 * Stays 0.0 until setStressFactor matches a label, and keeps its last matched value when a
	 * later label matches none.
	 */
	private double diseaseFactor;
	private double drugFactor;

	/**
	 * "1" selects the first formula and "2" the second; the default "1" matches the case set for
	 * the male radio button.
	 */
	private String sex = "1";
	private List<String> diseaseOptions = new ArrayList<String>();
	private List<String> drugOptions = new ArrayList<String>();
	EditText ageEdit;
	EditText heightEdit;
	EditText weightEdit;
	private RadioGroup sexGroup;
	TextView diseaseText;
	TextView drugText;
	private TextView resultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_yingyong_mt_energy_use_layout);
		// The option lists are filled before the views are wired, so they are ready by the time a
		// picker can be opened.
		initOptions();
		initViews();
	}

	@Override
	public void setTitle() {
		super.setTitle();
		titleText.setText(R.string.yingyong_mt_energy_use);
	}

	private void initOptions() {
		// Replaces the empty initial list with a fixed-size view of the string array, so items
		// cannot be added or removed.
		diseaseOptions = Arrays.asList(getResources().getStringArray(
				R.array.yingyongMedicalToolEnergy));

		drugOptions = Arrays.asList(getResources().getStringArray(
				R.array.yingyongMedicalToolEnergyMedicine));
	}

	@Override
	public void initViews() {
		super.initViews();
		ageEdit = (EditText) findViewById(R.id.activity_yingyong_mt_energy_use_edt_age_content);
		weightEdit = (EditText) findViewById(R.id.activity_yingyong_mt_energy_use_edt_weight_content);
		heightEdit = (EditText) findViewById(R.id.activity_yingyong_mt_energy_use_edt_height_content);
		sexGroup = (RadioGroup) findViewById(R.id.activity_yingyong_mt_energy_use_rg_sex);
		diseaseText = (TextView) findViewById(R.id.activity_yingyong_mt_energy_use_tv_disease_content);
		drugText = (TextView) findViewById(R.id.activity_yingyong_mt_energy_use_tv_drug_content);
		resultText = (TextView) findViewById(R.id.activity_yingyong_mt_energy_use_tv_result);

		diseaseText.setOnClickListener(this);
		drugText.setOnClickListener(this);
		sexGroup.setOnCheckedChangeListener(this);

		ageEdit.addTextChangedListener(new EnergyAgeWatcher(this));
		weightEdit.addTextChangedListener(new EnergyWeightWatcher(this));
		heightEdit.addTextChangedListener(new EnergyHeightWatcher(this));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_yingyong_mt_energy_use_tv_disease_content:
			AppUtils.hideKeyboard(MtEnergyUseActivity.this);

			// Width comes from the base class's inputText view, not from the tapped field.
			new OptionPickerDialog(MtEnergyUseActivity.this,
					inputText.getWidth(), getString(R.string.yingyong_mt_jibing), diseaseOptions,
					new EnergyDiseaseSelectListener(this));

			break;
		case R.id.activity_yingyong_mt_energy_use_tv_drug_content:
			AppUtils.hideKeyboard(MtEnergyUseActivity.this);

			new OptionPickerDialog(MtEnergyUseActivity.this,
					inputText.getWidth(), getString(R.string.yingyong_mt_medicine), drugOptions,
					new EnergyDrugSelectListener(this));

			break;
		case R.id.title_btn_left:
			AppUtils.hideKeyboard(MtEnergyUseActivity.this);
			super.goBack();
			break;
		case R.id.view_yingyong_mt_content_input_iv_clear:
			// Only the text is cleared; the sex, diseaseFactor and drugFactor values are kept. The
			// emptied disease and drug fields still block calculation in checkInput until they are
			// filled again.
			AppUtils.hideKeyboard(this);
			ageEdit.setText("");
			heightEdit.setText("");
			weightEdit.setText("");
			diseaseText.setText("");
			drugText.setText("");
			resultText.setText("");
			break;
		case R.id.view_yingyong_mt_content_result_iv_count:
			AppUtils.hideKeyboard(this);

			// Parsing happens only after validation, and the calculation is skipped entirely on
			// any failed check.
			if (checkInput()) {
				DecimalFormat df = new DecimalFormat("0.0");
				double ageValue = Double.valueOf(ageEdit.getText().toString());
				double heightValue = Double.valueOf(heightEdit.getText()
						.toString());
				double weightValue = Double.valueOf(weightEdit.getText()
						.toString());
				if (sex.equals("1")) {
					// Example with sex "1": weight 70, height 170, age 30 gives 66 + 959 + 850 -
					// 204 = 1671; with factors 1.0 and 0.29 the product is 2155.59, which formats
					// as "2155.6".
					resultValue = df
							.format(((66 + 13.7 * weightValue + 5 * heightValue - 6.8 * ageValue) * (diseaseFactor + drugFactor)));
				} else {
					// Example with sex "2": weight 60, height 160, age 30 gives 655 + 576 + 272 -
					// 141 = 1362 before scaling.
					resultValue = df
							.format(((655 + 9.6 * weightValue + 1.7 * heightValue - 4.7 * ageValue) * (diseaseFactor + drugFactor)));
				}
				resultText.setText(resultValue + "kCal/d");
			}

			break;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first problem, so only one toast appears. Height
	 * and weight also reject a lone "." as input.
	 */
	private boolean checkInput() {
		boolean flag = false;
		if (TextUtils.isEmpty(ageEdit.getText().toString())) {
			showShortToastRes(R.string.yingyong_mt_qsrnl);
		} else if (TextUtils.isEmpty(heightEdit.getText().toString())
				|| heightEdit.getText().toString().equals(".")) {
			showShortToastRes(R.string.yingyong_mt_qsrsg);
		} else if (TextUtils.isEmpty(weightEdit.getText().toString())
				|| weightEdit.getText().toString().equals(".")) {
			showShortToastRes(R.string.yingyong_mt_qsrtz);
		} else if (TextUtils.isEmpty(diseaseText.getText().toString())) {
			showShortToastRes(R.string.yingyong_mt_energy_qxzjb);
		} else if (TextUtils.isEmpty(drugText.getText().toString())) {
			showShortToastRes(R.string.yingyong_mt_energy_qxzyy);
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		AppUtils.hideKeyboard(MtEnergyUseActivity.this);
		// Any other checked id leaves sex unchanged.
		switch (checkedId) {
		case R.id.activity_yingyong_mt_energy_use_sex_male:
			sex = "1";
			break;
		case R.id.activity_yingyong_mt_energy_use_sex_female:
			sex = "2";
			break;
		}
	}

	/**
	 * Package-private, so other classes in this package can call it. The label is matched against
	 * localized strings, so it has to equal one of those resource texts exactly. Empty or
	 * unmatched labels leave diseaseFactor as it was.
	 */
	final void setStressFactor(String diseaseOption) {
		if (!TextUtils.isEmpty(diseaseOption)) {
			if(diseaseOption.equals(getString(R.string.yingyong_mt_energy_zqffzss))){
				diseaseFactor = 1.0;
			}else if(diseaseOption.equals(getString(R.string.yingyong_mt_energy_fbhxgdss))){
				diseaseFactor = 1.09;
			}else if(diseaseOption.equals(getString(R.string.yingyong_mt_energy_xzss))){
				diseaseFactor = 1.19;
			}else if(diseaseOption.equals(getString(R.string.yingyong_mt_energy_dfcs))){
				diseaseFactor = 1.5;
			}else if(diseaseOption.equals(getString(R.string.yingyong_mt_energy_tbcs))){
				diseaseFactor = 1.26;
			}else if(diseaseOption.equals(getString(R.string.yingyong_mt_energy_ndbxz))){
				diseaseFactor = 1.9;
			}else if(diseaseOption.equals(getString(R.string.yingyong_mt_energy_ss))){
				diseaseFactor = 2.1;
			}
		}
	}

	/**
	 * Works the same way as setStressFactor. Several values are negative, so the sum diseaseFactor
	 * + drugFactor can come out below diseaseFactor. For example, 1.0 + (-0.42) scales the base
	 * result by 0.58.
	 */
	final void setActivityFactor(String drugOption) {
		if (!TextUtils.isEmpty(drugOption)) {
			if(drugOption.equals(getString(R.string.yingyong_mt_energy_ssxs))){
				drugFactor = 0.29;
			}else if(drugOption.equals(getString(R.string.yingyong_mt_energy_qjssxs))){
				drugFactor = 0.25;
			}else if(drugOption.equals(getString(R.string.yingyong_mt_energy_dba))){
				drugFactor = 0.15;
			}else if(drugOption.equals(getString(R.string.yingyong_mt_energy_dbfda))){
				drugFactor = 0.19;
			}else if(drugOption.equals(getString(R.string.yingyong_mt_energy_bstzzj))){
				drugFactor = -0.07;
			}else if(drugOption.equals(getString(R.string.yingyong_mt_energy_zjj))){
				drugFactor = -0.32;
			}else if(drugOption.equals(getString(R.string.yingyong_mt_energy_mf))){
				drugFactor = -0.09;
			}else if(drugOption.equals(getString(R.string.yingyong_mt_energy_jsj))){
				drugFactor = -0.42;
			}else if(drugOption.equals(getString(R.string.yingyong_mt_energy_jxtq))){
				drugFactor = -0.11;
			}else if(drugOption.equals(getString(R.string.yingyong_mt_energy_dwzl))){
				drugFactor = -0.18;
			}
		}
	}

}
