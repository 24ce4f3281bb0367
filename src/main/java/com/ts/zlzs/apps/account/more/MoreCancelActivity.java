package com.ts.zlzs.apps.account.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ts.zlzs.R;

/**
 * 两键提示框（评价、激活码）：显示 hints，按钮文字 ok / cancel；
 * 结果 RESULT_OK，type 为 "0"（ok）或 "1"（cancel）。
 */
public class MoreCancelActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_cancel_layout);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		((TextView) findViewById(R.id.activity_more_cancel_title)).setText(getIntent().getStringExtra("hints"));
		Button okButton = (Button) findViewById(R.id.activity_more_cancel_btn_ok);
		Button cancelButton = (Button) findViewById(R.id.activity_more_cancel_btn_cancel);
		okButton.setText(getIntent().getStringExtra("ok"));
		cancelButton.setText(getIntent().getStringExtra("cancel"));
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		data.putExtra("type", v.getId() == R.id.activity_more_cancel_btn_ok ? "0" : "1");
		setResult(RESULT_OK, data);
		finish();
	}
}
