/*
 * Computes an infusion rate in ml per hour, the minutes needed to run the whole solution volume,
 * and a drip rate in drops per minute. Its inputs are a drug amount, its solution volume, a dose
 * with a unit, body weight and a drop coefficient. The unit and the coefficient are chosen from
 * fixed lists through ListPickerDialog, and the four numbers are typed into EditTexts whose
 * watchers limit their length. On count, handleTitleClick copies all six values into string
 * fields, and validateInput stops at the first missing one with a prompt. Only then does
 * calculateResult parse the values and write formatted text to the three result views.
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
import com.ts.zlzs.ui.index.utils.ListPickerDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 输液速度
 */
public class MtInfusionSpeedActivity extends MtBaseContentActivity {

    private EditText drugDoseInput;
    private EditText infusionDoseInput;
    private EditText solutionInput;
    private EditText weightInput;
    private TextView infusionDoseUnitView;
    private TextView dropCoefficientView;
    private TextView resultSpeedView;
    private TextView resultAmountView;
    private TextView resultTimeView;

    /**
     * Both lists are filled once by initOptions. calculateResult compares the unit text against
     * the same four literals, so the two places must stay in step.
     */
    private List<String> unitOptions = new ArrayList<>();
    private List<String> dropCoefficientOptions = new ArrayList<>();

