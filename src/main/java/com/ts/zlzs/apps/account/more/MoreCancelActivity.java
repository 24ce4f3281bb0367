/*
 * Shows a full-window confirm dialog and returns which of its two buttons was pressed. The title
 * and button labels come from the starting intent's "hints", "ok" and "cancel" extras. The caller
 * reads the result through onActivityResult.
 */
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
 * 带确定与取消两个按钮的提示框；关闭时以 "type" 交回所按的按钮（"0" 确定，"1" 取消）
 */
public class MoreCancelActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_cancel_layout);
		// Stretches the window to fill the screen in both directions instead of keeping the
		// window's default size.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.activity_more_cancel_title)).setText(intent.getStringExtra("hints"));
		Button okButton = (Button) findViewById(R.id.activity_more_cancel_btn_ok);
		Button cancelButton = (Button) findViewById(R.id.activity_more_cancel_btn_cancel);
		okButton.setText(intent.getStringExtra("ok"));
		cancelButton.setText(intent.getStringExtra("cancel"));
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons finish with RESULT_OK, so only "type" tells them apart, and any view other
		// than the OK button reports "1". Leaving with Back skips this method, so the caller gets
		// the default RESULT_CANCELED with no data.
		Intent data = new Intent();
		data.putExtra("type", v.getId() == R.id.activity_more_cancel_btn_ok ? "0" : "1");
		setResult(RESULT_OK, data);
		finish();
	}
}
