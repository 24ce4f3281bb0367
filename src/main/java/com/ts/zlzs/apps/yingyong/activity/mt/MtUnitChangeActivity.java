/*
 * Converts a typed value between two units for one of seven measurement categories.
 * onCategorySelected takes a picked category name, sets category and fills unitOptions with two
 * direction labels. The unit view then opens a cached list dialog, and a click in that list sets
 * unitIndex. The calculate button checks that the category, unit and value texts are all present,
 * then convertValue multiplies the value by the factor chosen by the (category, unitIndex) pair. A
 * category has to be chosen before a unit can be picked or a calculation run.
 */
package com.ts.zlzs.apps.yingyong.activity.mt;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.apps.yingyong.adapter.UnitListAdapter;
import com.ts.zlzs.apps.yingyong.util.OptionPickerDialog;
import com.ts.zlzs.utils.ActivityTransitionUtils;
import com.ts.zlzs.utils.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 功能描述: 单位换算
 */
public class MtUnitChangeActivity extends MtBaseContentActivity implements AdapterView.OnItemClickListener {
    TextView categoryView;
    EditText valueInput;
    private TextView unitView;
    private TextView resultView;

    /**
     * Created anew each time the unit dialog is rebuilt, wrapping whatever list unitOptions held
     * at that moment.
     */
    private UnitListAdapter unitAdapter;

    /**
     * Kept between openings and reused by showUnitDialog until a category change sets it back to
     * null.
     */
    private Dialog unitDialog;
    private View dialogView;

    /**
     * Holds the current category's two direction labels. Position 0 is the forward conversion and
     * position 1 the reverse, matching the unitIndex values that convertValue tests.
     */
    private List<String> unitOptions = new ArrayList<>() ;
    private List<String> categoryNames = new ArrayList<>() ;

    /**
     * Ranges from 0 to 6 once set by onCategorySelected, and stays 0 before any pick, so only the
     * empty-text checks in onClick stop an early calculation.
     */
    private int category;
    /**
     * Always 0 or 1, as an index into unitOptions, and reset to 0 on every category change.
     */
    private int unitIndex;
    /**
     * Holds the last formatted number without its unit suffix.
     */
    private String result;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setLayout(R.layout.activity_yingyong_mt_unitchange_layout);

        loadUnitNames();

