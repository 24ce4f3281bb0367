/*
 * Estimates daily energy intake in kCal from sex, age, height and weight, scaled by the sum of a
 * disease-based activity factor and a drug factor. onCreate loads both option lists from
 * string-array resources before setViews binds the widgets. Picking a disease or a drug writes the
 * text into its view and maps it to activityFactor or drugFactor. handleTitleClick validates the
 * five inputs, then combines the stored factors with the sex-specific base formula chosen through
 * sexCode. The factors persist between calculations and change only when a new selection matches a
 * known option.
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
 * @ClassName: MtEnergyUseActivity
 * @Description: 运用-肿瘤科-能量摄入计算-主界面
 *
 */
public class MtEnergyUseActivity extends MtBaseContentActivity implements RadioGroup.OnCheckedChangeListener {

    /** 性别 **/
    private RadioGroup sexGroup;
    /** 年龄 **/
    private EditText ageEdit;
    /** 身高 **/
    private EditText heightEdit;
    /** 体重 **/
    private EditText weightEdit;
    /** 疾病 **/
    private TextView diseaseView;
    /** 药物 **/
    private TextView drugView;
    /** 计算结果 **/
    private TextView resultView;
    /** 性别代码 **/
    private String sexCode = "1";
    /** 疾病选项 **/
    private List<String> diseaseOptions = new ArrayList<String>();
    /** 药物选项 **/
    private List<String> drugOptions = new ArrayList<String>();
    /** 活动系数 **/
    private double activityFactor;
    /** 药物系数 **/
    private double drugFactor;
    /** 计算结果 **/
    private String energyResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setViews, because setViews finds every widget by id in it.
        setContentLayout(R.layout.act_toolhandbook_mt_energy_use_layout);
        loadOptions();
        setViews();
    }

    @Override
    public void setTitleViews() {
        super.setTitleViews();
        titleText.setText(R.string.toolhandbook_mt_energy_use);
    }

    /**
     * <p>Title: loadOptions</p>
     * <p>Description: 加载疾病和药物</p> 
     */
    private void loadOptions() {
        // Arrays.asList yields fixed-size lists backed by the resource arrays and replaces the
        // empty lists from the field initialisers. The pickers only read these lists.
        diseaseOptions = Arrays.asList(getResources().getStringArray(R.array.toolhandbookMedicalToolEnergy));
        drugOptions = Arrays.asList(getResources().getStringArray(R.array.toolhandbookMedicalToolEnergyMedicine));
    }

    @Override
    public void setViews() {
        super.setViews();
        ageEdit = (EditText) findViewById(R.id.activity_yingyong_mt_energy_use_edt_age_content);
        weightEdit = (EditText) findViewById(R.id.activity_yingyong_mt_energy_use_edt_weight_content);
        heightEdit = (EditText) findViewById(R.id.activity_yingyong_mt_energy_use_edt_height_content);
        sexGroup = (RadioGroup) findViewById(R.id.activity_yingyong_mt_energy_use_rg_sex);
        diseaseView = (TextView) findViewById(R.id.activity_yingyong_mt_energy_use_tv_disease_content);
        drugView = (TextView) findViewById(R.id.activity_yingyong_mt_energy_use_tv_drug_content);
        resultView = (TextView) findViewById(R.id.activity_yingyong_mt_energy_use_tv_result);
        
        // Both option views and the sex group report to this activity. Option clicks have their
        // own cases in handleTitleClick, and sex changes go to onCheckedChanged.
        diseaseView.setOnClickListener(this);
        drugView.setOnClickListener(this);
        sexGroup.setOnCheckedChangeListener(this);
        
        // Without a dot, text longer than 10 characters is cut back to 10 and the limit set to 11.
        // With a dot, the limit is 11 plus the integer part's length, for example 14 for "175.5".
        // The setText call re-enters this watcher with a 10-character text that passes unchanged.
        ageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String s1 = s.toString();
                if (!s1.contains(".") && s1.length() > 10) {
                    ageEdit.setText(s1.substring(0, 10));
                    ageEdit.setSelection(10);
                    ageEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
                }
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

        // Same length rule as the age field, applied to weight.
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

        // Same length rule again, applied to height.
        heightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String s1 = s.toString();
                if (!s1.contains(".") && s1.length() > 10) {
                    heightEdit.setText(s1.substring(0, 10));
                    heightEdit.setSelection(10);
                    heightEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
                }
                if (s1.contains(".")) {
                    String tempStr = s1.substring(0, s1.indexOf(".")).toString();
                    heightEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11 + tempStr.length()) });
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
        // Every handled branch hides the soft keyboard before acting.
        switch (id) {
            case R.id.title_iv_left:
                KeyboardUtils.hideKeyBoard(MtEnergyUseActivity.this);
                this.finish();
                break;
            case R.id.activity_yingyong_mt_energy_use_tv_disease_content:
                KeyboardUtils.hideKeyBoard(MtEnergyUseActivity.this);
                // 弹出"疾病"选择对话框
                new ListPickerDialog(MtEnergyUseActivity.this, inputValueText.getWidth(), getString(R.string.yingyong_mt_jibing),
                        diseaseOptions, new ListPickerDialog.OnValueSetListener() {
                            @Override
                            public void onValueSet(String value) {
                                // The shown text and activityFactor are set together, so the
                                // factor follows the last picked disease whenever that text
                                // matches one of the known strings.
                                diseaseView.setText(value);
                                setActivityFactor(value);
                            }
                        });
                break;
            case R.id.activity_yingyong_mt_energy_use_tv_drug_content:
                KeyboardUtils.hideKeyBoard(MtEnergyUseActivity.this);
                // 弹出"药物"选择对话框
                new ListPickerDialog(MtEnergyUseActivity.this, inputValueText.getWidth(), getString(R.string.yingyong_mt_medicine),
                        drugOptions, new ListPickerDialog.OnValueSetListener() {
                            @Override
                            public void onValueSet(String value) {
                                // As with the disease, the drug text and drugFactor are updated in
                                // the same callback.
                                drugView.setText(value);
                                setDrugFactor(value);
                            }
                        });
                break;
            // Clearing empties the views but not activityFactor, drugFactor or sexCode. Validation
            // then demands new selections, and re-picking resets the factors.
            case R.id.view_yingyong_mt_content_input_iv_clear:
                KeyboardUtils.hideKeyBoard(MtEnergyUseActivity.this);
                ageEdit.setText("");
                heightEdit.setText("");
                weightEdit.setText("");
                diseaseView.setText("");
                drugView.setText("");
                resultView.setText("");
                break;
            case R.id.view_yingyong_mt_content_result_iv_count:
                KeyboardUtils.hideKeyBoard(MtEnergyUseActivity.this);
                if (validateInput()) {
                    // The "0.0" pattern rounds to one decimal with DecimalFormat's default
                    // half-even rounding.
                    DecimalFormat df = new DecimalFormat("0.0");// 格式化小数
                    double age = Double.valueOf(ageEdit.getText().toString());
                    double height = Double.valueOf(heightEdit.getText().toString());
                    // Parsing runs only after validateInput has rejected empty fields and a lone
                    // dot.
                    double weight = Double.valueOf(weightEdit.getText().toString());

                    // 根据性别 计算能量摄入量
                    if (sexCode.equals("1")) {
                        // The male base is 13.7·weight + 66 + 5·height − 6.8·age, and it is
                        // multiplied by activityFactor + drugFactor. Example: weight 70, height
                        // 175, age 40, factors 1.0 and 0.29 give 959 + 66 + 875 − 272 = 1628,
                        // times 1.29 = 2100.12, shown as "2100.1kCal/d".
                        energyResult = df.format(((13.7 * weight + 66) + 5.0 * height - 6.8 * age)
                                * (activityFactor + drugFactor));
                    } else {
                        // The female base is 9.6·weight + 655 + 1.7·height − 4.7·age. The same
                        // measures give 672 + 655 + 297.5 − 188 = 1436.5, times 1.29 ≈ "1853.1".
                        // Because the factors are summed, a negative drug factor lowers the
                        // multiplier, for example 1.0 + (−0.42) = 0.58.
                        energyResult = df.format(((9.6 * weight + 655.0) + 1.7 * height - 4.7 * age)
                                * (activityFactor + drugFactor));
                    }
                    resultView.setText(energyResult + "kCal/d");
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
        // Checks run in form order (age, height, weight, disease, drug) and stop at the first
        // failure, so each press shows at most one toast. A lone "." counts as missing, since
        // Double.valueOf would throw on it.
        boolean flag = false;
        if (TextUtils.isEmpty(ageEdit.getText().toString()) || ageEdit.getText().toString().equals(".")) {
            showShortToastRes(R.string.toolhandbook_mt_qsrnl);
            flag = false;
        } else if (TextUtils.isEmpty(heightEdit.getText().toString()) || heightEdit.getText().toString().equals(".")) {
            showShortToastRes(R.string.toolhandbook_mt_qsrsg);
            flag = false;
        } else if (TextUtils.isEmpty(weightEdit.getText().toString()) || weightEdit.getText().toString().equals(".")) {
            showShortToastRes(R.string.toolhandbook_mt_qsrtz);
            flag = false;
        } else {
            // The disease and drug views are filled only from the pickers or cleared, so emptiness
            // is their only check.
            if (TextUtils.isEmpty(diseaseView.getText().toString())) {
                showShortToastRes(R.string.toolhandbook_mt_energy_qxzjb);
                flag = false;
            } else if (TextUtils.isEmpty(drugView.getText().toString())) {
                showShortToastRes(R.string.toolhandbook_mt_energy_qxzyy);
                flag = false;
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * <p>Title: setActivityFactor</p>
     * <p>Description: 根据疾病来设置活动系数</p> 
     * @param disease 疾病
     */
    private void setActivityFactor(String disease) {
        // The selection is compared with string resources, so each entry in the disease array must
        // equal one of these strings exactly. An empty or unmatched value leaves activityFactor
        // unchanged, and it stays at 0.0 until some disease matches.
        if (!TextUtils.isEmpty(disease)) {
            if (disease.equals(getString(R.string.toolhandbook_mt_energy_zqffzss))) {
                activityFactor = 1.0;
            } else if (disease.equals(getString(R.string.toolhandbook_mt_energy_fbhxgdss))) {
                activityFactor = 1.09;
            } else if (disease.equals(getString(R.string.toolhandbook_mt_energy_xzss))) {
                activityFactor = 1.19;
            } else if (disease.equals(getString(R.string.toolhandbook_mt_energy_dfcs))) {
                activityFactor = 1.5;
            } else if (disease.equals(getString(R.string.toolhandbook_mt_energy_tbcs))) {
                activityFactor = 1.26;
            } else if (disease.equals(getString(R.string.toolhandbook_mt_energy_ndbxz))) {
                activityFactor = 1.9;
            } else if (disease.equals(getString(R.string.toolhandbook_mt_energy_ss))) {
                activityFactor = 2.1;
            }
        }
    }

    /**
     * <p>Title: setDrugFactor</p>
     * <p>Description: 根据药物来设置药物系数</p> 
     * @param drug 药物
     */
    private void setDrugFactor(String drug) {
        // Same matching as for diseases, against the drug strings. Several entries carry negative
        // factors, which pull the multiplier below the activity factor. An unmatched drug keeps
        // the previous drugFactor, which starts at 0.0.
        if (!TextUtils.isEmpty(drug)) {
            if (drug.equals(getString(R.string.toolhandbook_mt_energy_ssxs))) {
                drugFactor = 0.29;
            } else if (drug.equals(getString(R.string.toolhandbook_mt_energy_qjssxs))) {
                drugFactor = 0.25;
            } else if (drug.equals(getString(R.string.toolhandbook_mt_energy_dba))) {
                drugFactor = 0.15;
            } else if (drug.equals(getString(R.string.toolhandbook_mt_energy_dbfda))) {
                drugFactor = 0.19;
            } else if (drug.equals(getString(R.string.toolhandbook_mt_energy_bstzzj))) {
                drugFactor = -0.07;
            } else if (drug.equals(getString(R.string.toolhandbook_mt_energy_zjj))) {
                drugFactor = -0.32;
            } else if (drug.equals(getString(R.string.toolhandbook_mt_energy_mf))) {
                drugFactor = -0.09;
            } else if (drug.equals(getString(R.string.toolhandbook_mt_energy_jsj))) {
                drugFactor = -0.42;
            } else if (drug.equals(getString(R.string.toolhandbook_mt_energy_jxtq))) {
                drugFactor = -0.11;
            } else if (drug.equals(getString(R.string.toolhandbook_mt_energy_dwzl))) {
                drugFactor = -0.18;
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        KeyboardUtils.hideKeyBoard(MtEnergyUseActivity.this);
        // "1" selects the male formula and "2" the female one. Any other id leaves sexCode as it
        // was.
        switch (checkedId) {
            case R.id.activity_yingyong_mt_energy_use_sex_male:
                sexCode = "1";
                break;
            case R.id.activity_yingyong_mt_energy_use_sex_female:
                sexCode = "2";
                break;
        }
    }
}
