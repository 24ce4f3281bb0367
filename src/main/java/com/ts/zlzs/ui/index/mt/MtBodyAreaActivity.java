/*
 * Computes body surface area in square metres from height, weight and sex. setViews adds the two
 * number fields and the sex group to the shared base views, and the sex group keeps sexCode up to
 * date. In handleTitleClick the count branch validates both fields, applies a linear formula with
 * male or female coefficients and shows the result to two decimals. The clear branch empties both
 * fields and the result.
 */
package com.ts.zlzs.ui.index.mt;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvivel.libs.util.KeyboardUtils;
import com.ts.zlzs.R;

import java.text.DecimalFormat;

/**
 * 体表面积
 */
public class MtBodyAreaActivity extends MtBaseContentActivity implements RadioGroup.OnCheckedChangeListener{

	/**
	 * Last formatted result; only the count branch writes it.
	 */
	private String resultText;
	/**计算时用到的身高体重值*/
	private EditText heightInput = null;
	private EditText weightInput = null;
	/**性别选择按钮*/
	private RadioGroup sexGroup = null;
	/**计算结果*/
	private TextView resultView = null;
	/**性别编码*/
	private String sexCode = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_toolhandbook_mt_body_area_layout);
		setViews();
	}

	@Override
	public void setTitleViews() {
		super.setTitleViews();
		titleText.setText(R.string.toolhandbook_mt_body_area);
	}
	@Override
	public void setViews() {
		super.setViews();
		heightInput = (EditText) findViewById(R.id.activity_yingyong_mt_body_area_edt_height_content);
		weightInput = (EditText) findViewById(R.id.activity_yingyong_mt_body_area_edt_weight_content);
		resultView = (TextView) findViewById(R.id.activity_yingyong_mt_body_area_tv_result);
		sexGroup = (RadioGroup) findViewById(R.id.activity_yingyong_mt_body_area_rg_sex);
		sexGroup.setOnCheckedChangeListener(this);
		//实时限制位数
		heightInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Text without a dot is cut back to 10 characters and the limit set to 11, leaving
				// room for one dot. The setText call re-enters this watcher with 10 characters, so
				// there is no second cut. With a dot at index k the limit becomes k + 11, so
				// "170.5" allows 14 characters.
				String string = s.toString();
				if (!string.contains(".") && string.length() > 10) {
					heightInput.setText(string.substring(0, 10));
					heightInput.setSelection(10);
					heightInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
				}
				if (string.contains(".")) {
					int index = string.indexOf(".");
					String sub = string.substring(0, index);
					heightInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(sub.length() + 11) });
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		//实时限制位数
		weightInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Same length rule as the height field.
				String string = s.toString();
				if (!string.contains(".") && string.length() > 10) {
					weightInput.setText(string.substring(0, 10));
					weightInput.setSelection(10);
					weightInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
				}
				if (string.contains(".")) {
					int index = string.indexOf(".");
					String sub = string.substring(0, index);
					weightInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(sub.length() + 11) });
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	@Override
	protected void handleTitleClick(int resId) {
		switch (resId) {
		case R.id.title_iv_left:
			finish();
			break;
		case R.id.view_yingyong_mt_content_input_iv_clear:
			KeyboardUtils.hideKeyBoard(this);
			heightInput.setText("");
			weightInput.setText("");
			resultView.setText("");
			break;
		case R.id.view_yingyong_mt_content_result_iv_count:
			KeyboardUtils.hideKeyBoard(this);
			// Height is checked before weight, and only the first missing one is reported. A lone
			// "." counts as missing because Double.valueOf cannot parse it.
			if (TextUtils.isEmpty(heightInput.getText().toString())
					|| heightInput.getText().toString().equals(".")) {
				showShortToastRes(R.string.toolhandbook_mt_qsrsg);
			} else if (TextUtils.isEmpty(weightInput.getText().toString())
					|| weightInput.getText().toString().equals(".")) {
				showShortToastRes(R.string.toolhandbook_mt_qsrtz);
			} else {
				DecimalFormat decimalFormat = new DecimalFormat("0.00");
				double heightValue = Double.valueOf(heightInput.getText().toString());
				double weightValue = Double.valueOf(weightInput.getText().toString());
				double resultValue;
				// The male formula is 0.00607 × height + 0.0127 × weight − 0.0698. For example,
				// 170 and 60 give 1.0319 + 0.762 − 0.0698 = 1.7241, shown as "1.72" followed by
				// the square-metre sign. The female formula uses 0.00586, 0.0126 and 0.0461
				// instead.
				if (sexCode.equals("1")) {
					resultValue = 0.00607*heightValue+0.0127*weightValue-0.0698;
				}else {
					resultValue = 0.00586*heightValue+0.0126*weightValue-0.0461;
				}
				resultText = decimalFormat.format(resultValue);
				resultView.setText(resultText+"\u33a1");
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 性别切换
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// Any id other than the two sex buttons leaves sexCode unchanged.
		switch (checkedId) {
		case R.id.activity_yingyong_mt_body_area_sex_male:
			sexCode = "1";
			break;
		case R.id.activity_yingyong_mt_body_area_sex_female:
			sexCode = "2";
			break;
		default:
			break;
		}
	}
}