        initViews();
    }

    @Override
    public void setupTitle() {
        super.setupTitle();
        titleText.setText(R.string.yingyong_mt_unitchange);
    }

    private void loadUnitNames() {
        // Replaces the empty list from the field initializer with a fixed-size list backed by the
        // resource array, which the category picker receives as its options.
        categoryNames = Arrays.asList(getResources().getStringArray(R.array.yingyongMedicalToolUnitChange));
    }

    @Override
    public void initViews() {
        super.initViews();

        categoryView = (TextView) findViewById(R.id.activity_yingyong_mt_uc_tv_convert_content);
        unitView = (TextView) findViewById(R.id.activity_yingyong_mt_uc_tv_unit_content);
        resultView = (TextView) findViewById(R.id.activity_yingyong_mt_uc_tv_result);
        valueInput = (EditText) findViewById(R.id.activity_yingyong_mt_uc_edt_value_content);

        categoryView.setOnClickListener(this);
        unitView.setOnClickListener(this);

        // The watcher gets a reference to this activity so it can act on the value field's edits.
        valueInput.addTextChangedListener(new UnitTextWatcher(this));
    }

    @Override
    public void onClick(View v) {

        int id = v.getId() ;

        switch (id) {

            case R.id.title_btn_left:                               // 返回
                AppUtils.hideKeyboard(this);
                this.finish();
                ActivityTransitionUtils.finishWithAnimation(this);
                break;

            // Clearing empties only the views, while category, unitIndex and the cached dialog
            // keep their values. The now empty category text then forces a new pick before the
            // next unit choice or calculation.
            case R.id.view_yingyong_mt_content_input_iv_clear:      // 删除
                AppUtils.hideKeyboard(this);
                categoryView.setText("");
                unitView.setText("");
                resultView.setText("");
                valueInput.setText("");
                break;

            case R.id.view_yingyong_mt_content_result_iv_count:     // 计算
                AppUtils.hideKeyboard(this);
                if(TextUtils.isEmpty(categoryView.getText().toString())) {
                    showToast(getString(R.string.yingyong_mt_unitchange_qxzhsxm));
                    break;
                }

                if(TextUtils.isEmpty(unitView.getText().toString())) {
                    showToast(getString(R.string.yingyong_mt_unitchange_qxzhsdw));
                    break;
                }

                // A lone "." passes isEmpty but cannot be parsed by Double.valueOf, so it is
                // rejected together with empty input.
                if(TextUtils.isEmpty(valueInput.getText().toString()) || valueInput.getText().toString().equals(".")) {
                    showToast(getString(R.string.yingyong_mt_unitchange_qsrhssz));
                    break;
                }

                convertValue();

                break;

            case R.id.activity_yingyong_mt_uc_tv_convert_content:   // 换算项目，选择项目的类别
                // The picker width comes from inputText, and the chosen category name is passed on
                // through UnitPickerListener.
                new OptionPickerDialog(this,
                        inputText.getWidth(),
                        getString(R.string.yingyong_mt_unitchange_hsxm),
                        categoryNames,
                        new UnitPickerListener(this));
                break;

            case R.id.activity_yingyong_mt_uc_tv_unit_content:
                AppUtils.hideKeyboard(this);

                // Units depend on the category, so the unit list is not shown until one is chosen.
                if(TextUtils.isEmpty(categoryView.getText().toString())) {
                    showToast(getString(R.string.yingyong_mt_unitchange_qxzhsxm));
                    break;
                }

                showUnitDialog() ;
                break;

            default:
                break;
        }
    }

    /**
     * Multiplies the parsed input by a fixed factor picked by category and unitIndex, formats it
     * with two decimals and appends the target unit. Example: category 0, unitIndex 0 and input 10
     * give 10 × 7.5 = 75, shown as "75.00mmHg". Category 1, unitIndex 1 and input 16.8 give
     * 0.9324, shown as "0.93mmol/L". If no pair matches, result and the view stay as they were.
     */
    private void convertValue() {

        DecimalFormat df = new DecimalFormat("0.00");
        // Parsing relies on onClick having already rejected empty text and a lone dot.
        double value = Double.valueOf(valueInput.getText().toString());

        if(category == 0 && unitIndex == 0) {           // 血压，kPa→mmHg
            result = df.format(value * 7.5);
            resultView.setText(result + "mmHg");
        } else if(category == 0 && unitIndex == 1) {    // 血压，mmHg→kPa
            result = df.format(value * 0.1333);
            resultView.setText(result + "kPa");
        } else if(category == 1 && unitIndex == 0) {    // 血糖，mmol/L→mg/dl
            result = df.format(value * 18.02);
            resultView.setText(result + "mg/dl");
        } else if(category == 1 && unitIndex == 1) {    // 血糖，mg/dl→mmol/L
            result = df.format(value * 0.0555);
            resultView.setText(result + "mmol/L");
        } else if(category == 2 && unitIndex == 0) {    // 胆固醇，mmol/L→mg/dl
            result = df.format(value * 38.67);
            resultView.setText(result + "mg/dl");
        } else if(category == 2 && unitIndex == 1) {    // 胆固醇，mg/dl→mmol/L
            result = df.format(value * 0.02586);
            resultView.setText(result + "mmol/L");
        } else if(category == 3 && unitIndex == 0) {    // 甘油三酯，mmol/L→mg/dl
            result = df.format(value * 88.6);
            resultView.setText(result + "mg/dl");
        } else if(category == 3 && unitIndex == 1) {    // 甘油三酯，mg/dl→mmol/L
            result = df.format(value * 0.01129);
            resultView.setText(result + "mmol/L");
        } else if(category == 4 && unitIndex == 0) {    // 胆红素，umol/L→mg/dl
            result = df.format(value * 0.05848);
            resultView.setText(result + "mg/dl");
        } else if(category == 4 && unitIndex == 1) {    // 胆红素，mg/dl→umol/L
            result = df.format(value * 17.1);
            resultView.setText(result + "\u00b5mol/L");
        } else if(category == 5 && unitIndex == 0) {    // 血肌酐，umol/L→mg/dl
            result = df.format(value * 0.01131);
            resultView.setText(result + "mg/dl");
        } else if(category == 5 && unitIndex == 1) {    // 血肌酐，mg/dl→umol/L
            result = df.format(value * 88.4);
            resultView.setText(result + "\u00b5mol/L");
        } else if(category == 6 && unitIndex == 0) {    // 血尿酸，mmol/L→mg/dl
            result = df.format(value * 2.8);
            resultView.setText(result + "mg/dl");
        } else if(category == 6 && unitIndex == 1) {    // 血尿酸，mg/dl→mmol/L
            result = df.format(value * 0.357);
            resultView.setText(result + "mmol/L");
        }

    }

    /**
     * Maps the picked category name to an index from 0 to 6 by comparing it with string resources.
     * It fills unitOptions with that category's forward and reverse labels and updates the
     * normal-range and formula texts through setNormalAndExpression. The name must match one of
     * the seven branches, because unitOptions.get(0) below needs a non-empty list.
     */
    final void onCategorySelected(String category) {
        // A new list object is made instead of clearing the old one, so an adapter built earlier
        // still points at the previous list; that is why the dialog is reset further down.
        unitOptions = new ArrayList<>();
        if (category.equals(getString(R.string.yingyong_mt_unitchange_xuey))) {
            unitOptions.add("kPa\u2192mmHg");
            unitOptions.add("mmHg\u2192kPa");
            this.category = 0;
            setNormalAndExpression(R.string.yingyong_mt_unitchange_xuey_normal, R.string.yingyong_mt_unitchange_xuey_expression);
        } else if (category.equals(getString(R.string.yingyong_mt_unitchange_xuet))) {
            unitOptions.add("mmol/L\u2192mg/dl");
            unitOptions.add("mg/dl\u2192mmol/L");
            this.category = 1;
            setNormalAndExpression(R.string.yingyong_mt_unitchange_xuet_normal, R.string.yingyong_mt_unitchange_xuet_expression);
        } else if (category.equals(getString(R.string.yingyong_mt_unitchange_danggc))) {
            unitOptions.add("mmol/L\u2192mg/dl");
            unitOptions.add("mg/dl\u2192mmol/L");
            this.category = 2;
            setNormalAndExpression(R.string.yingyong_mt_unitchange_danggc_normal, R.string.yingyong_mt_unitchange_danggc_expression);
        } else if (category.equals(getString(R.string.yingyong_mt_unitchange_ganysz))) {
            unitOptions.add("mmol/L\u2192mg/dl");
            unitOptions.add("mg/dl\u2192mmol/L");
            this.category = 3;
            setNormalAndExpression(R.string.yingyong_mt_unitchange_ganysz_normal, R.string.yingyong_mt_unitchange_ganysz_expression);
        } else if (category.equals(getString(R.string.yingyong_mt_unitchange_danhs))) {
            unitOptions.add("\u00b5mol/L\u2192mg/dl");
            unitOptions.add("mg/dl\u2192\u00b5mol/L");
            this.category = 4;
            setNormalAndExpression(R.string.yingyong_mt_unitchange_danhs_normal, R.string.yingyong_mt_unitchange_danhs_expression);
        } else if (category.equals(getString(R.string.yingyong_mt_unitchange_xuejg))) {
            unitOptions.add("\u00b5mol/L\u2192mg/dl");
            unitOptions.add("mg/dl\u2192\u00b5mol/L");
            this.category = 5;
            setNormalAndExpression(R.string.yingyong_mt_unitchange_xuejg_normal, R.string.yingyong_mt_unitchange_xuejg_expression);
        } else if (category.equals(getString(R.string.yingyong_mt_unitchange_xuensd))) {
            unitOptions.add("mmol/L\u2192mg/dl");
            unitOptions.add("mg/dl\u2192mmol/L");
            this.category = 6;
            setNormalAndExpression(R.string.yingyong_mt_unitchange_xuensd_normal, R.string.yingyong_mt_unitchange_xuensd_expression);
        }
        // 单位列表已更换，弹窗需按新列表重新创建
        unitDialog = null;
        // Preselects the forward direction, so a calculation works right after a category pick
        // without opening the unit dialog.
        unitView.setText(unitOptions.get(0));
        unitIndex = 0;
    }

    private void showUnitDialog() {

        // The dialog is built once per category, because its adapter wraps the unitOptions list
        // that was current when it was created.
        if (unitDialog == null) {

            dialogView = this.getLayoutInflater().inflate(R.layout.dialog_yingyong_mt_unitchange_layout, null);
            ListView listview = (ListView)dialogView.findViewById(R.id.dialog_yingyong_mt_uc_lv_content);
            unitAdapter = new UnitListAdapter(this, unitOptions);
            listview.setAdapter(unitAdapter);
            listview.setOnItemClickListener(this);

            unitDialog = new Dialog(this, R.style.CustomDialog);
            unitDialog.setCanceledOnTouchOutside(true);
            unitDialog.setContentView(dialogView);
            Window window = unitDialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            // These values go into the window's layout parameters: the unit view's width, wrapped
            // height, right gravity, a y of the view's top plus 20 and an x of a quarter of its
            // left.
            wl.width = unitView.getWidth();
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.gravity = Gravity.RIGHT;
            wl.y = unitView.getTop() + 20;
            wl.x = unitView.getLeft() / 4;
        }

        unitDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position comes from the adapter built on unitOptions, so it is 0 or 1 and becomes the
        // unitIndex that convertValue reads.
        if (unitOptions.size() > 0) {
            unitView.setText(unitOptions.get(position));
            unitIndex = position;
        }
        // The dialog is only dismissed, not discarded, so the next opening reuses it while the
        // category is unchanged.
        unitDialog.dismiss();

    }
}
