/*
 * Screen that converts one number between a pair of units for a chosen quantity. The user first
 * picks a quantity from a string array in a ListPickerDialog. selectConvertType maps the picked
 * text to convertIndex 0–6, refills unitOptions with that quantity's two directions, shows the
 * first one and sets unitIndex to 0. The unit field opens a lazily built dialog listing
 * unitOptions, where onItemClick stores the chosen position in unitIndex. On the count button the
 * quantity, unit and value are checked in that order, and convert multiplies the value by the
 * factor for the (convertIndex, unitIndex) pair and prints it with two decimals and the target
 * unit.
 */
package com.ts.zlzs.ui.index.mt;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivel.libs.util.KeyboardUtils;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.toolhandbook.adapter.StringSpinnerAdapter;
import com.ts.zlzs.ui.index.utils.ListPickerDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 医学计算器 - 单位换算
 */
public class MtUnitChangeActivity extends MtBaseContentActivity implements AdapterView.OnItemClickListener {

    private TextView convertView;
    private TextView unitView;

    private EditText valueInput;
    private TextView resultView;

    private Dialog unitDialog;
    private View dialogView;

    /**
     * The unit dialog's adapter wraps this same list instance, so selectConvertType clears and
     * refills it in place; replacing the object would leave the dialog showing the old entries.
     */
    private List<String> unitOptions = new ArrayList<String>();
    /**
     * Replaced in loadConvertOptions by a fixed-size list view of the string array and only read
     * after that, as the picker's choices.
     */
    private List<String> convertOptions = new ArrayList<String>();

    private StringSpinnerAdapter unitAdapter;

    /**
     * Selects the row of the factor table in convert, 0–6. Only selectConvertType sets it.
     */
    private int convertIndex;
    /**
     * Direction within that row: 0 for the first unitOptions entry and 1 for the second. It is
     * reset to 0 whenever the quantity changes.
     */
    private int unitIndex;

