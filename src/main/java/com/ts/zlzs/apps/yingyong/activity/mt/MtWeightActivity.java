/*
 * Computes body mass index from a weight in kilograms and a height in centimetres when the
 * calculate button is pressed. Each input field has its own text watcher. The click handler
 * rejects an empty field or a lone dot, divides the weight by the height squared converted to
 * square metres, and shows the result with one decimal.
 */
package com.ts.zlzs.apps.yingyong.activity.mt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.utils.AppUtils;
import com.ts.zlzs.utils.ActivityTransitionUtils;

import java.text.DecimalFormat;

/**
 * 功能描述: 体重指标
 */
public class MtWeightActivity extends MtBaseContentActivity {

    /**
     * These fields hold the values parsed and the text formatted by the most recent calculation.
     */
    private double weightValue;
    private double heightValue;
    private String bmiResult;

    EditText weightInput;
    EditText heightInput;
    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setLayout(R.layout.activity_yingyong_mt_weight_layout);
        initViews();

    }

    @Override
    public void setupTitle() {
        super.setupTitle();
        titleText.setText(R.string.yingyong_mt_weight);
    }

    @Override
    public void initViews(){
        super.initViews();
        weightInput = (EditText) findViewById(R.id.activity_yingyong_mt_weight_content);
        heightInput = (EditText) findViewById(R.id.activity_yingyong_mt_weight_edt_height_content);
        resultView = (TextView) findViewById(R.id.activity_yingyong_mt_weight_tv_result);
        weightInput.addTextChangedListener(new WeightTextWatcher(this));
        heightInput.addTextChangedListener(new HeightTextWatcher(this));

    }

    @Override
    public void onClick(View v) {

        int id = v.getId() ;

        switch (id){

            case R.id.title_btn_left:
                AppUtils.hideKeyboard(this);        // 返回
                this.finish();
                ActivityTransitionUtils.finishWithAnimation(this);
                break;

            // Clearing empties the views only; the stored values stay until the next calculation
            // overwrites them.
            case R.id.view_yingyong_mt_content_input_iv_clear:
                AppUtils.hideKeyboard(this);        //删除
                weightInput.setText("");
                heightInput.setText("");
                resultView.setText("");
                break;

            case R.id.view_yingyong_mt_content_result_iv_count:     //计算结果
                AppUtils.hideKeyboard(this);
                // A lone "." is rejected along with empty text because Double.valueOf cannot parse
                // it.
                if(TextUtils.isEmpty(weightInput.getText().toString())||weightInput.getText().toString().equals(".")){
                    showToast(getString(R.string.yingyong_mt_qsrtz));
                    break;
                }

                if(TextUtils.isEmpty(heightInput.getText().toString())||heightInput.getText().toString().equals(".")){
                    showToast(getString(R.string.yingyong_mt_qsrsg));
                    break;
                }

                DecimalFormat df = new DecimalFormat("0.0");

                weightValue = Double.valueOf(weightInput.getText().toString());
                heightValue = Double.valueOf(heightInput.getText().toString());

                // Dividing the squared height by 10000 turns square centimetres into square
                // metres. Example: 70 kg and 175 cm give 175 × 175 / 10000 = 3.0625, and 70 /
                // 3.0625 ≈ 22.857, shown as "22.9kg/㎡". A height of 0 makes the divisor 0, which
                // in double arithmetic gives infinity instead of an exception.
                double bmi = weightValue/(heightValue*heightValue/10000.0);
                bmiResult = df.format(bmi);
                resultView.setText(bmiResult + "kg/\u33a1");

                break;

            default:
                break;
        }

    }


}
