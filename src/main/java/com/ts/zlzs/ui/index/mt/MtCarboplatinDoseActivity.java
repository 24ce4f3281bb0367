/*
 * Computes a carboplatin dose in milligrams from sex, age, weight, serum creatinine and a chosen
 * AUC value, and shows it with two decimals. onCreate fills the fixed AUC option list before
 * setViews binds the widgets and listeners. The three typed fields share one length-limiting
 * watcher pattern. Clicks reach handleTitleClick, which opens the AUC picker, clears the form, or
 * runs validateInput and then the dose formula. onCheckedChanged keeps the sex choice in sexCode,
 * which is read only when the dose is computed.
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
import java.util.List;

/**
 * @ClassName: MtCarboplatinDoseActivity
 * @Description: 运用-肿瘤科-卡铂剂量计算-主界面
 * 
 */
public class MtCarboplatinDoseActivity extends MtBaseContentActivity implements RadioGroup.OnCheckedChangeListener {

    /** 性别 **/
    private RadioGroup sexGroup;
    /** 年龄 **/
    private EditText ageEdit;
    /** 体重 **/
    private EditText weightEdit;
    /** 血清肌酐 **/
    private EditText bloodCreatinineEdit;
    /** AUC输入值 **/
    private TextView aucView;
    /** 计算结果 **/
    private TextView resultView;

