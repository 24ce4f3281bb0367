/*
 * Shows one special topic, with its item list, and moves it through receive, record and submit.
 * loadTopicDetail and loadNextQuestion both use request code 0 and flag slot 0, so either response
 * passes through bindTopicDetail. That method stores topicInfo and tid and picks the visible
 * action bar from the status string: "0" receive, "2" review, "1" or "3" submit with a countdown,
 * "4" none. Locking (code 1) reopens this screen for the locked tid. Submitting (code 2)
 * broadcasts a list refresh plus review-success, which makes VoiceAnswerActivity jump to its last
 * tab.
 */
package com.ts.zlzs.ui.voiceanswer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.notify.NotificationBuilder;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.voice.VoiceSpecialAdapter;
import com.ts.zlzs.task.TaskListResponse;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.utils.TimeUtils2;

public class VoiceAnswerSpecialActivity extends BaseActivity {
	/**
	 * Keyed by timeView.hashCode(), so there is only one timer slot; rebinding cancels the old
	 * timer before storing a new one.
	 */
	private SparseArray<CountDownTimer> countDownTimers = new SparseArray<>();
	private LinearLayout contentLayout;
	private RecyclerView topicList;
	private VoiceSpecialAdapter topicAdapter;
	private RelativeLayout receiveLayout, reviewLayout, submitLayout;
	private TextView timeView, titleView;
	private String tid;
	private TaskListResponse topicInfo;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置内容布局
		setContentLayout(R.layout.act_voice_answer_topics_layout);
		// 初始化控件
		setViews();
		// 加载数据
		loadTopicDetail();
	}

	@Override protected void initVariable() {
		tid = getIntent().getStringExtra("tid");
		// Starts with no data; bindTopicDetail fills it through setDatas.
		topicAdapter = new VoiceSpecialAdapter(this, null, null);
	}

	@Override protected void setTitleViews() {
		titleText.setText("语音答题");
		titleRightIcon.setVisibility(View.GONE);
		titleRightText.setVisibility(View.VISIBLE);
		titleRightText.setText("录制规则");
	}

	@Override protected void setViews() {
		contentLayout = (LinearLayout) findViewById(R.id.act_voice_answer_special_content);
		// Stays hidden until bindTopicDetail makes it visible, so no partial screen shows before
		// the first response.
		contentLayout.setVisibility(View.GONE);
		findViewById(R.id.voice_question_tv_lock).setOnClickListener(this);
		findViewById(R.id.voice_question_tv_next).setOnClickListener(this);
		timeView = (TextView) findViewById(R.id.act_voice_answer_topics_tv_time);
		findViewById(R.id.act_voice_answer_topics_tv_submit).setOnClickListener(this);
		receiveLayout = (RelativeLayout) findViewById(R.id.act_voice_answer_topics_rlay_receive);
		reviewLayout = (RelativeLayout) findViewById(R.id.act_voice_answer_topics_rlay_review);
		submitLayout = (RelativeLayout) findViewById(R.id.act_voice_answer_topics_rlay_submit);
		titleView = (TextView) findViewById(R.id.act_voice_answer_topics_tv_title);
		topicList = (RecyclerView) findViewById(R.id.act_voice_answer_topics_recycleview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		topicList.setLayoutManager(layoutManager);
		topicList.setAdapter(topicAdapter);
	}

	@Override protected void handleTitleClick(int v) {
		super.handleTitleClick(v);
		// Receives the clicked view id, including the title-bar right text that opens the
		// recording rules.
		switch (v) {
			case R.id.voice_question_tv_next:// 换一题
				loadNextQuestion();
				break;
			case R.id.voice_question_tv_lock:// 领取,去录制
				lockTopic();
				break;
			case R.id.act_voice_answer_topics_tv_submit:// 提交
				submitTopic();
				break;
			case R.id.title_tv_right:// 录制规范
				ActivityNavigator.toAPPWeb(this, "https://api.service.example/zlzs/v9/clinique/voice_special_rule", "录制规范");
				break;
		}
	}

	private void loadTopicDetail() {
		if (!requestFlags[0]) {
			requestFlags[0] = true;
			showLoading();
			HttpParams params = new HttpParams();
			params.put("docid", application.userInfo.kuaiwen);
			params.put("tid", tid);
			HttpClient.post("https://api.service.example/zlzs/v9/clinique/voice_special", params, 0, this);
		}
	}

	private void lockTopic() {
		// topicInfo is null until a detail response has been bound, so this needs a loaded topic.
		if (!requestFlags[1]) {
			requestFlags[1] = true;
			showLoading();
			HttpParams params = new HttpParams();
			params.put("tid", topicInfo.getTid());
			params.put("docid", application.userInfo.getKuaiwen());
			HttpClient.post("https://api.service.example/zlzs/v9/clinique/lock_voice", params, 1, this);
		}
	}

	private void submitTopic() {
		if (!requestFlags[2]) {
			requestFlags[2] = true;
			showLoading();

			HttpParams params = new HttpParams();
			// Uses the tid field, which bindTopicDetail overwrites with the server's tid.
			params.put("tid", tid);
			params.put("docid", application.userInfo.getKuaiwen());
			HttpClient.post("https://api.service.example/zlzs/v9/clinique/up_voice", params, 2, this);
		}
	}

	private void loadNextQuestion() {
		// Shares slot 0 with loadTopicDetail, so while either request is pending the other sends
		// nothing.
		if (!requestFlags[0]) {
			requestFlags[0] = true;
			showLoading();

			HttpParams params = new HttpParams();
			params.put("docid", application.userInfo.getKuaiwen());
			params.put("tid", tid);
			params.put("type", "special");
			HttpClient.post("https://api.service.example/zlzs/v9/clinique/voice_getnolock", params, 0, this);
		}
	}

	@Override protected void showDataView(int what, String result) {
		super.showDataView(what, result);
		switch (what) {
			case 0:
				bindTopicDetail(result);
				break;
			case 1:
				// 提示音和振动
				NotificationBuilder nb = new NotificationBuilder(VoiceAnswerSpecialActivity.this);
				nb.sendOnlySoundAndVibrate();
				// 发送广播刷新声音列表
				Intent intent = new Intent("intent_action_voice_refresh_question");
				intent.putExtra("type", "refresh");
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
				// 跳转
				ActivityNavigator.toVoiceAnswerSpecialActivity(this, topicInfo.getTid());
				// 结束界面
				finish();
				break;
			case 2:
				showShortToast("提交成功，请等待后台审核");
				// 发送广播刷新声音列表
				Intent intent_submit = new Intent("intent_action_voice_refresh_question");
				intent_submit.putExtra("type", "refresh");
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent_submit);
				// VoiceAnswerActivity's reviewReceiver answers this by switching to its last tab.
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("intent_action_voice_review_success"));

				finish();
				break;
		}
	}

	private void bindTopicDetail(String result) {
		topicInfo = JSONObject.parseObject(result, TaskListResponse.class);
		// Keeps tid in step with the displayed topic after a "next question" swap, so submit and
		// reload target it.
		tid = topicInfo.getTid();
		titleView.setText(topicInfo.getTitle());
		if (TextUtils.equals("0", topicInfo.getStatus())) {// 领取
			receiveLayout.setVisibility(View.VISIBLE);
			reviewLayout.setVisibility(View.GONE);
			submitLayout.setVisibility(View.GONE);
		}
		else if (TextUtils.equals("2", topicInfo.getStatus())) {// 审核中
			reviewLayout.setVisibility(View.VISIBLE);
			submitLayout.setVisibility(View.GONE);
			receiveLayout.setVisibility(View.GONE);
		}
		else if (TextUtils.equals("1", topicInfo.getStatus()) || TextUtils.equals("3", topicInfo.getStatus())) {// 录制中
			submitLayout.setVisibility(View.VISIBLE);
			reviewLayout.setVisibility(View.GONE);
			receiveLayout.setVisibility(View.GONE);
			// 取消之前的倒计时
			CountDownTimer timer = countDownTimers.get(timeView.hashCode());
			if (timer != null) {
				timer.cancel();
			}
			// 过期时间为秒级时间戳
			if (!topicInfo.getExpiration().isEmpty() && !TextUtils.equals("0", topicInfo.getExpiration())) {
				// Expiration is in seconds, so it is scaled to ms before subtracting now. For
				// example, if it lies 90,000 ms ahead, the timer runs 90 s and ticks every 1000
				// ms.
				long time = Long.parseLong(topicInfo.getExpiration()) * 1000 - System.currentTimeMillis();
				if (time > 0) {
					CountDownTimer countDownTimer = new CountDownTimer(time, 1000) {
						@Override public void onTick(long millisUntilFinished) {
							timeView.setText("问题录制时限：" + TimeUtils2.getCountTimeByLong(millisUntilFinished));
						}

						@Override public void onFinish() {
							timeView.setText("该问题已过期");
						}
					}.start();

					countDownTimers.put(timeView.hashCode(), countDownTimer);
				}
				else {
					timeView.setText("该问题已过期");
				}
			}
		}
		else if (TextUtils.equals("4", topicInfo.getStatus())) {
			reviewLayout.setVisibility(View.GONE);
			submitLayout.setVisibility(View.GONE);
			receiveLayout.setVisibility(View.GONE);
		}
		// The adapter gets the status along with the items.
		topicAdapter.setDatas(topicInfo.getList(), topicInfo.getStatus());
		contentLayout.setVisibility(View.VISIBLE);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK result for request code 501 reloads the detail; other results are
		// ignored.
		if (resultCode == Activity.RESULT_OK && requestCode == 501) {
			loadTopicDetail();
		}
	}
}
