/*
 * Computes an infusion pump rate, the total infusion time and a drip rate. It uses a drug amount,
 * a solution volume, an infusion dose, patient weight, a chosen dose unit and a chosen drip
 * coefficient. The unit and coefficient come from picker dialogs fed by lists that initOptions
 * fills, and the four numeric fields have text watchers attached. On the count tap, onClick copies
 * every input into string fields, validateInputs checks them in order, and calculateInfusion
 * parses them and writes the three formatted results. The clear tap blanks inputs, selections and
 * results.
 */
package com.ts.zlzs.apps.yingyong.activity.mt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.apps.yingyong.util.OptionPickerDialog;
import com.ts.zlzs.utils.ActivityTransitionUtils;
import com.ts.zlzs.utils.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 输液滴速及时间
 */

public class MtInfusionSpeedActivity extends MtBaseContentActivity {
	/** 药量 */
	EditText drugDoseInput;
	/** 溶液 */
	EditText solutionInput;
	/** 输注剂量 */
	EditText infusionDoseInput;
	/** 体重 */
	EditText weightInput;
	/** 输注剂量单位 */
	TextView unitView;
	/** 点滴系数 */
	TextView coefficientView;
	/** 输液速度 */
	private TextView speedView;
	/** 点滴速度 */
	private TextView amountView;
	/** 时间 */
	private TextView timeView;
	/**
	 * Picker choices appear in insertion order. Each unit string must exactly equal a literal
	 * compared in calculateInfusion, and each coefficient string must parse as a number.
	 */
	private List<String> unitOptions = new ArrayList<String>();
	private List<String> coefficientOptions = new ArrayList<String>();
	/**
	 * Snapshots of the input text taken on each count tap; validateInputs and calculateInfusion
	 * read these fields rather than the views.
	 */
	private String drugDoseText;
	private String solutionText;
	private String infusionDoseText;
	private String weightText;
	private String unitText;
	private String coefficientText;
	private String unusedText;
	private String resultSpeedText;
	private String resultAmountText;
	private String resultTimeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_yingyong_mt_shuyeshudu_layout);
		// initOptions runs before initViews so the option lists are filled before any picker can
		// open.
		initOptions();
		initViews();
	}

	@Override
	public void initTitle() {
		super.initTitle();
		titleText.setText(R.string.yingyong_mt_infusion_speed);
	}

	private void initOptions() {
		unitOptions.add("\u00b5g/Kg/min");
		unitOptions.add("mg/Kg/min");
		unitOptions.add("\u00b5g/min");
		unitOptions.add("mg/min");
		coefficientOptions.add("10");
		coefficientOptions.add("15");
		coefficientOptions.add("20");
		coefficientOptions.add("60");
	}

	@Override
	public void initViews() {
		super.initViews();
		drugDoseInput = (EditText) findViewById(R.id.activity_yingyong_mt_shuyeshudu_edt_drug_dose_content);
		infusionDoseInput = (EditText) findViewById(R.id.activity_yingyong_mt_shuyeshudu_edt_infusion_dose_content);
		solutionInput = (EditText) findViewById(R.id.activity_yingyong_mt_shuyeshudu_edt_solution_content);
		weightInput = (EditText) findViewById(R.id.activity_yingyong_mt_shuyeshudu_edt_weight_content);
		unitView = (TextView) findViewById(R.id.activity_yingyong_mt_shuyeshudu_tv_infusion_dose_unit_content);
		coefficientView = (TextView) findViewById(R.id.activity_yingyong_mt_shuyeshudu_tv_drop_coefficient_content);
		speedView = (TextView) findViewById(R.id.activity_yingyong_mt_shuyeshudu_tv_result_speed);
		amountView = (TextView) findViewById(R.id.activity_yingyong_mt_shuyeshudu_tv_result_amountto);
		timeView = (TextView) findViewById(R.id.activity_yingyong_mt_shuyeshudu_tv_result_time);

		unitView.setOnClickListener(this);
		coefficientView.setOnClickListener(this);

		addTextWatchers();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			AppUtils.hideSoftInput(this);
			MtInfusionSpeedActivity.this.finish();
			ActivityTransitionUtils.playExitTransition(this);
			break;
		case R.id.activity_yingyong_mt_shuyeshudu_tv_infusion_dose_unit_content:
			// The dialog width follows the root view's current width, and the listener is
			// constructed with this activity.
			new OptionPickerDialog(this, rootView.getWidth(), "\u5207\u6362\u5242\u91cf\u5355\u4f4d",
					unitOptions, new InfusionUnitSelectListener(this));
			break;
		case R.id.activity_yingyong_mt_shuyeshudu_tv_drop_coefficient_content:
			new OptionPickerDialog(this, rootView.getWidth(), "\u5207\u6362\u70b9\u6ef4\u7cfb\u6570",
					coefficientOptions, new DropCoefficientSelectListener(this));
			break;
		case R.id.view_yingyong_mt_content_result_iv_count:
			AppUtils.hideSoftInput(this);
			// The inputs are copied into fields first because validation and calculation read the
			// fields, not the views.
			drugDoseText = drugDoseInput.getText().toString();
			infusionDoseText = infusionDoseInput.getText().toString();
			solutionText = solutionInput.getText().toString();
			weightText = weightInput.getText().toString();
			unitText = unitView.getText().toString();
			coefficientText = coefficientView.getText().toString();
			if (validateInputs()) {
				calculateInfusion();
			}
			break;
		case R.id.view_yingyong_mt_content_input_iv_clear:
			AppUtils.hideSoftInput(this);
			drugDoseInput.setText("");
			infusionDoseInput.setText("");
			solutionInput.setText("");
			weightInput.setText("");
			// The unit and coefficient are blanked too, so the next calculation requires picking
			// both again before validation passes.
			coefficientView.setText("");
			unitView.setText("");
			speedView.setText("");
			amountView.setText("");
			timeView.setText("");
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
		// A lone "." passes the emptiness check but Double.valueOf cannot parse it, so it is
		// rejected together with empty text. The unit and coefficient come from pickers and are
		// checked only for emptiness.
		if (TextUtils.isEmpty(drugDoseText) || drugDoseText.equals(".")) {
			showShortToastRes(R.string.yingyong_mt_shuye_qsrywjl);
		} else if (TextUtils.isEmpty(solutionText) || solutionText.equals(".")) {
			showShortToastRes(R.string.yingyong_mt_shuye_qsrpzry);
		} else if (TextUtils.isEmpty(infusionDoseText)
				|| infusionDoseText.equals(".")) {
			showShortToastRes(R.string.yingyong_mt_shuye_qsrszjl);
		} else if (TextUtils.isEmpty(unitText)) {
			showShortToastRes(R.string.yingyong_mt_shuye_qxzszjldw);
		} else if (TextUtils.isEmpty(weightText) || weightText.equals(".")) {
			showShortToastRes(R.string.yingyong_mt_shuye_qsrhztz);
		} else if (TextUtils.isEmpty(coefficientText)) {
			showShortToastRes(R.string.yingyong_mt_shuye_qxzddxs);
		} else {
			validated = true;
		}
		return validated;
	}

	private void calculateInfusion() {
		// The concentration is drugDose / solution, and 0.06 is 60/1000, which turns a per-minute
		// dose into an hourly figure divided by 1000. mg units multiply by a further 1000, and
		// per-Kg units multiply by weight. Example: 5 µg/Kg/min, weight 60, drugDose 200 and
		// solution 50 give 5*60*0.06/(200/50) = 4.50 ml/h.
		double rate = 0;
		double time = 0;
		double amount = 0;
		double infusionDose = Double.valueOf(infusionDoseText);
		double weight = Double.valueOf(weightText);
		double drugDose = Double.valueOf(drugDoseText);
		double solution = Double.valueOf(solutionText);
		double coefficient = Double.valueOf(coefficientText);
		DecimalFormat df1 = new DecimalFormat("0.00");
		DecimalFormat df2 = new DecimalFormat("0.0");
		if (unitText.equals("\u00b5g/Kg/min")) {
			rate = infusionDose * weight * 0.06 / (drugDose / solution);
		} else if (unitText.equals("\u00b5g/min")) {
			rate = infusionDose * 0.06 / (drugDose / solution);
		} else if (unitText.equals("mg/Kg/min")) {
			rate = infusionDose * weight * 0.06 * 1000 / (drugDose / solution);
		} else if (unitText.equals("mg/min")) {
			rate = infusionDose * 0.06 * 1000 / (drugDose / solution);
		}
		// Minutes needed to run the whole volume at rate ml/h; continuing the example, 50*60/4.5 =
		// 666.7 min.
		time = solution * 60 / rate;
		// Equivalent to rate * coefficient / 60; with coefficient 20 the example gives
		// 50*20/666.67 = 1.5 drops per minute.
		amount = solution * coefficient / time;
		// The rate keeps two decimals, while the time and drip rate keep one.
		resultSpeedText = df1.format(rate);
		resultTimeText = df2.format(time);
		resultAmountText = df2.format(amount);
		speedView.setText(resultSpeedText + "ml/h");
		amountView.setText(resultAmountText
				+ getString(R.string.yingyong_mt_shuye_di) + "/min");
		timeView.setText(resultTimeText + "min");
	}

	private void addTextWatchers() {
		drugDoseInput.addTextChangedListener(new DrugDoseTextWatcher(this));
		infusionDoseInput
				.addTextChangedListener(new InfusionDoseTextWatcher(this));
		solutionInput.addTextChangedListener(new SolutionTextWatcher(this));
		weightInput.addTextChangedListener(new InfusionWeightTextWatcher(this));
	}
}
