/*
 * Computes a sodium replacement amount from serum sodium, body weight, sex and a chosen sodium
 * preparation. setViews wires the shared base views plus two number fields, a sex radio group and
 * a preparation picker. The picker sets both the visible preparation name and naTypeIndex through
 * applyNaType. On the count button, validateInput checks the inputs and calculateResult multiplies
 * (142 minus sodium) by weight and by a factor chosen from sex and preparation, then shows the
 * formatted amount with its unit.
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
import com.ts.zlzs.ui.index.utils.ListPickerDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 补钠公式计算
 */
public class MtAddNaActivity extends MtBaseContentActivity implements RadioGroup.OnCheckedChangeListener{
	private TextView resultView = null;
	private EditText naInput = null;
	private EditText weightInput = null;
	private RadioGroup sexGroup = null;
	private TextView naTypeView = null;
	/**
	 * Index of the chosen preparation, 0 to 4, set by applyNaType; it stays 0 until a listed name
	 * is picked.
	 */
	private int naTypeIndex;
	private double naValue;
	private double weightValue;
	private double resultValue;
	private String resultText;
	/**
	 * "1" selects the male factors and "2" the female ones; it starts at "1" and changes only when
	 * the radio group reports a change.
	 */
	private String sexCode = "1";
	/**
	 * loadNaTypes replaces this with a fixed-size list backed by the string array, so the picker
	 * items come only from that resource.
	 */
	private List<String> naTypes = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_toolhandbook_mt_add_na_layout);
		// Loads the picker items before setViews, so the list is filled before any picker can
		// open.
		loadNaTypes();
		setViews();
	}
	
	private void loadNaTypes() {
		naTypes = Arrays.asList(getResources().getStringArray(R.array.toolhandbookMedicalToolAddNa));
	}
	
	@Override
	public void setTitleViews() {
		super.setTitleViews();
		titleText.setText(R.string.toolhandbook_mt_add_na);
	}
	@Override
	public void setViews() {
		super.setViews();
		weightInput = (EditText) findViewById(R.id.activity_yingyong_mt_add_na_edt_weight_content);
		naInput = (EditText) findViewById(R.id.activity_yingyong_mt_add_na_edt_na_content);
		sexGroup = (RadioGroup) findViewById(R.id.activity_yingyong_mt_add_na_rg_sex);
		naTypeView = (TextView) findViewById(R.id.activity_yingyong_mt_add_na_tv_style_content);
		resultView = (TextView) findViewById(R.id.activity_yingyong_mt_add_na_tv_result);
		naTypeView.setOnClickListener(MtAddNaActivity.this);
		sexGroup.setOnCheckedChangeListener(this);
		//实时限制位数
		weightInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Text without a dot and longer than 10 characters is cut back to 10, and the
				// limit is set to 11 to leave room for one dot. The setText call re-enters this
				// watcher with 10 characters, so the cut happens only once. With a dot at index k
				// the limit becomes k + 11: "123.4" allows 14 characters, which is three digits,
				// the dot and ten decimals.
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
		//实时限制位数
		naInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same length rule as the weight field: at most 10 characters before a dot and up
				// to 10 after it.
				String string = s.toString();
				if (!string.contains(".") && string.length() > 10) {
					naInput.setText(string.substring(0, 10));
					naInput.setSelection(10);
					naInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							11) });
				}
				if (string.contains(".")) {
					int index = string.indexOf(".");
					String sub = string.substring(0, index);
					naInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(sub.length() + 11) });
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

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
			KeyboardUtils.hideKeyBoard(this);
			finish();
			break;
		case R.id.activity_yingyong_mt_add_na_tv_style_content:
			KeyboardUtils.hideKeyBoard(this);
			// The dialog width comes from the shared input label in the base class. The picked
			// value is shown in the view and turned into naTypeIndex in the same callback.
			new ListPickerDialog(	MtAddNaActivity.this, 
							inputValueText.getWidth(),
							"补钠方式",
							naTypes,
							new ListPickerDialog.OnValueSetListener() {
								@Override
								public void onValueSet(String value) {
									naTypeView.setText(value);
									applyNaType(value);
								}
			});
			break;
		case R.id.view_yingyong_mt_content_input_iv_clear:
			KeyboardUtils.hideKeyBoard(this);
			naInput.setText("");
			weightInput.setText("");
			// Clearing the preparation text makes validateInput refuse the next count until a
			// preparation is picked again, although naTypeIndex and sexCode keep their values.
			naTypeView.setText("");
			resultView.setText("");
			break;
		case R.id.view_yingyong_mt_content_result_iv_count:
			KeyboardUtils.hideKeyBoard(this);
			if (validateInput()) {
				calculateResult(naTypeIndex);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Checks weight, then sodium, then preparation, and shows a toast only for the first one
	 * missing. A lone "." counts as missing because Double.valueOf cannot parse it. Returns true
	 * only when all three are filled.
	 */
	private boolean validateInput() {
		if (TextUtils.isEmpty(weightInput.getText().toString()) || weightInput.getText().toString().equals(".")) {
			showShortToast(getString(R.string.toolhandbook_mt_qsrtz));
		} else if (TextUtils.isEmpty(naInput.getText().toString()) || naInput.getText().toString().equals(".")) {
			showShortToast(getString(R.string.toolhandbook_mt_addna_qsrxn));
		} else if (TextUtils.isEmpty(naTypeView.getText().toString())){
			showShortToast(getString(R.string.toolhandbook_mt_addna_qsrbnfs));
		}else {
			return true;
		}
		
		return false;
	}
	/**
	 * 根据picker中的补钠种类判断需要计算的值
	 */
	private void applyNaType(String naType){
		// Compares the picked text with five string resources in turn; text that matches none
		// leaves naTypeIndex unchanged.
		if (!TextUtils.isEmpty(naType)) {
			if (naType.equals(getString(R.string.toolhandbook_mt_addna_nacl))) {
				naTypeIndex = 0;
			}else if (naType.equals(getString(R.string.toolhandbook_mt_addna_najia))) {
				naTypeIndex = 1;
			}else if (naType.equals(getString(R.string.toolhandbook_mt_addna_slys))) {
				naTypeIndex = 2;
			}else if (naType.equals(getString(R.string.toolhandbook_mt_addna_3nacl))) {
				naTypeIndex = 3;
			}else if (naType.equals(getString(R.string.toolhandbook_mt_addna_5nacl))) {
				naTypeIndex = 4;
			}
		}
	}
	/**
	 * 性别切换
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		KeyboardUtils.hideKeyBoard(this);
		switch (checkedId) {
		case R.id.activity_yingyong_mt_add_na_sex_male:
			sexCode = "1";
			break;
		case R.id.activity_yingyong_mt_add_na_sex_female:
			sexCode = "2";
			break;
		default:
			break;
		}
	}
	/**
	 * @param index  计算哪种补钠方式
	 */
	private void calculateResult(int index){
		// Every case computes (142 - sodium) × weight × factor, with the factor and unit chosen by
		// index and sexCode, and formats the result to three decimals. Example for case 0, male,
		// sodium 130, weight 60: 12 × 60 × 0.035 = 25.2, shown as "25.200g". Sodium above 142
		// gives a negative result.
		DecimalFormat decimalFormat = new DecimalFormat("0.000");
		naValue = Double.valueOf(naInput.getText().toString());
		weightValue = Double.valueOf(weightInput.getText().toString());
		switch (index) {
		case 0:
			if (sexCode.equals("1")) {
				resultValue = (142-naValue)*weightValue*0.035;
			}else {
				resultValue = (142-naValue)*weightValue*0.029;
			}
			resultText = decimalFormat.format(resultValue);
			resultView.setText(resultText+"g");
			break;
		// Case 1 reports an amount in mmol, while cases 2 to 4 report volumes in ml.
		case 1:
			if (sexCode.equals("1")) {
				resultValue = (142-naValue)*weightValue*0.6;
			}else {
				resultValue = (142-naValue)*weightValue*0.5;
			}
			resultText = decimalFormat.format(resultValue);
			resultView.setText(resultText+"mmol");
			break;
		case 2:
			if (sexCode.equals("1")) {
				resultValue = (142-naValue)*weightValue*3.896;
			}else {
				resultValue = (142-naValue)*weightValue*3.247;
			}
			resultText = decimalFormat.format(resultValue);
			resultView.setText(resultText+"ml");
			break;
		case 3:
			if (sexCode.equals("1")) {
				resultValue = (142-naValue)*weightValue*1.169;
			}else {
				resultValue = (142-naValue)*weightValue*0.974;
			}
			resultText = decimalFormat.format(resultValue);
			resultView.setText(resultText+"ml");
			break;
		case 4:
			if (sexCode.equals("1")) {
				resultValue = (142-naValue)*weightValue*0.701;
			}else {
				resultValue = (142-naValue)*weightValue*0.584;
			}
			resultText = decimalFormat.format(resultValue);
			resultView.setText(resultText+"ml");
			break;

		default:
			break;
		}
	}

}