    /**
     * Last formatted result, two decimals, before the unit suffix is added.
     */
    private String convertedValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_toolhandbook_mt_unitchange_layout);
        loadConvertOptions();
        setViews();
    }

    @Override
    public void setTitleViews() {
        super.setTitleViews();
        titleText.setText(R.string.toolhandbook_mt_unitchange);
    }

    private void loadConvertOptions() {
        convertOptions = Arrays.asList(getResources().getStringArray(R.array.toolhandbookMedicalToolUnitChange));
    }

    @Override
    public void setViews() {
        super.setViews();
        convertView = (TextView) findViewById(R.id.activity_yingyong_mt_uc_tv_convert_content);
        unitView = (TextView) findViewById(R.id.activity_yingyong_mt_uc_tv_unit_content);
        resultView = (TextView) findViewById(R.id.activity_yingyong_mt_uc_tv_result);
        valueInput = (EditText) findViewById(R.id.activity_yingyong_mt_uc_edt_value_content);
        // The activity is the click listener for both views, and their ids are cases in
        // handleTitleClick.
        convertView.setOnClickListener(this);
        unitView.setOnClickListener(this);
        // Length limit for the value field. Without a dot, text over 10 characters is cut to its
        // first 10, the cursor moves to the end and a cap of 11 is set. With a dot at index i the
        // cap is i + 11, so "12.5" gives 13. The nested change caused by setText sees 10
        // characters and does nothing.
        valueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                if (posDot < 0) {
                    if (temp.length() > 10) {
                        valueInput.setText(temp.substring(0, 10));
                        valueInput.setSelection(10);
                        valueInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
                    }
                }
                if (temp.contains(".")) {
                    int len = (temp.substring(0, posDot)).length();
                    valueInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(len + 11) });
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
            case R.id.activity_yingyong_mt_uc_tv_convert_content:
                // The chosen text goes to convertView and then through selectConvertType, which
                // also resets the unit field to the first direction.
                new ListPickerDialog(this, contentView.getWidth(), getString(R.string.toolhandbook_mt_unitchange_hsxm), convertOptions,
                        new ListPickerDialog.OnValueSetListener() {
                            @Override
                            public void onValueSet(String selectValue) {
                                convertView.setText(selectValue);
                                selectConvertType(selectValue);
                            }
                        });
                break;
            case R.id.activity_yingyong_mt_uc_tv_unit_content:
                KeyboardUtils.hideKeyBoard(this);
                // Units depend on the quantity, so the unit list is refused until convertView
                // holds a picked quantity.
                if (TextUtils.isEmpty(convertView.getText().toString())) {
                    showShortToast(getString(R.string.toolhandbook_mt_unitchange_qxzhsxm));
                    break;
                }
                showUnitDialog();
                break;
            // Leaves convertIndex and unitIndex as they were. They are not used again until a
            // quantity is picked, because the count case first requires convertView to be
            // non-empty, and picking a quantity resets both.
            case R.id.view_yingyong_mt_content_input_iv_clear:
                KeyboardUtils.hideKeyBoard(this);
                convertView.setText("");
                unitView.setText("");
                resultView.setText("");
                valueInput.setText("");
                break;
            case R.id.view_yingyong_mt_content_result_iv_count:
                KeyboardUtils.hideKeyBoard(this);
                // Checks the quantity, then the unit, then the value; the first failure shows its
                // toast and stops without converting.
                if (TextUtils.isEmpty(convertView.getText().toString())) {
                    showShortToast(getString(R.string.toolhandbook_mt_unitchange_qxzhsxm));
                    break;
                }
                if (TextUtils.isEmpty(unitView.getText().toString())) {
                    showShortToast(getString(R.string.toolhandbook_mt_unitchange_qxzhsdw));
                    break;
                }
                if (TextUtils.isEmpty(valueInput.getText().toString()) || valueInput.getText().toString().equals(".")) {
                    showShortToast(getString(R.string.toolhandbook_mt_unitchange_qsrhssz));
                    break;
                }
                convert();
                break;
        }
    }

    /**
     * Each (convertIndex, unitIndex) pair has one factor and one unit suffix. unitIndex 0 is the
     * first direction that selectConvertType lists and 1 is the second. For example, convertIndex
     * 1 with unitIndex 0 and value 5 gives 5 × 18.02 = 90.10, shown as "90.10mg/dl". A pair
     * outside the table writes nothing and leaves the previous result on screen.
     */
    private void convert() {
        DecimalFormat df = new DecimalFormat("0.00");
        double value = Double.valueOf(valueInput.getText().toString());

        if (convertIndex == 0 && unitIndex == 0) {
            // Example: 13.3 × 7.5 = 99.75, shown as "99.75mmHg".
            convertedValue = df.format(value * 7.5);
            resultView.setText(convertedValue + "mmHg");
        } else if (convertIndex == 0 && unitIndex == 1) {
            convertedValue = df.format(value * 0.1333);
            resultView.setText(convertedValue + "kPa");
        }

        else if (convertIndex == 1 && unitIndex == 0) {
            convertedValue = df.format(value * 18.02);
            resultView.setText(convertedValue + "mg/dl");
        } else if (convertIndex == 1 && unitIndex == 1) {
            convertedValue = df.format(value * 0.0555);
            resultView.setText(convertedValue + "mmol/L");
        }

        else if (convertIndex == 2 && unitIndex == 0) {
            convertedValue = df.format(value * 38.67);
            resultView.setText(convertedValue + "mg/dl");
        } else if (convertIndex == 2 && unitIndex == 1) {
            convertedValue = df.format(value * 0.02586);
            resultView.setText(convertedValue + "mmol/L");
        }

        else if (convertIndex == 3 && unitIndex == 0) {
            convertedValue = df.format(value * 88.6);
            resultView.setText(convertedValue + "mg/dl");
        } else if (convertIndex == 3 && unitIndex == 1) {
            convertedValue = df.format(value * 0.01129);
            resultView.setText(convertedValue + "mmol/L");
        }

        else if (convertIndex == 4 && unitIndex == 0) {
            convertedValue = df.format(value * 0.05848);
            resultView.setText(convertedValue + "mg/dl");
        } else if (convertIndex == 4 && unitIndex == 1) {
            convertedValue = df.format(value * 17.1);
            resultView.setText(convertedValue + "\u00b5mol/L");
        }

        else if (convertIndex == 5 && unitIndex == 0) {
            convertedValue = df.format(value * 0.01131);
            resultView.setText(convertedValue + "mg/dl");
        } else if (convertIndex == 5 && unitIndex == 1) {
            // Example: 1 × 88.4 is shown as "88.40µmol/L".
            convertedValue = df.format(value * 88.4);
            resultView.setText(convertedValue + "\u00b5mol/L");
        }

        else if (convertIndex == 6 && unitIndex == 0) {
            convertedValue = df.format(value * 2.8);
            resultView.setText(convertedValue + "mg/dl");
        } else if (convertIndex == 6 && unitIndex == 1) {
            convertedValue = df.format(value * 0.357);
            resultView.setText(convertedValue + "mmol/L");
        }
    }

    /**
     * Compares the picked text with seven string resources in turn. A match sets convertIndex and
     * the two direction labels, and passes that quantity's pair of string resources to
     * setValueTexts. Each matching branch adds exactly two entries, so unitOptions.get(0) has an
     * entry whenever a branch matched.
     */
    private void selectConvertType(String convertType) {
        unitOptions.clear();
        if (convertType.equals(getString(R.string.toolhandbook_mt_unitchange_xuey))) {
            unitOptions.add("kPa\u2192mmHg");
            unitOptions.add("mmHg\u2192kPa");
            convertIndex = 0;
            setValueTexts(R.string.toolhandbook_mt_unitchange_xuey_normal, R.string.toolhandbook_mt_unitchange_xuey_expression);
        } else if (convertType.equals(getString(R.string.toolhandbook_mt_unitchange_xuet))) {
            unitOptions.add("mmol/L\u2192mg/dl");
            unitOptions.add("mg/dl\u2192mmol/L");
            convertIndex = 1;
            setValueTexts(R.string.toolhandbook_mt_unitchange_xuet_normal, R.string.toolhandbook_mt_unitchange_xuet_expression);
        } else if (convertType.equals(getString(R.string.toolhandbook_mt_unitchange_danggc))) {
            unitOptions.add("mmol/L\u2192mg/dl");
            unitOptions.add("mg/dl\u2192mmol/L");
            convertIndex = 2;
            setValueTexts(R.string.toolhandbook_mt_unitchange_danggc_normal, R.string.toolhandbook_mt_unitchange_danggc_expression);
        } else if (convertType.equals(getString(R.string.toolhandbook_mt_unitchange_ganysz))) {
            unitOptions.add("mmol/L\u2192mg/dl");
            unitOptions.add("mg/dl\u2192mmol/L");
            convertIndex = 3;
            setValueTexts(R.string.toolhandbook_mt_unitchange_ganysz_normal, R.string.toolhandbook_mt_unitchange_ganysz_expression);
        } else if (convertType.equals(getString(R.string.toolhandbook_mt_unitchange_danhs))) {
            unitOptions.add("\u00b5mol/L\u2192mg/dl");
            unitOptions.add("mg/dl\u2192\u00b5mol/L");
            convertIndex = 4;
            setValueTexts(R.string.toolhandbook_mt_unitchange_danhs_normal, R.string.toolhandbook_mt_unitchange_danhs_expression);
        } else if (convertType.equals(getString(R.string.toolhandbook_mt_unitchange_xuejg))) {
            unitOptions.add("\u00b5mol/L\u2192mg/dl");
            unitOptions.add("mg/dl\u2192\u00b5mol/L");
            convertIndex = 5;
            setValueTexts(R.string.toolhandbook_mt_unitchange_xuejg_normal, R.string.toolhandbook_mt_unitchange_xuejg_expression);
        } else if (convertType.equals(getString(R.string.toolhandbook_mt_unitchange_xuensd))) {
            unitOptions.add("mmol/L\u2192mg/dl");
            unitOptions.add("mg/dl\u2192mmol/L");
            convertIndex = 6;
            setValueTexts(R.string.toolhandbook_mt_unitchange_xuensd_normal, R.string.toolhandbook_mt_unitchange_xuensd_expression);
        }
        // A new quantity always starts at the first direction, so the shown unit label and
        // unitIndex agree.
        unitView.setText(unitOptions.get(0));
        unitIndex = 0;
    }

    /**
     * The dialog, its list and its adapter are built on the first call only, and the width and
     * offsets are taken from unitView's size and position at that moment. Later calls reuse them
     * and call notifyDataSetChanged, so the list shows whatever selectConvertType last put in
     * unitOptions.
     */
    private void showUnitDialog() {
        if (unitDialog == null) {
            dialogView = getLayoutInflater().inflate(R.layout.dialog_toolhandbook_mt_unitchange_layout, null);
            ListView lv_content = (ListView) dialogView.findViewById(R.id.dialog_yingyong_mt_uc_lv_content);

            unitAdapter = new StringSpinnerAdapter(this, unitOptions);
            lv_content.setAdapter(unitAdapter);
            lv_content.setOnItemClickListener(this);

            unitDialog = new Dialog(this, R.style.CustomDialog);
            unitDialog.setCanceledOnTouchOutside(true);
            unitDialog.setContentView(dialogView);
            WindowManager.LayoutParams params = unitDialog.getWindow().getAttributes();
            params.width = unitView.getWidth();
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.RIGHT;
            params.y = unitView.getTop() + 20;
            params.x = unitView.getLeft() / 4;
        }
        unitAdapter.notifyDataSetChanged();
        unitDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position indexes unitOptions directly and becomes unitIndex, the direction that
        // convert uses. The dialog closes whether or not the list has entries.
        if (unitOptions.size() > 0) {
            unitView.setText(unitOptions.get(position));
            unitIndex = position;
        }
        unitDialog.dismiss();
    }

}
