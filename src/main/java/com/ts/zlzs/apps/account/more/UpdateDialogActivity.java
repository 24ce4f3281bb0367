/*
 * Update prompt opened when a newer version exists. It takes an AppVersion from the extra
 * "version", shows its message, and on confirm starts UpdateService with the download URL, save
 * path and APK name, then closes. Cancel simply closes.
 */
package com.ts.zlzs.apps.account.more;

import com.ts.zlzs.download.StorageUtils;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ts.zlzs.BaseZlzsActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.data.AppVersion;
import com.ixvivel.libs.update.UpdateService;
import com.umeng.analytics.MobclickAgent;

public class UpdateDialogActivity extends BaseZlzsActivity implements
		View.OnClickListener {
	private Button okButton, cancelButton;
	private TextView messageText;
	private AppVersion version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_update_dialog_layout);

		// initVariable fills version from the intent; if it is still null here, setViews is
		// skipped, because setViews dereferences it.
		if (version == null) {
			return;
		}
		setViews();
	}

	@Override
	public void initVariable() {
		super.initVariable();
		version = (AppVersion) getIntent().getSerializableExtra("version");
		if (version == null) {
			finish();
		}

	}

	@Override
	public void setTitleViews() {
		super.setTitleViews();
		// The title bar is hidden so that the screen shows only the dialog content.
		titleLayout.setVisibility(View.GONE);
	}

	@Override
	public void setViews() {
		super.setViews();
		okButton = (Button) findViewById(R.id.dialog_update_prompt_btn_ok);
		cancelButton = (Button) findViewById(R.id.dialog_update_prompt_btn_cancel);
		messageText = (TextView) findViewById(R.id.dialog_update_prompt_tv_msg);

		// Carriage returns are stripped, so server text with CRLF line ends shows plain line
		// breaks.
		String message = version.getVersion_msg().replaceAll("\r", "");
		messageText.setText(message);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.dialog_update_prompt_btn_ok:
			// Without external storage nothing happens and the dialog stays open.
			if (StorageUtils.hasSdcard()) {
				Bundle bundle = new Bundle();
				bundle.putString("requestUrl", version.getDownload_url());
				bundle.putString("savePath", StorageUtils.getCachePath(this));
				bundle.putString("saveName", version.getApk_name());
				Intent i = new Intent(getApplicationContext(),
						UpdateService.class);
				i.putExtras(bundle);
				startService(i);
				finish();
			}

			break;
		case R.id.dialog_update_prompt_btn_cancel:
			finish();
			break;

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng session tracking is paired with the onResume call below.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
