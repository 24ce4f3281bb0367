/*
 * Lets the user pick one of two service types and returns the choice to the calling activity. The
 * "type" extra read in initVariable decides which radio button starts checked. A change in the
 * radio group then finishes the screen at once with RESULT_OK, with the chosen label in the "type"
 * extra.
 */
package com.ts.zlzs.ui.cliniccenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;

/**
 * 功能：选择服务类型（家庭上门/机构门诊）
 */
public class SelectServiceTypeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup typeGroup;
    private RadioButton familyButton;
    private RadioButton departmentButton;
    private Intent resultIntent;
    /**
     * Holds the caller's current label, which can be "未设置", "家庭上门" or any other text.
     */
    private String currentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_selec_service_type_layout);
        setViews();
    }

    @Override
    protected void initVariable() {
        currentType = getIntent().getStringExtra("type");
    }

    @Override
    protected void setTitleViews() {
        titleLeftIcon.setVisibility(View.GONE);
        titleText.setText("服务类型");
    }

    @Override
    protected void setViews() {
        typeGroup = (RadioGroup)findViewById(R.id.act_select_service_rg_select_type);
        familyButton = (RadioButton)findViewById(R.id.act_select_service_rg_family);
        departmentButton = (RadioButton)findViewById(R.id.act_select_service_rg_department);
        // "未设置" leaves both buttons unchecked, "家庭上门" checks the family button, and any other
        // label checks the department button. A missing extra leaves currentType null, and equals
        // then throws.
        if (!currentType.equals("未设置")) {
            if (currentType.equals("家庭上门")) {
                familyButton.setChecked(true);
            } else {
                departmentButton.setChecked(true);
            }
        }
        // The listener is attached only after the preset check, so restoring the current type does
        // not finish the screen at once.
        typeGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        switch (id) {
            case R.id.title_iv_left:
                // Finishing without setResult gives the caller RESULT_CANCELED and no data.
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A RadioGroup reports only real changes, so tapping the button that is already checked
        // returns nothing.
        switch (checkedId) {
            case R.id.act_select_service_rg_family:
                resultIntent = new Intent();
                resultIntent.putExtra("type", "家庭上门");
                setResult(RESULT_OK, resultIntent);
                finish();
                break;
            case R.id.act_select_service_rg_department:
                resultIntent = new Intent();
                resultIntent.putExtra("type", "机构门诊");
                setResult(RESULT_OK, resultIntent);
                finish();
                break;

            default:
                break;
        }
    }
}
