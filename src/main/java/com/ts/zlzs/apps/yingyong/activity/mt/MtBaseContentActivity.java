/*
 * Base screen for the individual medical tools. It reads four string resource ids from the
 * launching intent and shows them as the normal value, expression, attention and reference texts.
 * It also routes the shared clear and calculate buttons to the subclass's onClick. initData must
 * have run before initViews, since bindValues uses the ids it stored.
 */
package com.ts.zlzs.apps.yingyong.activity.mt;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ts.zlzs.BaseZlzsActivity;
import com.ts.zlzs.R;

public class MtBaseContentActivity extends BaseZlzsActivity {

    protected LinearLayout inputLayout = null;  // 输入布局
    protected ImageView clearButton = null;     // 重置按钮
    protected ImageView countButton = null;     // 计算按钮
    protected TextView inputText = null;        // 输入框
    protected TextView normalValueText = null;  // 正常值
    protected TextView expressionValueText = null; // 表述内容
    protected TextView attensionValueText = null;  // 注意事项
    protected TextView referenceLabelText = null; // 参考值标签
    protected TextView referenceValueText = null; // 参考值
    
    /**
     * String resource ids taken from the intent; each is 0 when its extra is absent.
     */
    private int normalValueRes = 0; // 正常值
    private int expressionValueRes = 0; // 表述内容
    private int attensionValueRes = 0;  // 注意事项
    private int referenceValueRes = 0;  // 参考值

	@Override
	public void initData() {
		Intent intent = getIntent();
		normalValueRes = intent.getIntExtra("normalValueId", 0);
		expressionValueRes = intent.getIntExtra("expressionValueId", 0);
		attensionValueRes = intent.getIntExtra("attensionValueId", 0);
		referenceValueRes = intent.getIntExtra("referenceValueId", 0);
	}
	
    @Override
    public void setupTitle() {
        super.setupTitle();
        titleRightButton.setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void initViews() {
    		super.initViews();
        inputLayout = (LinearLayout) findViewById(R.id.view_yingyong_mt_content_input_layout);
        inputText = (TextView) findViewById(R.id.view_yingyong_mt_content_input_tv);
        clearButton = (ImageView) findViewById(R.id.view_yingyong_mt_content_input_iv_clear);
        countButton = (ImageView) findViewById(R.id.view_yingyong_mt_content_result_iv_count);
        // Clicks on clear and count go to this activity's onClick, which subclasses override to
        // reset their inputs and compute.
        clearButton.setOnClickListener(this);
        countButton.setOnClickListener(this);
        normalValueText = (TextView) findViewById(R.id.view_yingyong_mt_content_tv_normal_value);
        expressionValueText = (TextView) findViewById(R.id.view_yingyong_mt_content_tv_expression_value);
        attensionValueText = (TextView) findViewById(R.id.view_yingyong_mt_content_tv_attension_vaule);
        referenceLabelText = (TextView) findViewById(R.id.view_yingyong_mt_content_tv_reference);
        referenceValueText = (TextView) findViewById(R.id.view_yingyong_mt_content_tv_reference_value);
        // Texts are bound as soon as the views are found.
        bindValues();
    }
    
    protected void bindValues() {
    	normalValueText.setText(normalValueRes);
    	expressionValueText.setText(expressionValueRes);
    	attensionValueText.setText(attensionValueRes);
    	// Only the reference section may be left out: an id of 0 hides both its label and its
    	// value. The other three ids are set without a check.
    	if (referenceValueRes == 0) {
			referenceLabelText.setVisibility(View.GONE);
			referenceValueText.setVisibility(View.GONE);
		} else {
			referenceValueText.setText(referenceValueRes);
		}
    } 
    
    /**
     * Lets a subclass swap the normal value and expression texts after bindValues has run; the
     * attention and reference texts stay as first bound.
     */
    protected void setNormalAndExpression(int normalValueRes, int expressionValueRes) {
		normalValueText.setText(normalValueRes);
    	expressionValueText.setText(expressionValueRes);	
	}
}
