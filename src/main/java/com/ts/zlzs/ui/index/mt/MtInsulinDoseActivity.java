/*
 * Screen that turns three typed numbers (height, weight and blood sugar) and a sex choice into a
 * dose shown in U per day. setViews binds the three inputs, gives each a length-limiting watcher
 * and registers the sex radio group, whose callback keeps sexType current. On the count button
 * handleTitleClick copies the field texts into the string fields, checkInputs rejects the first
 * empty or lone-dot value with a toast, and only then does calculateDose parse them and write the
 * result. The clear button empties the inputs and the result but leaves sexType as it is.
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
 * 医学计算器   胰岛素剂量计算
 */
public class MtInsulinDoseActivity extends MtBaseContentActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup sexGroup;

    private EditText heightInput;
    private EditText weightInput;
    private EditText sugarInput;
    private TextView resultView;

    /**
     * Snapshots of the three input texts, taken on each count press; checkInputs and calculateDose
     * read these rather than the views.
     */
    private String heightText;
    private String weightText;
    private String sugarText;
    private String doseText;
    /**
     * Sex code read by calculateDose: "1" is set by the male button and "2" by the female one. It
     * starts at "1", so the male formula is used until the female button is checked.
     */
    private String sexType = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_toolhandbook_mt_yidaosu_layout);
        setViews();
    }

    @Override
    public void setTitleViews() {
        super.setTitleViews();
        titleText.setText(R.string.toolhandbook_mt_insulin_dose);
    }

    @Override
    public void setViews() {
        super.setViews();
        heightInput = (EditText) findViewById(R.id.activity_yingyong_mt_yidaosu_edt_height_content);
        weightInput = (EditText) findViewById(R.id.activity_yingyong_mt_yidaosu_edt_weight_content);
        sugarInput = (EditText) findViewById(R.id.activity_yingyong_mt_yidaosu_edt_blood_sugar_content);
        resultView = (TextView) findViewById(R.id.activity_yingyong_mt_yidaosu_tv_result);

        sexGroup = (RadioGroup) findViewById(R.id.activity_yingyong_mt_yidaosu_rg_sex);
        sexGroup.setOnCheckedChangeListener(this);

        // Limits the field length. With no dot, text over 10 characters is cut to its first 10,
        // the cursor moves to the end and a cap of 11 is installed. Once a dot appears at index i,
        // the cap becomes i + 11, so "170." gives 14. setFilters replaces any earlier filters on
        // the field.
        heightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                if (posDot < 0) {
                    if (temp.length() > 10) {
                        // setText fires this watcher again from inside itself; the cut text has 10
                        // characters, so that nested call changes nothing.
                        heightInput.setText(temp.substring(0, 10));
                        heightInput.setSelection(10);
                        heightInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
                    }
                }
                if (temp.contains(".")) {
                    int len = (temp.substring(0, posDot)).length();
                    heightInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(len + 11) });
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same length rule as the height watcher, applied to the weight field.
        weightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                if (posDot < 0) {
                    if (temp.length() > 10) {
                        weightInput.setText(temp.substring(0, 10));
                        weightInput.setSelection(10);
                        weightInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
                    }
                }
                if (temp.contains(".")) {
                    int len = (temp.substring(0, posDot)).length();
                    weightInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(len + 11) });
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same length rule again, for the blood sugar field.
        sugarInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                if (posDot < 0) {
                    if (temp.length() > 10) {
                        sugarInput.setText(temp.substring(0, 10));
                        sugarInput.setSelection(10);
                        sugarInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
                    }
                }
                if (temp.contains(".")) {
                    int len = (temp.substring(0, posDot)).length();
                    sugarInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(len + 11) });
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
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
            case R.id.view_yingyong_mt_content_input_iv_clear:
                KeyboardUtils.hideKeyBoard(this);
                heightInput.setText("");
                weightInput.setText("");
                sugarInput.setText("");
                resultView.setText("");
                break;
            case R.id.view_yingyong_mt_content_result_iv_count:
                KeyboardUtils.hideKeyBoard(this);
                // The texts are captured before validation because checkInputs and calculateDose
                // work on these fields, not on the views.
                heightText = heightInput.getText().toString();
                weightText = weightInput.getText().toString();
                sugarText = sugarInput.getText().toString();
                if (checkInputs()) {
                    calculateDose();
                }
                break;
        }
    }

    /**
     * Checks height, then weight, then sugar. The first field that is empty or holds only "." gets
     * its own toast and the method returns false, so at most one toast shows per press.
     */
    private boolean checkInputs() {
        boolean result = false;
        if (TextUtils.isEmpty(heightText) || heightText.equals(".")) {
            showShortToastRes(R.string.toolhandbook_mt_qsrsg);
        } else if (TextUtils.isEmpty(weightText) || weightText.equals(".")) {
            showShortToastRes(R.string.toolhandbook_mt_qsrtz);
        } else if (TextUtils.isEmpty(sugarText) || sugarText.equals(".")) {
            showShortToastRes(R.string.toolhandbook_mt_yidaosu_qsrkfxt);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Height is divided by 100 before use, so 170 becomes 1.7. The dose is (weight / (h × k) − h)
     * × (sugar − 5) × 2, with k = 14.3 when sexType is "1" and 13.2 otherwise, formatted to two
     * decimals. A sugar value under 5 makes the factor, and so the dose, negative.
     */
    private void calculateDose() {
        double height = Double.valueOf(heightText);
        double weight = Double.valueOf(weightText);
        double sugar = Double.valueOf(sugarText);
        DecimalFormat df = new DecimalFormat("0.00");
        if (sexType.equals("1")) {
            // Example for the male branch with 170, 70 and 10: 1.7 × 14.3 = 24.31, 70 / 24.31 ≈
            // 2.8795, minus 1.7 gives 1.1795, and × (10 − 5) × 2 = 11.795, shown as "11.79" under
            // DecimalFormat's half-even rounding.
            double doseResult = (weight / (height / 100 * 14.3) - height / 100) * ((sugar - 5) * 2);
            doseText = df.format(doseResult);
        } else {
            // With the same inputs the female branch gives 1.7 × 13.2 = 22.44, 70 / 22.44 ≈
            // 3.1194, and (3.1194 − 1.7) × 10 ≈ 14.19.
            double doseResult = (weight / (height / 100 * 13.2) - height / 100) * ((sugar - 5) * 2);
            doseText = df.format(doseResult);
        }
        resultView.setText(doseText + "U/" + getString(R.string.toolhandbook_mt_day));
    }

    /**
     * Any checked id other than the two sex buttons leaves sexType unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.activity_yingyong_mt_yidaosu_sex_male:
                sexType = "1";
                break;
            case R.id.activity_yingyong_mt_yidaosu_sex_female:
                sexType = "2";
                break;
        }
    }
}
