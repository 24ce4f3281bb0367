/*
 * Edit screen for posting a reply to a case, targeted by the intent extras set on the detail page.
 * It can upload images and then posts the reply text together with the ids of the uploaded images.
 * Request index 0 is an image upload and index 1 is the reply post. requestFlags at those indices
 * block resubmission, and while an upload runs every click is ignored. A successful reply returns
 * the server response in the "data" extra with RESULT_OK and closes the screen. Leaving with text
 * or images present opens a confirmation screen instead of exiting.
 */
package com.ts.zlzs.apps.bingli.activity;

import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.http.HttpClient;
import com.ts.zlzs.ZlzsApplication;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ts.zlzs.R;
import com.ts.zlzs.activity.CommonEditActivity;
import com.ts.zlzs.ui.index.download.CommonHintActivity;
import com.ixvivel.libs.util.AnimationHelper;
import com.lzy.okgo.model.HttpParams;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 病例回复页面，回复帖子的评论提交页
 */
public class CaseReplyActivity extends CommonEditActivity {

	/**
	 * 用户ID，被回复用户名，病例的ID，被回复用户的ID，回复内容
	 */
	private String uid, toUsername, caseId, toId, replyText;

	/**
	 * 所回复的楼层
	 */
	private int floor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initVariable() {
		super.initVariable();

		Intent data = getIntent();
		uid = data.getStringExtra("uid");
		caseId = data.getStringExtra("cid");
		toId = data.getStringExtra("toid");
		toUsername = data.getStringExtra("tousername");
		// Defaults to 1 when the extra is absent, which selects the first-floor hint.
		floor = data.getIntExtra("floor", 1);
	}

	@Override
	public void setTitleViews() {
		super.setTitleViews();

		titleText.setText(R.string.reply_case);
	}

	@Override
	public void setViews() {
		super.setViews();

		tipView.setVisibility(View.VISIBLE);
		hintView.setVisibility(View.GONE);
		// 提示输入栏，显示楼数与用户名
		if (floor == 1) {
			contentEdit.setHint(getString(R.string.reply) + getString(R.string.first_floor) + " " + toUsername);
		} else {
			contentEdit.setHint(getString(R.string.reply) + floor + "楼" + " " + toUsername);
		}
	}

	@Override
	protected void onImageSelected(int requestIndex, String imgPath, String imgContent) {
		super.onImageSelected(requestIndex, imgPath, imgContent);

		try {
			HttpParams params = new HttpParams();
			// The upload takes the uid from the global user info, not from the "uid" extra.
			params.put("uid", ZlzsApplication.instance.userInfo.uid);
			// 图片说明不是默认文字时才提交
			if (!getString(R.string.no_edit_content).equals(imgContent)) {
				params.put("note", imgContent);
			}
			// Building the params and sending happen inside the try, so any exception here only
			// logs and no upload is sent.
			params.put("image", new File(imgPath));

			// The params travel as args[0], which case 0 of sendRequest casts back to HttpParams.
			sendRequest(requestIndex, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void showDataView(int requestType, String result) {
		super.showDataView(requestType, result);

		switch (requestType) {
		// Only a reply result (type 1) is handled here; a type 0 result takes no action in this
		// method.
		case 1:
			showShortToastRes(R.string.comment_success);

			Intent data = new Intent();
			data.putExtra("data", result);
			setResult(RESULT_OK, data);
			finish();
			AnimationHelper.pushRightInAndOut(this);
			break;
		}
	}

	@Override
	public void handleNetErr(Call call, Response extra, Exception e, int state) {
		super.handleNetErr(call, extra, e, state);

		// Only a failed reply shows a toast here.
		switch (state) {
		case 1:
			showShortToastRes(R.string.net_connect_bad);
			break;
		}
	}

	@Override
	public void sendRequest(int requestIndex, Object... args) {
		super.sendRequest(requestIndex, args);

		switch (requestIndex) {
		/** 上传图片 */
		case 0:
			// 0表示正在执行上传图片操作
			requestFlags[0] = true;
			showLoading();

			HttpParams imgParams = (HttpParams) args[0];
			HttpClient.post("https://api.caseapp.example/zlzs/v7/other/upimg/", imgParams, requestIndex, this);
			break;
		/** 回复 */
		case 1:
			HttpParams params = new HttpParams();
			params.put("uid", uid);
			params.put("toid", toId);
			params.put("text", replyText);
			params.put("cid", caseId);

			String imgIds = "";
			// 以逗号拼接所有图片
			for (int i = 0; i < uploadedImages.size(); i++) {
				if (i == uploadedImages.size() - 1) {
					imgIds += uploadedImages.get(i).id;
				} else {
					imgIds += uploadedImages.get(i).id + ",";
				}
			}
			// 没有图片时不提交images
			if (!TextUtils.isEmpty(imgIds)) {
				params.put("images", imgIds);
			}

			showLoading();
			// 1表示正在执行回复操作
			requestFlags[1] = true;
			HttpClient.post("https://api.caseapp.example/zlzs/v7/case/reply/", params, requestIndex, this);

			break;
		}
	}

	@Override
	public void onClick(View v) {
		// While an upload is in flight, every click is ignored, including the back button.
		if (!requestFlags[0]) {
			super.onClick(v);

			switch (v.getId()) {
			/** 返回 */
			case R.id.title_iv_left:
				goBack();
				break;
			/** 提交回复 */
			case R.id.title_tv_right:
				// 上传或回复请求未结束时不重复提交
				if (!requestFlags[1] && !requestFlags[0]) {
					KeyboardUtils.hideKeyBoard(this);

					// The trimmed text is kept in the field so sendRequest(1) can read it.
					replyText = contentEdit.getText().toString();
					if (!TextUtils.isEmpty(replyText)) {
						replyText = replyText.trim();
					}

					if (replyText.length() == 0) {
						showShortToastRes(R.string.please_input_content);
					} else {
						// 文字字数少于10，但不是空的字符串
						if (replyText.length() < 10 && replyText.length() > 0) {
							showShortToastRes(R.string.please_input_less_10);
						} else {
							// Sent with no args, because case 1 builds its params from the fields.
							sendRequest(1);
						}
					}
				}
				break;
			}
		}
	}

	@Override
	protected void goBack() {
		replyText = contentEdit.getText().toString();
		if (!TextUtils.isEmpty(replyText)) {
			replyText = replyText.trim();
		}

		// For example, only spaces and no images exits directly, while any text or any uploaded
		// image asks for confirmation first.
		if (replyText.length() == 0 && uploadedImages.size() == 0) {// 没有输入文字也没有图片时直接退出
			super.goBack();
		} else {// 弹出取消回复的确认页
			final Intent cancle = new Intent(getApplicationContext(), CommonHintActivity.class);
			cancle.putExtra("hints", getString(R.string.luntan_reply_cancle_hint));
			// Opened for result with request code 4.
			startActivityForResult(cancle, 4);
		}
	}
}
