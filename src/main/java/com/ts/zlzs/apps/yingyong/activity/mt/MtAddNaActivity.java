/*
 * Computes a sodium replenishment dose from body weight, serum sodium, sex and a chosen supplement
 * form. The form list is loaded from a string array before the views are set up, chosen in an
 * OptionPickerDialog, and mapped to an index by selectStyleIndex. The calculate button runs
 * validateInput and then calculateDose. calculateDose reads both inputs, applies (142 − sodium) ×
 * weight × a factor chosen by form and sex, and writes the result with its unit. The clear button
 * empties the inputs, form label and result, but sex and the last form index keep their values.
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
import com.ts.zlzs.utils.ActivityTransitionUtils;
import com.ts.zlzs.utils.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 补钠
 */
public class MtAddNaActivity extends MtBaseContentActivity implements RadioGroup.OnCheckedChangeListener {

    EditText weightInput; // 体重
    EditText naInput; // 血钠
    private RadioGroup sexGroup; // 性别
    TextView styleText; // 补钠方式
    private TextView resultText; // 计算结果
    /**
     * Selects the case in calculateDose; it stays 0 until selectStyleIndex matches a label.
     */
    private int styleIndex; // 补钠方式
    private List<String> styleOptions = new ArrayList<String>();  // 补钠方式