    /**
     * These are copies of the views' text, taken on each count press; validateInput and
     * calculateResult read these fields, not the views.
     */
    private String weightText;
    private String drugDoseText;
    private String infusionDoseText;
    private String solutionText;
    private String infusionDoseUnitText;
    private String dropCoefficientText;
    /**
     * These hold the formatted outputs of the last calculation.
     */
    private String speedText;
    private String timeText;
    private String amountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_toolhandbook_mt_shuyeshudu_layout);
        // The options are filled before setViews, so the pickers have content the first time they
        // open.
        initOptions();
        setViews();
    }

    /**
     * 设置title
     */
    @Override
    public void setTitleViews() {
        super.setTitleViews();
        titleText.setText(R.string.toolhandbook_mt_infusion_speed);
    }

    /**
     * 设置点滴系数选项和输液剂量单位
     */
    private void initOptions() {
        unitOptions.add("\u00b5g/Kg/min");
        unitOptions.add("mg/Kg/min");
        unitOptions.add("\u00b5g/min");
        unitOptions.add("mg/min");
        dropCoefficientOptions.add("10");
        dropCoefficientOptions.add("15");
        dropCoefficientOptions.add("20");
        dropCoefficientOptions.add("60");
    }

    /**
     * 初始化view
     */
    @Override
    public void setViews() {
        super.setViews();
        drugDoseInput = (EditText) findViewById(R.id.activity_yingyong_mt_shuyeshudu_edt_drug_dose_content);
        infusionDoseInput = (EditText) findViewById(R.id.activity_yingyong_mt_shuyeshudu_edt_infusion_dose_content);
        solutionInput = (EditText) findViewById(R.id.activity_yingyong_mt_shuyeshudu_edt_solution_content);
        weightInput = (EditText) findViewById(R.id.activity_yingyong_mt_shuyeshudu_edt_weight_content);

        infusionDoseUnitView = (TextView) findViewById(R.id.activity_yingyong_mt_shuyeshudu_tv_infusion_dose_unit_content);
        dropCoefficientView = (TextView) findViewById(R.id.activity_yingyong_mt_shuyeshudu_tv_drop_coefficient_content);

        resultSpeedView = (TextView) findViewById(R.id.activity_yingyong_mt_shuyeshudu_tv_result_speed);
        resultAmountView = (TextView) findViewById(R.id.activity_yingyong_mt_shuyeshudu_tv_result_amountto);
        resultTimeView = (TextView) findViewById(R.id.activity_yingyong_mt_shuyeshudu_tv_result_time);

        // The activity is the click listener, and handleTitleClick has cases for both of these
        // view ids.
        infusionDoseUnitView.setOnClickListener(this);
        dropCoefficientView.setOnClickListener(this);
        addInputWatchers();
    }

    /**
     * 处理点击事件
     */
    @Override
    protected void handleTitleClick(int id) {
        switch (id) {

            case R.id.title_iv_left:
                KeyboardUtils.hideKeyBoard(this);
                finish();
                break;
            case R.id.activity_yingyong_mt_shuyeshudu_tv_infusion_dose_unit_content:
                // The picker width follows contentView. The chosen value only updates the label,
                // and the count press reads it back from the view.
                new ListPickerDialog(this, contentView.getWidth(),
                        "切换剂量单位", unitOptions, new ListPickerDialog.OnValueSetListener() {
                    @Override
                    public void onValueSet(String value) {
                        infusionDoseUnitView.setText(value);
                    }
                });
                break;
            case R.id.activity_yingyong_mt_shuyeshudu_tv_drop_coefficient_content:
                new ListPickerDialog(this, contentView.getWidth(),
                        "切换点滴系数", dropCoefficientOptions, new ListPickerDialog.OnValueSetListener() {
                    @Override
                    public void onValueSet(String value) {
                        dropCoefficientView.setText(value);
                    }
                });
                break;
            case R.id.view_yingyong_mt_content_input_iv_clear:
                KeyboardUtils.hideKeyBoard(this);
                drugDoseInput.setText("");
                infusionDoseInput.setText("");
                solutionInput.setText("");
                weightInput.setText("");
                // The unit and coefficient labels are emptied too, so validateInput prompts for
                // them again after a clear.
                dropCoefficientView.setText("");
                infusionDoseUnitView.setText("");
                resultSpeedView.setText("");
                resultAmountView.setText("");
                resultTimeView.setText("");
                break;
            case R.id.view_yingyong_mt_content_result_iv_count:
                KeyboardUtils.hideKeyBoard(this);
                // All six values are read before validation, and the calculation works only from
                // these copies.
                drugDoseText = drugDoseInput.getText().toString();
                infusionDoseText = infusionDoseInput.getText().toString();
                solutionText = solutionInput.getText().toString();
                weightText = weightInput.getText().toString();
                infusionDoseUnitText = infusionDoseUnitView.getText().toString();
                dropCoefficientText = dropCoefficientView.getText().toString();
                if (validateInput()) {
                    calculateResult();
                }


                break;
            default:
                break;
        }
    }

    /**
     * Checks the fields in the order drug amount, solution volume, dose, unit, weight,
     * coefficient, and prompts only for the first problem. A lone "." is refused because
     * Double.valueOf cannot parse it. Weight is required for every unit, even the two per-minute
     * units that do not use it.
     */
    private boolean validateInput() {
        boolean canCalculate = false;
        if (TextUtils.isEmpty(drugDoseText) || drugDoseText.equals(".")) {
            showShortToastRes(R.string.toolhandbook_mt_shuye_qsrywjl);
        } else if (TextUtils.isEmpty(solutionText) || solutionText.equals(".")) {
            showShortToastRes(R.string.toolhandbook_mt_shuye_qsrpzry);
        } else if (TextUtils.isEmpty(infusionDoseText) || infusionDoseText.equals(".")) {
            showShortToastRes(R.string.toolhandbook_mt_shuye_qsrszjl);
        } else if (TextUtils.isEmpty(infusionDoseUnitText)) {
            showShortToastRes(R.string.toolhandbook_mt_shuye_qxzszjldw);
        } else if (TextUtils.isEmpty(weightText) || weightText.equals(".")) {
            showShortToastRes(R.string.toolhandbook_mt_shuye_qsrhztz);
        } else if (TextUtils.isEmpty(dropCoefficientText)) {
            showShortToastRes(R.string.toolhandbook_mt_shuye_qxzddxs);
        } else {
            canCalculate = true;
        }
        return canCalculate;
    }

    private void calculateResult() {
        // mlPerHour starts at 0 and is replaced only when the unit text equals one of the four
        // literals.
        double mlPerHour = 0, speed, time;    //输液速度(ml/h),滴速,时间
        double infusionDose = Double.valueOf(infusionDoseText);
        double weight = Double.valueOf(weightText);
        double drugDose = Double.valueOf(drugDoseText);
        double solution = Double.valueOf(solutionText);
        double coefficient = Double.valueOf(dropCoefficientText);
        DecimalFormat df1 = new DecimalFormat("0.00");
        DecimalFormat df2 = new DecimalFormat("0.0");
        // 计算输液速度
        if (infusionDoseUnitText.equals("\u00b5g/Kg/min")) {
            // drugDose / solution is the amount per ml of solution, and 0.06 is 60 minutes times
            // 1/1000. Example: dose 10 per kg per minute, weight 60, and drug 200 in 50 ml (4 per
            // ml) give 10 * 60 * 0.06 / 4 = 9.00 ml/h.
            mlPerHour = infusionDose * weight * 0.06 / (drugDose / solution);
        } else if (infusionDoseUnitText.equals("\u00b5g/min")) {
            mlPerHour = 0.06 * infusionDose / (drugDose / solution);
        } else if (infusionDoseUnitText.equals("mg/Kg/min")) {
            // The mg units are the matching µg formulas multiplied by 1000, and the per-minute
            // units leave weight out.
            mlPerHour = infusionDose * weight * 0.06 * 1000.0 / (drugDose / solution);
        } else if (infusionDoseUnitText.equals("mg/min")) {
            mlPerHour = 0.06 * infusionDose * 1000.0 / (drugDose / solution);
        }
        // Gives the minutes to run the whole volume; in the example this is 60 * 50 / 9 = 333.3.
        time = 60 * solution / mlPerHour;
        // Drops per minute equals coefficient * mlPerHour / 60. With coefficient 20, the example
        // gives 20 * 50 / 333.33 = 3.0.
        speed = coefficient * solution / (time);
        // The rate is shown with two decimals, while time and drip rate are shown with one.
        speedText = df1.format(mlPerHour);
        timeText = df2.format(time);
        amountText = df2.format(speed);
        resultSpeedView.setText(speedText + "ml/h");
        resultAmountView.setText(amountText + getString(R.string.toolhandbook_mt_shuye_di) + "/min");
        resultTimeView.setText(timeText + "min");
    }

    /**
     * All four numeric inputs get the same watcher logic, so a change to one copy usually belongs
     * in all four.
     */
    private void addInputWatchers() {
        drugDoseInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                String content = text.toString();
                // Without a decimal point, text longer than 10 characters is cut to 10 and the
                // cursor is moved to the end. The setText call re-enters this watcher, but with 10
                // characters the branch is skipped. The limit of 11 leaves room for one more
                // character, such as the point.
                if (!content.contains(".") && content.length() > 10) {
                    drugDoseInput.setText(content.substring(0, 10));
                    drugDoseInput.setSelection(10);
                    drugDoseInput.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(11)});
                }
                // With a point, the limit becomes the integer part plus 1 plus 10, which allows 10
                // characters after the point. For "123.4" that is 3 + 1 + 10 = 14, so the field
                // accepts up to "123.4567890123".
                if (content.contains(".")) {
                    drugDoseInput.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(10 + content.substring(0, content.indexOf(".")).length() + 1)});
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        infusionDoseInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                String content = text.toString();
                // Uses the same 10-character cut and the same limit of 11 as the drug amount
                // field.
                if (!content.contains(".") && content.length() > 10) {
                    infusionDoseInput.setText(content.substring(0, 10));
                    infusionDoseInput.setSelection(10);
                    infusionDoseInput.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(11)});
                }
                // Uses the same point-based limit: for "5.5" it becomes 1 + 1 + 10 = 12.
                if (content.contains(".")) {
                    infusionDoseInput.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(10 + content.substring(0, content.indexOf(".")).length() + 1)});
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        solutionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                String content = text.toString();
                // Uses the same length rules for the solution volume.
                if (!content.contains(".") && content.length() > 10) {
                    solutionInput.setText(content.substring(0, 10));
                    solutionInput.setSelection(10);
                    solutionInput.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(11)});
                }
                if (content.contains(".")) {
                    solutionInput.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(10 + content.substring(0, content.indexOf(".")).length() + 1)});
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        weightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                String content = text.toString();
                // Uses the same length rules for weight.
                if (!content.contains(".") && content.length() > 10) {
                    weightInput.setText(content.substring(0, 10));
                    weightInput.setSelection(10);
                    weightInput.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(11)});
                }
                // A limit set here stays in force until one of the two branches replaces it on a
                // later edit.
                if (content.contains(".")) {
                    weightInput.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(10 + content.substring(0, content.indexOf(".")).length() + 1)});
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
