/*
 * Holds the layout pieces shared by the calculator screens: the input row, the clear and count
 * buttons, and the normal value, expression, attention and reference texts. initVariable reads
 * four string resource ids from the launching intent. setViews finds the shared views, registers
 * this activity for clicks on the clear and count buttons, and fills the texts from those ids.
 * Subclasses set their own layout, call super.setViews, and handle those clicks in
 * handleTitleClick.
 */
package com.ts.zlzs.ui.index.mt;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;

/**
 * 实现医学计算工具公共部分
 */
public class MtBaseContentActivity extends BaseActivity{
	protected LinearLayout inputLayout = null;
	protected ImageView clearView = null;
	protected ImageView countView = null;
	protected TextView inputValueText = null;
	/** 参考值 */
	protected TextView normalValueView = null; 
	/** 表达式 */
	protected TextView expressionValueView = null;
	/** 注意事项 */
	protected TextView attentionValueView = null; 
	/** 参考内容label */
	protected TextView	referenceLabelView = null; 
	/** 参考内容 */
	protected TextView referenceValueView = null; 
	
	/**
	 * Each id stays 0 when the intent does not carry its extra.
	 */
	private int normalValueId = 0;
	private int expressionValueId = 0;
	private int attentionValueId = 0;
	private int referenceValueId = 0;
	
	@Override
	protected void initVariable() {
		Intent intent = getIntent();
		normalValueId = intent.getIntExtra("normalValueId", 0);
		expressionValueId = intent.getIntExtra("expressionValueId", 0);
		// Reads the extra under the key attensionValueId, the same spelling MedicalToolsActivity
		// writes.
		attentionValueId = intent.getIntExtra("attensionValueId", 0);
		referenceValueId = intent.getIntExtra("referenceValueId", 0);
	}
	@Override
	public void setTitleViews() {
		titleRightText.setVisibility(View.INVISIBLE);
	}
	@Override
	public void setViews() {
		inputLayout = (LinearLayout) findViewById(R.id.view_yingyong_mt_content_input_layout);
		inputValueText = (TextView) findViewById(R.id.view_yingyong_mt_content_input_tv);
		clearView = (ImageView) findViewById(R.id.view_yingyong_mt_content_input_iv_clear);
		countView = (ImageView) findViewById(R.id.view_yingyong_mt_content_result_iv_count);
		clearView.setOnClickListener(this);
		countView.setOnClickListener(this);
		normalValueView = (TextView) findViewById(R.id.view_yingyong_mt_content_tv_normal_value);
		expressionValueView = (TextView) findViewById(R.id.view_yingyong_mt_content_tv_expression_value);
		attentionValueView = (TextView) findViewById(R.id.view_yingyong_mt_content_tv_attension_vaule);
		referenceLabelView = (TextView)findViewById(R.id.view_yingyong_mt_content_tv_reference);
		referenceValueView = (TextView)findViewById(R.id.view_yingyong_mt_content_tv_reference_value);
		//如果resId为0 说明此过程无参考值
		updateValueViews();
	}
	/**
	 * 更新数据，如果resId为0 说明此过程无参考值
	 */
	protected void updateValueViews() {
		// These calls pass resource ids to setText, so the first three ids must name real strings;
		// only the reference id has a check for 0.
		normalValueView.setText(normalValueId);
		expressionValueView.setText(expressionValueId);
		attentionValueView.setText(attentionValueId);
		// When there is no reference id, both the label and the value are removed from the layout
		// rather than left blank.
		if (referenceValueId == 0) {
			referenceLabelView.setVisibility(View.GONE);
			referenceValueView.setVisibility(View.GONE);
		}else {
			referenceValueView.setText(referenceValueId);
		}
	}
	/**
	 * 设置参考值和表达式
	 * @param normalValueResId 参考值
	 * @param expressionValueResId 表达式
	 */
	protected void setValueTexts(int normalValueResId, int expressionValueResId) {
		// Lets a subclass replace the normal value and expression texts after updateValueViews has
		// filled them.
		normalValueView.setText(normalValueResId);
		expressionValueView.setText(expressionValueResId);
	}
}
