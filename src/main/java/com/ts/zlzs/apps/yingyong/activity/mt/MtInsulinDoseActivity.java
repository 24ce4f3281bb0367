/*
 * Estimates a daily insulin dose from height, weight, fasting blood sugar and sex. The sex radio
 * group sets a "1" or "2" code, and the three number fields have text watchers attached. On the
 * count tap, onClick copies the fields into strings, validateInputs checks them in order, and
 * calculateDose applies a sex-specific coefficient. It then writes the two-decimal result with a
 * unit suffix.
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

/**
 * 胰岛素用量
 */
public class MtInsulinDoseActivity extends MtBaseContentActivity implements
		RadioGroup.OnCheckedChangeListener {
	/** 身高 */
	EditText heightInput;
	/** 体重 */
	EditText weightInput;
	/** 空腹血糖 */
	EditText bloodSugarInput;
	/** 结果 */
	private TextView resultView;
	private RadioGroup sexGroup;
	private String heightValue;
	private String weightValue;
	private String bloodSugarValue;
	/**
	 * Starts as "1", so the male coefficient applies if the group is never touched; the clear
	 * action does not reset it.
	 */
	private String sex = "1";
	private String resultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_yingyong_mt_yidaosu_layout);
		initViews();
	}

	@Override
	public void initTitle() {
		super.initTitle();
		titleText.setText(R.string.yingyong_mt_insulin_dose);
	}

	@Override
	public void initViews() {
		super.initViews();
		heightInput = (EditText) findViewById(R.id.activity_yingyong_mt_yidaosu_edt_height_content);
		weightInput = (EditText) findViewById(R.id.activity_yingyong_mt_yidaosu_edt_weight_content);
		bloodSugarInput = (EditText) findViewById(R.id.activity_yingyong_mt_yidaosu_edt_blood_sugar_content);
		resultView = (TextView) findViewById(R.id.activity_yingyong_mt_yidaosu_tv_result);
		sexGroup = (RadioGroup) findViewById(R.id.activity_yingyong_mt_yidaosu_rg_sex);
		sexGroup.setOnCheckedChangeListener(this);
		heightInput.addTextChangedListener(new HeightTextWatcher2(this));
		weightInput.addTextChangedListener(new InsulinWeightTextWatcher(this));
		bloodSugarInput.addTextChangedListener(new BloodSugarTextWatcher(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			AppUtils.hideSoftInput(this);
			MtInsulinDoseActivity.this.finish();
			ActivityTransitionUtils.playExitTransition(this);
			break;
		case R.id.view_yingyong_mt_content_result_iv_count:
			AppUtils.hideSoftInput(this);
			// The fields are snapshotted before validation because both validateInputs and
			// calculateDose read them.
			heightValue = heightInput.getText().toString();
			weightValue = weightInput.getText().toString();
			bloodSugarValue = bloodSugarInput.getText().toString();
			if (validateInputs()) {
				calculateDose();
			}
			break;
		case R.id.view_yingyong_mt_content_input_iv_clear:
			AppUtils.hideSoftInput(this);
			heightInput.setText("");
			weightInput.setText("");
			bloodSugarInput.setText("");
			resultView.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * 验证输入
	 */
	private boolean validateInputs() {
		boolean validated = false;
		// A lone "." is rejected along with empty text because Double.valueOf cannot parse it.
		if (TextUtils.isEmpty(heightValue) || heightValue.equals(".")) {
			showShortToastRes(R.string.yingyong_mt_qsrsg);
		} else if (TextUtils.isEmpty(weightValue) || weightValue.equals(".")) {
			showShortToastRes(R.string.yingyong_mt_qsrtz);
		} else if (TextUtils.isEmpty(bloodSugarValue)
				|| bloodSugarValue.equals(".")) {
			showShortToastRes(R.string.yingyong_mt_yidaosu_qsrkfxt);
		} else {
			validated = true;
		}
		return validated;
	}

	/**
	 * 计算胰岛素用量
	 * 
	 * （体重(kg) / (身高(m) × 系数) - 身高(m)）×（空腹血糖-5）×2
	 * 
	 * 系数： 男：14.3，女：13.2
	 */
	private void calculateDose() {
		double heightValueDouble = Double.valueOf(heightValue);
		double weightValueDouble = Double.valueOf(weightValue);
		double bloodSugarValueDouble = Double.valueOf(bloodSugarValue);
		double resultDouble = 0;
		DecimalFormat df = new DecimalFormat("0.00");
		// Height is divided by 100, so it is entered in centimetres and used in metres. Example
		// for male, height 170, weight 70, blood sugar 10: 70/(1.7*14.3) = 2.879, minus 1.7 gives
		// 1.179, and times (10-5)*2 = 10 gives 11.79.
		if (sex.equals("1")) {
			// 男
			resultDouble = (weightValueDouble
					/ (heightValueDouble / 100 * 14.3) - heightValueDouble / 100)
					* ((bloodSugarValueDouble - 5.0) * 2);
		} else {
			// 女
			resultDouble = (weightValueDouble
					/ (heightValueDouble / 100 * 13.2) - heightValueDouble / 100)
					* ((bloodSugarValueDouble - 5.0) * 2);
		}
		// A blood sugar of exactly 5 yields 0.00, and a value below 5 yields a negative dose.
		resultText = df.format(resultDouble);
		resultView.setText(resultText + "U/"
				+ getString(R.string.yingyong_mt_day));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other id, such as -1 from a cleared group, leaves the previous sex code in place.
		switch (checkedId) {
		case R.id.activity_yingyong_mt_yidaosu_sex_male:
			sex = "1";
			break;
		case R.id.activity_yingyong_mt_yidaosu_sex_female:
			sex = "2";
			break;
		default:
			break;
		}
	}
}
