/*
 * Shows a scanned QR code's text, passed as the "qr_result" intent extra, under a fixed title in a
 * selectable text view.
 */
package com.ts.zlzs.ui.circle;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;

@SuppressLint("NewApi")
public class QrCodeResultActivity extends BaseActivity {


	private String qrResult;
	private TextView resultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_qrcode_result_layout);
		setViews();
	}

	@Override
	protected void initVariable() {
		qrResult = getIntent().getStringExtra("qr_result");
	}

	@Override
	protected void setTitleViews() {
		titleText.setText("二维码结果");
		titleRightText.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setViews() {
		resultView = (TextView) findViewById(R.id.act_qrcode_result_tv);
		// Carriage returns in the result are hidden rather than drawn, and selectable text lets
		// the user copy the result.
		resultView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		resultView.setTextIsSelectable(true);
		resultView.setText(qrResult);
	}
}
