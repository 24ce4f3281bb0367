// Stand-in for the app's screen of Umeng's recommended apps (Umeng's app-recommendation ad service, not served):
// a plain screen that lists no apps.
package com.ts.zlzs.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class UmengAppListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView empty = new TextView(this);
		empty.setText("暂无推荐应用");
		setContentView(empty);
	}
}