    private double weight; // 体重
    private double naValue; // 血钠
    /**
     * Only "1" selects the male factors; any other value takes the female ones.
     */
    private String sex = "1"; // 默认男：1 女：2
    private double dose; // 计量
    private String doseText; // 计量String

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_yingyong_mt_add_na_layout);
        // Must run before any picker opens, since the dialog is given this list.
        loadStyleOptions();
        initViews();
    }

    private void loadStyleOptions() {
        // Arrays.asList returns a fixed-size list backed by the array, and it replaces the empty
        // ArrayList set at declaration.
        styleOptions = Arrays.asList(getResources().getStringArray(R.array.yingyongMedicalToolAddNa));
    }

    @Override
    public void setupTitle() {
        super.setupTitle();
        titleText.setText(R.string.yingyong_mt_add_na);
    }

    @Override
    public void initViews() {
        super.initViews();
        weightInput = (EditText) findViewById(R.id.activity_yingyong_mt_add_na_edt_weight_content);
        naInput = (EditText) findViewById(R.id.activity_yingyong_mt_add_na_edt_na_content);
        sexGroup = (RadioGroup) findViewById(R.id.activity_yingyong_mt_add_na_rg_sex);
        styleText = (TextView) findViewById(R.id.activity_yingyong_mt_add_na_tv_style_content);
        resultText = (TextView) findViewById(R.id.activity_yingyong_mt_add_na_tv_result);
        styleText.setOnClickListener(this);
        sexGroup.setOnCheckedChangeListener(this);
        weightInput.addTextChangedListener(new WeightTextWatcher(this));
        naInput.addTextChangedListener(new NaTextWatcher(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_yingyong_mt_add_na_tv_style_content: // 补钠方式
            	AppUtils.hideKeyboard(this);
                // The dialog is sized to the width of the base class's inputText view.
                new OptionPickerDialog(this, inputText.getWidth(),"补钠方式", styleOptions, new StyleSelectCallback(this));
                break;
    
            case R.id.view_yingyong_mt_content_input_iv_clear: // 清除
            	AppUtils.hideKeyboard(this);
                // Clearing resets the four text views only; sex and styleIndex keep their values.
                naInput.setText("");
                weightInput.setText("");
                styleText.setText("");
                resultText.setText("");
                break;
                
            case R.id.view_yingyong_mt_content_result_iv_count: // 计算
            	AppUtils.hideKeyboard(this);
                // calculateDose parses the inputs directly, so it runs only after validation
                // passes.
                if (validateInput()) {
                    calculateDose(styleIndex);
                }
                break;
                
            case R.id.title_btn_left:
            	AppUtils.hideKeyboard(this);
            	finish();
				ActivityTransitionUtils.exit(this);
            	break;

            default:
                break;
        }
    }

    private boolean validateInput() {
        boolean result = true;
        // Rejects an empty field or a lone decimal point. Only the first failing field's message
        // is shown, and the fields after it are not checked.
        if (TextUtils.isEmpty(weightInput.getText().toString()) || weightInput.getText().toString().equals(".")) {
            showMessage(getString(R.string.yingyong_mt_qsrtz));
            result = false;
        } else if (TextUtils.isEmpty(naInput.getText().toString()) || naInput.getText().toString().equals(".")) {
            showMessage(getString(R.string.yingyong_mt_addna_qsrxn));
            result = false;
        } else if (TextUtils.isEmpty(styleText.getText().toString())) {
            showMessage(getString(R.string.yingyong_mt_addna_qsrbnfs));
            result = false;
        }
        return result;
    }

    /**
     * Maps a form label to styleIndex by comparing it with five labels from resources, in the same
     * order as the cases in calculateDose. An empty or unmatched label leaves styleIndex
     * unchanged.
     */
    final void selectStyleIndex(String type) {
        if (!TextUtils.isEmpty(type)) {
            if (type.equals(getString(R.string.yingyong_mt_addna_nacl))) {
                styleIndex = 0;
            } else if (type.equals(getString(R.string.yingyong_mt_addna_najia))) {
                styleIndex = 1;
            } else if (type.equals(getString(R.string.yingyong_mt_addna_slys))) {
                styleIndex = 2;
            } else if (type.equals(getString(R.string.yingyong_mt_addna_3nacl))) {
                styleIndex = 3;
            } else if (type.equals(getString(R.string.yingyong_mt_addna_5nacl))) {
                styleIndex = 4;
            }
        }
    }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Changing sex hides the keyboard; the stored value takes effect at the next calculation.
		AppUtils.hideKeyboard(this);
        switch (checkedId) {
            case R.id.activity_yingyong_mt_add_na_sex_male:
                sex = "1";
                break;
                
            case R.id.activity_yingyong_mt_add_na_sex_female:
                sex = "2";
                break;
        }
	}

    private void calculateDose(int styleIndex) {
        // Results always show three decimals.
        DecimalFormat format = new DecimalFormat("0.000");
        naValue = Double.valueOf(naInput.getText().toString());
        weight = Double.valueOf(weightInput.getText().toString());
        // Every branch scales the sodium shortfall below 142 by weight, so sodium above 142 gives
        // a negative dose. Example: 60 kg, sodium 130, male, index 0 gives 12 × 60 × 0.035 =
        // 25.200g. A female at index 2 gives 12 × 60 × 3.247 = 2337.840ml. An index outside 0 to 4
        // writes no result.
        switch (styleIndex) {
            case 0: // 氯化钠（g）
                if (sex.equals("1")) {
                    dose = (142 - naValue) * weight * 0.035;
                } else {
                    dose = (142 - naValue) * weight * 0.029;
                }
                doseText = format.format(dose);
                resultText.setText(doseText + "g");
                break;

            case 1: // 钠（mmol）
                if (sex.equals("1")) {
                    // Example: 12 × 60 × 0.6 gives 432.000mmol.
                    dose = (142 - naValue) * weight * 0.6;
                } else {
                    dose = (142 - naValue) * weight * 0.5;
                }
                doseText = format.format(dose);
                resultText.setText(doseText + "mmol");
                break;

            case 2:// 生理盐水（ml）
                if (sex.equals("1")) {
                    dose = (142 - naValue) * weight * 3.896;
                } else {
                    dose = (142 - naValue) * weight * 3.247;
                }
                doseText = format.format(dose);
                resultText.setText(doseText + "ml");
                break;

            case 3: // 3%NaCl（ml）
                // Example: 12 × 60 × 1.169 gives 841.680ml.
                if (sex.equals("1")) {
                    dose = (142 - naValue) * weight * 1.169;
                } else {
                    dose = (142 - naValue) * weight * 0.974;
                }
                doseText = format.format(dose);
                resultText.setText(doseText + "ml");
                break;

            case 4: // 5%NaCl（ml）
                // Example: 12 × 60 × 0.701 gives 504.720ml.
                if (sex.equals("1")) {
                    dose = (142 - naValue) * weight * 0.701;
                } else {
                    dose = (142 - naValue) * weight * 0.584;
                }
                doseText = format.format(dose);
                resultText.setText(doseText + "ml");
                break;

        }
    }
}
