package com.ts.zlzs.ui.personal.systemsetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvivel.libs.update.UpdateService;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.data.AppVersion;

/**
 * 新版本提示（extra "version"）：确定则由升级服务下载安装包，取消则关闭
 */
public class UpdateDialogActivity extends BaseActivity {
	private AppVersion version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (version == null) {
			return;
		}
		setContentLayout(R.layout.activity_update_dialog_layout);
		setViews();
	}

	@Override
	protected void initVariable() {
		version = (AppVersion) getIntent().getSerializableExtra("version");
		if (version == null) {
			finish();
		}
	}

	@Override
	protected void setTitleViews() {
		titleLayout.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {
		TextView messageText = (TextView) findViewById(R.id.dialog_update_prompt_tv_msg);
		messageText.setText(version.getVersion_msg().replaceAll("\r", ""));
		findViewById(R.id.dialog_update_prompt_btn_ok).setOnClickListener(this);
		findViewById(R.id.dialog_update_prompt_btn_cancel).setOnClickListener(this);
	}

	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		switch (id) {
		case R.id.dialog_update_prompt_btn_ok:
			Intent intent = new Intent(getApplicationContext(), UpdateService.class);
			intent.putExtra("requestUrl", version.getDownload_url());
			intent.putExtra("savePath", application.storageDir);
			intent.putExtra("saveName", version.getApk_name());
			startService(intent);
			finish();
			break;
		case R.id.dialog_update_prompt_btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}
}
