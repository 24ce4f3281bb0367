/*
 * Reuses the generic edit screen as a reply box: the title, category and image inputs are hidden,
 * the hint names the user being replied to, and the send button posts the trimmed content with ids
 * taken from the starting intent. On success the raw response goes back to the caller as the data
 * extra and the screen closes.
 */
package com.ts.zlzs.apps.yongyao.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.KeyboardUtils;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.R;
import com.ts.zlzs.activity.CommonEditActivity;

/**
 * 回复一条用药资讯 (MedicateInfoDetailActivity 传入 uid, fid, touid, floor, tousername): 回复内容发往
 * /v7/drug/reply (地址按同组的 /v7/drug/show、/v7/drug/collect 命名), 成功后把回复的 data 交回详情页.
 */
public class DrugInfoReplyActivity extends CommonEditActivity {

	@Override
	protected void setTitleViews() {
		super.setTitleViews();
		titleText.setText(R.string.reply);
	}

	@Override
	protected void setViews() {
		super.setViews();
		titleEdit.setVisibility(View.GONE);
		categoryLayout.setVisibility(View.GONE);
		imageLayout.setVisibility(View.GONE);
		contentEdit.setHint(getString(R.string.reply) + getIntent().getStringExtra("tousername"));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.title_iv_left:
				goBack();
				break;
			case R.id.title_tv_right:
				KeyboardUtils.hideKeyBoard(this);
				// Blank or whitespace-only content shows a toast instead of sending.
				if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
					showShortToastRes(R.string.please_input_content);
				} else {
					sendRequest(1);
				}
				break;
		}
	}

	@Override
	protected void sendRequest(int what, Object... params) {
		// Setting requestFlags[what] before posting makes a repeated tap skip the request while
		// the flag stays set.
		if (!requestFlags[what]) {
			requestFlags[what] = true;
			showLoading();
			Intent intent = getIntent();
			HttpParams p = new HttpParams();
			p.put("uid", intent.getStringExtra("uid"));
			p.put("fid", intent.getStringExtra("fid"));
			p.put("touid", intent.getStringExtra("touid"));
			// floor defaults to 1 when the intent carries none.
			p.put("floor", String.valueOf(intent.getIntExtra("floor", 1)));
			p.put("content", contentEdit.getText().toString().trim());
			HttpClient.post("https://api.example/zlzs/v7/drug/reply", p, what, this);
		}
	}

	@Override
	protected void showDataView(int what, String data) {
		super.showDataView(what, data);
		// Request 1 is the reply post sent from the right title button.
		if (what == 1) {
			setResult(Activity.RESULT_OK, new Intent().putExtra("data", data));
			finish();
		}
	}
}
