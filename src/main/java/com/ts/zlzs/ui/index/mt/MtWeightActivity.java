/*
 * Screen that computes body mass index from a weight and a height typed into two fields. setViews
 * binds both fields and gives each the same length-limiting watcher. The count button in
 * handleTitleClick checks weight and then height, parses both and writes the index with one
 * decimal. The clear button empties both fields and the result.
 */
package com.ts.zlzs.ui.index.mt;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivel.libs.util.KeyboardUtils;
import com.ts.zlzs.R;

import java.text.DecimalFormat;

/**
 * 医学计算器   身体质量指数(BMI)
 */
public class MtWeightActivity extends MtBaseContentActivity {

    private EditText weightInput;
    private EditText heightInput;

    private TextView resultView;

    /**
     * Set on each count press from the parsed inputs; the screen shows bmiText with the unit
     * appended.
     */
    private String bmiText;
    private double heightValue;
    private double weightValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_toolhandbook_mt_weight_layout);
        setViews();
    }

    @Override
    public void setTitleViews() {
        super.setTitleViews();
        titleText.setText(R.string.toolhandbook_mt_weight);
    }

    @Override
    public void setViews() {
        super.setViews();
        weightInput = (EditText) findViewById(R.id.activity_yingyong_mt_weight_content);
        heightInput = (EditText) findViewById(R.id.activity_yingyong_mt_weight_edt_height_content);
        resultView = (TextView) findViewById(R.id.activity_yingyong_mt_weight_tv_result);

        // Without a dot, text over 10 characters is cut to its first 10, with the cursor at the
        // end and a cap of 11. With a dot at index i, the cap becomes i + 11, so "65." gives 13.
        // setText retriggers the watcher, but the 10-character text does not match that branch
        // again.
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

        // Same length rule, applied to the height field.
        heightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                if (posDot < 0) {
                    if (temp.length() > 10) {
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
                weightInput.setText("");
                heightInput.setText("");
                resultView.setText("");
                break;
            case R.id.view_yingyong_mt_content_result_iv_count:
                KeyboardUtils.hideKeyBoard(this);
                // A field that is empty or holds only "." gets its own toast and stops the count.
                // Weight is checked first, so at most one toast appears per press.
                if (TextUtils.isEmpty(weightInput.getText().toString()) || weightInput.getText().toString().equals(".")) {
                    showShortToast(getString(R.string.toolhandbook_mt_qsrtz));
                    break;
                }
                if (TextUtils.isEmpty(heightInput.getText().toString()) || heightInput.getText().toString().equals(".")) {
                    showShortToast(getString(R.string.toolhandbook_mt_qsrsg));
                    break;
                }
                DecimalFormat df = new DecimalFormat("0.0");
                weightValue = Double.valueOf(weightInput.getText().toString());
                heightValue = Double.valueOf(heightInput.getText().toString());
                // The formula treats height as centimetres, since h × h / 10000 turns cm² into m².
                // Example with 70 and 170: 170 × 170 / 10000 = 2.89, and 70 / 2.89 ≈ 24.22, shown
                // as "24.2kg/㎡".
                bmiText = df.format(weightValue / (heightValue * heightValue / 10000));
                resultView.setText(bmiText + "kg/\u33a1");
                break;
        }
    }
}