    /** 性别的代码 **/
    private String sexCode = "1";
    /** 计算结果**/
    private String doseResult;
    /** AUC选项 **/
    private List<String> aucOptions = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setViews, because setViews looks up every widget by id in
        // it.
        setContentLayout(R.layout.act_toolhandbook_mt_kabojiliang_layout);
        // The picker later shows these six values in the order they are added here.
        loadAucOptions();
        setViews();
    }

    @Override
    public void setTitleViews() {
        super.setTitleViews();
        titleText.setText(R.string.toolhandbook_mt_carboplatin_dose);
    }
    /**
     * <p>Title: loadAucOptions</p>
     * <p>Description: 加载AUC选项到列表中</p> 
     */
    private void loadAucOptions() {
        // Each option is a plain number string, because the chosen text is parsed with
        // Double.valueOf when the dose is computed.
        aucOptions.add("5");
        aucOptions.add("6");
        aucOptions.add("7");
        aucOptions.add("8");
        aucOptions.add("9");
        aucOptions.add("10");
    }

    @Override
    public void setViews() {
        super.setViews();
        ageEdit = (EditText) findViewById(R.id.activity_yingyong_mt_kabojiliang_edt_age_content);
        weightEdit = (EditText) findViewById(R.id.activity_yingyong_mt_kabojiliang_edt_weight_content);
        bloodCreatinineEdit = (EditText) findViewById(R.id.activity_yingyong_mt_kabojiliang_edt_blood_content);
        aucView = (TextView) findViewById(R.id.activity_yingyong_mt_kabojiliang_tv_auc_content);
        resultView = (TextView) findViewById(R.id.activity_yingyong_mt_kabojiliang_tv_result);
        
        sexGroup = (RadioGroup) findViewById(R.id.activity_yingyong_mt_kabojiliang_rg_sex);
        // Registering this activity routes sex changes to onCheckedChanged, which updates sexCode.
        sexGroup.setOnCheckedChangeListener(this);
        // The AUC view uses this activity as its click listener, and its id has its own case in
        // handleTitleClick.
        aucView.setOnClickListener(this);
        ageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String s1 = s.toString();
                // Without a decimal point, text longer than 10 characters is cut back to its first
                // 10 and the cursor moved to the end. The 11-character filter leaves room for one
                // more character, such as a dot. Example: typing an 11th digit after "1234567890"
                // restores "1234567890". The setText call fires this watcher again, but the
                // 10-character text passes both checks unchanged.
                if (!s1.contains(".") && s1.length() > 10) {
                    ageEdit.setText(s1.substring(0, 10));
                    ageEdit.setSelection(10);
                    ageEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
                }
                // With a dot, the limit becomes 11 plus the length of the integer part, which
                // allows the dot and up to 10 digits after it. For "72.5" the integer part "72"
                // gives a limit of 13. The new filter replaces any earlier one and stays in force
                // after the dot is deleted.
                if (s1.contains(".")) {
                    String tempStr = s1.substring(0, s1.indexOf(".")).toString();
                    ageEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11 + tempStr.length()) });
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same length rule as the age field, applied to the weight text.
        weightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String s1 = s.toString();
                if (!s1.contains(".") && s1.length() > 10) {
                    weightEdit.setText(s1.substring(0, 10));
                    weightEdit.setSelection(10);
                    weightEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
                }
                if (s1.contains(".")) {
                    String tempStr = s1.substring(0, s1.indexOf(".")).toString();
                    weightEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11 + tempStr.length()) });
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same length rule again, applied to the serum creatinine text.
        bloodCreatinineEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String s1 = s.toString();
                if (!s1.contains(".") && s1.length() > 10) {
                    bloodCreatinineEdit.setText(s1.substring(0, 10));
                    bloodCreatinineEdit.setSelection(10);
                    bloodCreatinineEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
                }
                if (s1.contains(".")) {
                    String tempStr = s1.substring(0, s1.indexOf(".")).toString();
                    bloodCreatinineEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11 + tempStr.length()) });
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
    protected void handleTitleClick(int id) {
        // Ids come from the title back button, the AUC view and the base layout's clear and count
        // buttons, and each handled branch first hides the soft keyboard.
        switch (id) {
            case R.id.title_iv_left:
                KeyboardUtils.hideKeyBoard(MtCarboplatinDoseActivity.this);
                this.finish();
                break;
            case R.id.activity_yingyong_mt_kabojiliang_tv_auc_content:
                KeyboardUtils.hideKeyBoard(MtCarboplatinDoseActivity.this);
                // The picker width follows inputValueText from the base class. Choosing a value
                // only writes it into aucView, where validateInput and the dose formula read it.
                new ListPickerDialog(MtCarboplatinDoseActivity.this, inputValueText.getWidth(), "AUC(mg/mL/min)", aucOptions, new ListPickerDialog.OnValueSetListener() {
                    @Override
                    public void onValueSet(String value) {
                        aucView.setText(value);
                    }
                });
                break;
            // Clearing empties every text view and the result but leaves sexCode and the checked
            // radio button as they were.
            case R.id.view_yingyong_mt_content_input_iv_clear:
                KeyboardUtils.hideKeyBoard(MtCarboplatinDoseActivity.this);
                ageEdit.setText("");
                weightEdit.setText("");
                bloodCreatinineEdit.setText("");
                aucView.setText("");
                resultView.setText("");
                break;
            case R.id.view_yingyong_mt_content_result_iv_count:
                KeyboardUtils.hideKeyBoard(MtCarboplatinDoseActivity.this);
                // Parsing happens only after validateInput has rejected empty fields and a lone
                // dot.
                if (validateInput()) {
                    // The "0.00" pattern always shows two decimals, so 469.4 becomes "469.40".
                    DecimalFormat df = new DecimalFormat("0.00");
                    double age = Double.valueOf(ageEdit.getText().toString());
                    double weight = Double.valueOf(weightEdit.getText().toString());
                    double bloodCreatinine = Double.valueOf(bloodCreatinineEdit.getText().toString());
                    double auc = Double.valueOf(aucView.getText().toString());
                    // With sexCode "1" the weight factor is 1.23, otherwise 1.03, and the dose is
                    // AUC times (the age-weight-creatinine term plus 25). Example, male, age 60,
                    // weight 70, creatinine 100, AUC 5: 80*86.1/100 = 68.88, plus 25 is 93.88,
                    // times 5 gives "469.40". The same inputs for a female give 57.68 + 25 =
                    // 82.68, times 5, "413.40".
                    if (sexCode.equals("1")) {
                        doseResult = df.format((((140.0 - age) * (weight * 1.23) / bloodCreatinine) + 25) * auc);
                    } else {
                        doseResult = df.format((((140.0 - age) * (weight * 1.03) / bloodCreatinine) + 25) * auc);
                    }
                    // The unit is appended only for display, so doseResult holds just the
                    // formatted number.
                    resultView.setText(doseResult + "mg");
                }
                break;
            default:
                break;
        }
    }

    /**
     * <p>Title: validateInput</p>
     * <p>Description: 验证用户输入</p>
     * @return 输入是否有效
     */
    private boolean validateInput() {
        // Checks run in form order (age, weight, creatinine, then AUC) and stop at the first
        // failure, so each press shows at most one toast. A lone "." counts as missing, since
        // Double.valueOf would throw on it.
        boolean flag = false;
        if (TextUtils.isEmpty(ageEdit.getText().toString()) || ageEdit.getText().toString().equals(".")) {
            showShortToastRes(R.string.toolhandbook_mt_qsrnl);
            flag = false;
        } else if (TextUtils.isEmpty(weightEdit.getText().toString()) || weightEdit.getText().toString().equals(".")) {
            showShortToastRes(R.string.toolhandbook_mt_qsrtz);
            flag = false;
        } else if (TextUtils.isEmpty(bloodCreatinineEdit.getText().toString()) || bloodCreatinineEdit.getText().toString().equals(".")) {
            showShortToastRes(R.string.toolhandbook_mt_kabojiliang_qsrxjg);
            flag = false;
        } else {
            // In this class the AUC text is only set by the picker or cleared, so emptiness is the
            // only check here.
            if (TextUtils.isEmpty(aucView.getText().toString())) {
                showShortToastRes(R.string.toolhandbook_mt_kabojiliang_qxzauc);
                flag = false;
            } else {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        KeyboardUtils.hideKeyBoard(MtCarboplatinDoseActivity.this);
        // Any other id leaves sexCode unchanged; its initial value "1" selects the male branch of
        // the dose formula.
        switch (checkedId) {
            case R.id.activity_yingyong_mt_kabojiliang_sex_male:
                sexCode = "1";
                break;
            case R.id.activity_yingyong_mt_kabojiliang_sex_female:
                sexCode = "2";
                break;
        }
    }
}
