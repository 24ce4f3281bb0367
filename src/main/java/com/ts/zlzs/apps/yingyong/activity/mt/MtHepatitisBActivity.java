/*
 * Collects a choice for each of five hepatitis B serology markers from radio groups and maps the
 * combination to a fixed interpretation string. One shared onCheckedChanged listener stores each
 * group's selection as "1" (the _right button) or "2" (the _negative button), and "" means not yet
 * chosen. A tap on the count control runs validateInputs, which stops at the first unchosen
 * marker. Only when validation passes does showResult walk an ordered list of five-value patterns
 * and display the first match. The clear control empties every group and value and restores the
 * initial result text.
 */
package com.ts.zlzs.apps.yingyong.activity.mt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.utils.AppUtils;

/**
 * 乙肝血清学标记
 */
public class MtHepatitisBActivity extends MtBaseContentActivity implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * One radio group per marker. All five share this activity as their change listener, and
	 * validation and matching read them in the fixed order HBsAg, HBsAb, HBeAg, HBeAb, HBcAb.
	 */
	private RadioGroup hbsAgGroup;
	private RadioGroup hbsAbGroup;
	private RadioGroup hbeAgGroup;
	private RadioGroup hbeAbGroup;
	private RadioGroup hbcAbGroup;
	private TextView resultView;
	/**
	 * Holds each marker's selection: "" until a button is chosen, then "1" or "2". validateInputs
	 * treats "" as missing, and showResult compares only against "1" and "2".
	 */
	private String hbsAgValue = "";
	private String hbsAbValue = "";
	private String hbeAgValue = "";
	private String hbeAbValue = "";
	private String hbcAbValue = "";
	/**
	 * Holds the last text written into resultView; each assignment is immediately passed to
	 * AppUtils.setStyledText.
	 */
	private String resultText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_yingyong_mt_hepatitis_b_layout);
		// The layout must be set before initViews so that its findViewById calls can resolve the
		// groups and the result view.
		initViews();
	}

	@Override
	public void initTitle() {
		super.initTitle();
		titleText.setText(R.string.yingyong_mt_hepatitis_b);
	}

	@Override
	public void initViews() {
		super.initViews();
		hbcAbGroup = (RadioGroup) findViewById(R.id.activity_yingyong_mt_hepatitis_b_rg_HBcAb);
		hbeAbGroup = (RadioGroup) findViewById(R.id.activity_yingyong_mt_hepatitis_b_rg_HBeAb);
		hbeAgGroup = (RadioGroup) findViewById(R.id.activity_yingyong_mt_hepatitis_b_rg_HBeAg);
		hbsAbGroup = (RadioGroup) findViewById(R.id.activity_yingyong_mt_hepatitis_b_rg_HBsAb);
		hbsAgGroup = (RadioGroup) findViewById(R.id.activity_yingyong_mt_hepatitis_b_rg_HBsAg);
		resultView = (TextView) findViewById(R.id.activity_yingyong_mt_hepatitis_b_tv_result);

		// Seeds the result area with the same initial text that the clear action restores later.
		AppUtils.setStyledText(resultView, getString(R.string.yingyong_mt_yigan_lcbx), 5, -1);

		// Registering this activity on every group sends all selections through onCheckedChanged,
		// which tells the groups apart by button id alone.
		hbcAbGroup.setOnCheckedChangeListener(this);
		hbeAbGroup.setOnCheckedChangeListener(this);
		hbeAgGroup.setOnCheckedChangeListener(this);
		hbsAbGroup.setOnCheckedChangeListener(this);
		hbsAgGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			goBack();
			break;
		case R.id.view_yingyong_mt_content_result_iv_count:
			// showResult reads the five value fields directly, so it runs only after validation
			// confirms that none of them is empty.
			if (validateInputs()) {
				showResult();
			}
			break;
		case R.id.view_yingyong_mt_content_input_iv_clear:
			// clearCheck notifies the listener with id -1, which falls into the default case and
			// leaves the field unchanged. That is why each value is reset to "" explicitly right
			// after its group is cleared.
			hbcAbGroup.clearCheck();
			hbcAbValue = "";
			hbeAbGroup.clearCheck();
			hbeAbValue = "";
			hbeAgGroup.clearCheck();
			hbeAgValue = "";
			hbsAbGroup.clearCheck();
			hbsAbValue = "";
			hbsAgGroup.clearCheck();
			hbsAgValue = "";
			// Restores the same starting text that initViews sets, replacing any earlier
			// interpretation.
			resultText = getString(R.string.yingyong_mt_yigan_lcbx);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
			break;
		default:
			break;
		}
	}

	/**
	 * 验证输入
	 */
	private boolean validateInputs() {
		// Checks the markers in display order and toasts only for the first unchosen one, so one
		// tap gives at most one prompt. It returns true only when all five fields are non-empty.
		boolean validated = false;
		if (TextUtils.isEmpty(hbsAgValue)) {
			showShortToastRes(R.string.yingyong_mt_yigan_qxzhbsag);
		} else if (TextUtils.isEmpty(hbsAbValue)) {
			showShortToastRes(R.string.yingyong_mt_yigan_qxzhbsab);
		} else if (TextUtils.isEmpty(hbeAgValue)) {
			showShortToastRes(R.string.yingyong_mt_yigan_qxzhbeag);
		} else if (TextUtils.isEmpty(hbeAbValue)) {
			showShortToastRes(R.string.yingyong_mt_yigan_qxzhbeab);
		} else if (TextUtils.isEmpty(hbcAbValue)) {
			showShortToastRes(R.string.yingyong_mt_yigan_qxzhbcab);
		} else {
			validated = true;
		}
		return validated;
	}

	/**
	 * Branches are tested from top to bottom, and the first whose values all match wins, so order
	 * matters wherever patterns overlap. Any combination not listed falls through to yigan_25.
	 * Example: with all five values "2", every earlier branch fails on at least one marker, and
	 * the yigan_16 branch is the first to match.
	 */
	private void showResult() {
		if (hbsAgValue.equals("1") && hbsAbValue.equals("2")
				&& hbeAgValue.equals("2") && hbeAbValue.equals("2")
				&& hbcAbValue.equals("2")) {
			resultText = getString(R.string.yingyong_mt_yigan_01);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		} else if (hbsAgValue.equals("1") && hbsAbValue.equals("2")
				&& hbeAgValue.equals("2") && hbeAbValue.equals("1")
				&& hbcAbValue.equals("2")) {
			resultText = getString(R.string.yingyong_mt_yigan_02);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		} else if (hbsAgValue.equals("1") && hbsAbValue.equals("2")
				&& hbeAgValue.equals("1") && hbeAbValue.equals("2")
				&& hbcAbValue.equals("2")) {
			resultText = getString(R.string.yingyong_mt_yigan_03);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		} else if (hbsAgValue.equals("1") && hbsAbValue.equals("2")
				&& hbeAgValue.equals("1") && hbeAbValue.equals("1")
				&& hbcAbValue.equals("1")) {
			resultText = getString(R.string.yingyong_mt_yigan_04);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		} else if (hbsAgValue.equals("1") && hbsAbValue.equals("1")
				&& hbeAgValue.equals("2") && hbeAbValue.equals("2")
				&& hbcAbValue.equals("2")) {
			resultText = getString(R.string.yingyong_mt_yigan_05);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		} else if (hbsAgValue.equals("1") && hbsAbValue.equals("1")
				&& hbeAgValue.equals("2") && hbeAbValue.equals("2")
				&& hbcAbValue.equals("1")) {
			resultText = getString(R.string.yingyong_mt_yigan_06);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		} else if (hbsAgValue.equals("1") && hbsAbValue.equals("1")
				&& hbeAgValue.equals("2") && hbsAbValue.equals("1")
				&& hbcAbValue.equals("2")) {
			resultText = getString(R.string.yingyong_mt_yigan_07);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		} else if (hbsAgValue.equals("1") && hbsAbValue.equals("1")
				&& hbeAgValue.equals("2") && hbeAbValue.equals("1")
				&& hbcAbValue.equals("1")) {
			// Shows the same yigan_07 message as the branch directly above.
			resultText = getString(R.string.yingyong_mt_yigan_07);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		} else if (hbsAgValue.equals("1") && hbsAbValue.equals("1")
				&& hbeAgValue.equals("1") && hbeAbValue.equals("2")
				&& hbcAbValue.equals("1")) {
			resultText = getString(R.string.yingyong_mt_yigan_08);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		} else if (hbsAgValue.equals("2") && hbsAbValue.equals("2")
				&& hbeAgValue.equals("1") && hbeAbValue.equals("2")
				&& hbcAbValue.equals("2")) {
			resultText = getString(R.string.yingyong_mt_yigan_09);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		} else if (hbsAgValue.equals("2") && hbsAbValue.equals("2")
				&& hbeAgValue.equals("1") && hbeAbValue.equals("2")
				&& hbcAbValue.equals("1")) {
			resultText = getString(R.string.yingyong_mt_yigan_10);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		} else if (hbsAgValue.equals("2") && hbsAbValue.equals("2")
				&& hbeAgValue.equals("1") && hbeAbValue.equals("1")
				&& hbcAbValue.equals("1")) {
			resultText = getString(R.string.yingyong_mt_yigan_11);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		} else if (hbsAgValue.equals("2") && hbsAbValue.equals("1")
				&& hbeAgValue.equals("2") && hbeAbValue.equals("1")
				&& hbcAbValue.equals("2")) {
			resultText = getString(R.string.yingyong_mt_yigan_12);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		} else if (hbsAgValue.equals("2") && hbsAbValue.equals("1")
				&& hbeAgValue.equals("1") && hbeAbValue.equals("2")
				&& hbcAbValue.equals("2")) {
			resultText = getString(R.string.yingyong_mt_yigan_13);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		} else if (hbsAgValue.equals("2") && hbsAbValue.equals("1")
				&& hbeAgValue.equals("1") && hbeAbValue.equals("2")
				&& hbcAbValue.equals("1")) {
			// Reuses the yigan_13 message of the previous branch with one extra character
			// appended, so the two patterns still produce different text.
			resultText = getString(R.string.yingyong_mt_yigan_13) + "\u3002";
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		} else if (hbsAgValue.equals("2") && hbsAbValue.equals("2")
				&& hbeAgValue.equals("2") && hbeAbValue.equals("1")
				&& hbcAbValue.equals("2")) {
			resultText = getString(R.string.yingyong_mt_yigan_14);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		} else if (hbsAgValue.equals("1") && hbsAbValue.equals("1")
				&& hbeAgValue.equals("1") && hbeAbValue.equals("1")
				&& hbcAbValue.equals("1")) {
			// All five values "1" land here, because each earlier branch requires at least one
			// "2".
			resultText = getString(R.string.yingyong_mt_yigan_15);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		} else if (hbsAgValue.equals("2") && hbsAbValue.equals("2")
				&& hbeAgValue.equals("2") && hbeAbValue.equals("2")
				&& hbcAbValue.equals("2")) {
			resultText = getString(R.string.yingyong_mt_yigan_16);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		} else if (hbsAgValue.equals("2") && hbsAbValue.equals("2")
				&& hbeAgValue.equals("2") && hbeAbValue.equals("2")
				&& hbcAbValue.equals("1")) {
			resultText = getString(R.string.yingyong_mt_yigan_17);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		} else if (hbsAgValue.equals("2") && hbsAbValue.equals("2")
				&& hbeAgValue.equals("2") && hbeAbValue.equals("1")
				&& hbcAbValue.equals("1")) {
			resultText = getString(R.string.yingyong_mt_yigan_18);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		} else if (hbsAgValue.equals("2") && hbsAbValue.equals("1")
				&& hbeAgValue.equals("2") && hbeAbValue.equals("2")
				&& hbcAbValue.equals("2")) {
			resultText = getString(R.string.yingyong_mt_yigan_19);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		} else if (hbsAgValue.equals("2") && hbsAbValue.equals("1")
				&& hbeAgValue.equals("2") && hbeAbValue.equals("1")
				&& hbcAbValue.equals("1")) {
			resultText = getString(R.string.yingyong_mt_yigan_20);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		} else if (hbsAgValue.equals("1") && hbsAbValue.equals("2")
				&& hbeAgValue.equals("2") && hbeAbValue.equals("2")
				&& hbcAbValue.equals("1")) {
			resultText = getString(R.string.yingyong_mt_yigan_21);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		} else if (hbsAgValue.equals("2") && hbsAbValue.equals("1")
				&& hbeAgValue.equals("2") && hbeAbValue.equals("2")
				&& hbcAbValue.equals("1")) {
			resultText = getString(R.string.yingyong_mt_yigan_22);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		} else if (hbsAgValue.equals("1") && hbsAbValue.equals("2")
				&& hbeAgValue.equals("2") && hbeAbValue.equals("1")
				&& hbcAbValue.equals("1")) {
			resultText = getString(R.string.yingyong_mt_yigan_23);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		} else if (hbsAgValue.equals("1") && hbsAbValue.equals("2")
				&& hbeAgValue.equals("1") && hbeAbValue.equals("2")
				&& hbcAbValue.equals("1")) {
			resultText = getString(R.string.yingyong_mt_yigan_24);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		} else {
			// Fallback for every combination that no branch above matched.
			resultText = getString(R.string.yingyong_mt_yigan_25);
			AppUtils.setStyledText(resultView, resultText, 5, -1);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Switches on the button id alone. Each id belongs to exactly one group, so the matching
		// field is updated whichever group fired. The -1 id sent by clearCheck hits the default
		// case.
		switch (checkedId) {
		case R.id.activity_yingyong_mt_hepatitis_b_HBsAg_right:
			hbsAgValue = "1";
			break;
		case R.id.activity_yingyong_mt_hepatitis_b_HBsAg_negative:
			hbsAgValue = "2";
			break;
		case R.id.activity_yingyong_mt_hepatitis_b_HBsAb_right:
			hbsAbValue = "1";
			break;
		case R.id.activity_yingyong_mt_hepatitis_b_HBsAb_negative:
			hbsAbValue = "2";
			break;
		case R.id.activity_yingyong_mt_hepatitis_b_HBeAg_right:
			hbeAgValue = "1";
			break;
		case R.id.activity_yingyong_mt_hepatitis_b_HBeAg_negative:
			hbeAgValue = "2";
			break;
		case R.id.activity_yingyong_mt_hepatitis_b_HBeAb_right:
			hbeAbValue = "1";
			break;
		case R.id.activity_yingyong_mt_hepatitis_b_HBeAb_negative:
			hbeAbValue = "2";
			break;
		case R.id.activity_yingyong_mt_hepatitis_b_HBcAb_right:
			hbcAbValue = "1";
			break;
		case R.id.activity_yingyong_mt_hepatitis_b_HBcAb_negative:
			hbcAbValue = "2";
			break;
		default:
			break;
		}
	}
}
