/*
 * Shows the recording rules and one candidate question, whose title and tid arrive as intent
 * extras. Three requests share the requestFlags slots matching their codes: 0 loads the rule text,
 * 2 swaps to another unlocked question by replacing voiceTitle and voiceTid, and 1 locks the
 * current tid. A successful lock plays sound and vibration, broadcasts a refresh to the question
 * lists, opens the answer-record screen for that tid and closes this one.
 */
package com.ts.zlzs.ui.voiceanswer;

import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.notify.NotificationBuilder;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.task.NewsItem;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.List;

public class VoiceAnswerRuleActivity extends BaseActivity {
	private TextView ruleTitleView;
	private TextView questionTitleView;
	private TextView ruleContentView;

	private String voiceTitle;
	private String voiceTid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置内容布局
		setContentLayout(R.layout.act_voice_answer_rule_layout);
		// 初始化控件
		setViews();
		// 加载rule
		loadRule();
	}

	@Override
	protected void initVariable() {
		voiceTitle = getIntent().getStringExtra("voiceTitle");
		voiceTid = getIntent().getStringExtra("voiceTid");
	}

	@Override
	protected void setTitleViews() {
		titleText.setText("语音答题");
		titleRightIcon.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setViews() {
		ruleTitleView = (TextView) findViewById(R.id.voice_answer_rule_tv_title);
		questionTitleView = (TextView) findViewById(R.id.voice_question_tv_title);
		ruleContentView = (TextView) findViewById(R.id.voice_answer_rule_tv_content);

		findViewById(R.id.voice_question_tv_lock).setOnClickListener(this);
		findViewById(R.id.voice_question_tv_next).setOnClickListener(this);

		// voiceTitle comes from initVariable; it is read here, before any response has arrived.
		questionTitleView.setText(voiceTitle);
	}

	@Override
	protected void handleTitleClick(int v) {
		super.handleTitleClick(v);
		// Receives the clicked view id; only "next" and "lock" are acted on here.
		switch (v) {
			case R.id.voice_question_tv_next:
				loadNoLockVoice();
				break;
			case R.id.voice_question_tv_lock:
				lockVoice();
				break;
			default:
				break;
		}
	}

	private void loadRule() {
		// The slot index matches the request code, so a second tap while the same request is
		// pending sends nothing.
		if (!requestFlags[0]) {
			requestFlags[0] = true;
			showLoading();

			HttpParams params = new HttpParams();
			params.put("limit", "1");
			HttpClient.post("https://api.service.example/zlzs/v9/clinique/voice_rule", params, 0, this);
		}
	}

	private void lockVoice() {
		if (!requestFlags[1]) {
			requestFlags[1] = true;
			showLoading();

			HttpParams params = new HttpParams();
			// After a question swap this is the tid from the swap response, so the lock applies to
			// the question currently shown.
			params.put("tid", voiceTid);
			params.put("docid", application.userInfo.getKuaiwen());
			HttpClient.post("https://api.service.example/zlzs/v9/clinique/lock_voice", params, 1, this);
		}
	}

	private void loadNoLockVoice() {
		if (!requestFlags[2]) {
			requestFlags[2] = true;
			showLoading();

			HttpParams params = new HttpParams();
			params.put("docid", application.userInfo.getKuaiwen());
			params.put("tid", voiceTid);
			params.put("type", "question");
			HttpClient.post("https://api.service.example/zlzs/v9/clinique/voice_getnolock", params, 2, this);
		}
	}

	@Override
	protected void showDataView(int what, String result) {
		super.showDataView(what, result);
		switch (what) {
			case 0:// rule
				// The rule response is a JSON array and only its first element is shown, so it
				// must hold at least one item.
				List<NewsItem> list = JSONArray.parseArray(result, NewsItem.class);
				ruleTitleView.setText(list.get(0).getTitle() + ":");
				// The rule's info field is HTML and is rendered as styled text.
				ruleContentView.setText(Html.fromHtml(list.get(0).getInfo()));
				break;
			case 1:// to lock voice
				// 提示音和振动
				NotificationBuilder nb = new NotificationBuilder(VoiceAnswerRuleActivity.this);
				nb.sendOnlySoundAndVibrate();
				// 发送广播刷新声音列表
				Intent intent = new Intent("intent_action_voice_refresh_question");
				intent.putExtra("type", "refresh");
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
				// 跳转
				ActivityNavigator.toAnswerRecord(this, 0, voiceTid, false);
				// 结束界面
				finish();
				break;
			case 2:// to change question
				// Both fields are overwritten, so a later lock or swap uses the new question.
				voiceTitle = JSONObject.parseObject(result).getString("title");
				voiceTid = JSONObject.parseObject(result).getString("tid");
				questionTitleView.setText(voiceTitle);
				break;
		}
	}
}
