/*
 * Shows a full-window notice whose text and button label come from the caller, and ends with an
 * EXIT broadcast. The button returns RESULT_OK, while the back key finishes without setting a
 * result. Analytics sessions open and close with the activity's resume and pause.
 */
package com.ts.zlzs.apps.account.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.umeng.analytics.MobclickAgent;

public class RecognizeCancelActivity extends Activity implements View.OnClickListener {

	String hintText = null, okText = null;
	TextView titleView = null;
	Button knowButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate and set as text by initViews. A missing extra
		// gives an empty view.
		hintText = getIntent().getStringExtra("hints");
		okText = getIntent().getStringExtra("ok");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recognize_cancel_layout);
		// Stretches the window to fill the screen, whatever size the layout itself asks for.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.activity_recognize_cancel_title);
		knowButton = (Button) findViewById(R.id.activity_recognize_btn_know);
		knowButton.setOnClickListener(this);

		titleView.setText(hintText);
		knowButton.setText(okText);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_recognize_btn_know:
			setResult(RESULT_OK);
			finish();
			sendExitBroadcast();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returns super's result, so the default back handling also runs after this.
			finish();
			sendExitBroadcast();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void sendExitBroadcast() {
		// Sent after finish, with the plain action EXIT and no extras.
		Intent intent = new Intent("EXIT");
		this.sendBroadcast(intent);
	}
}
