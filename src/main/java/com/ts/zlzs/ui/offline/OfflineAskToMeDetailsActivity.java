/*
 * Shows one question from a list of questions put to the current user, takes an answer, and moves
 * on through the list. initVariable reads the current tid, its index and the full tid list from
 * the intent, then loadQuestion fetches the question (request 0). showDataView fills the screen
 * through showQuestion and, after a submit (request 1), drops the answered tid and loads the next
 * one or closes. The position, tidList and docInfo fields carry that cycle between calls, and
 * docInfo decides whether one answer box or two are checked.
 */
package com.ts.zlzs.ui.offline;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.BigImageDialog;
import com.ixvivel.libs.util.Logger;
import com.lzy.okgo.model.HttpParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.model2.AskLimitConfig;
import com.ts.zlzs.model2.TopicInfo;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.utils.ViewShaker;

import java.util.ArrayList;
import java.util.List;

public class OfflineAskToMeDetailsActivity extends BaseActivity{
	
	
	private RelativeLayout contentLayout;
	private TextView contentText;
	private LinearLayout imageLayout;
	private ImageView image1,image2,image3;
	private View divider,replayLayout ;
	private TextView genderText,ageText,timeText;
	/**
	 * Id of the question on screen; showDataView replaces it with the tid the server returns.
	 */
	private String topicId;
	private EditText fenxiEdit,yijianEdit;
	private TextView uploadButton;
	private TextView fenxiLimitText,yijianLimitText;
	/**
	 * Answer rules from the last load (box mode and minimum lengths); while it is null,
	 * submitAnswer does nothing.
	 */
	private AskLimitConfig docInfo;
	/**
	 * Full-size image URLs of the current question, indexed by the three thumbnail clicks.
	 */
	private List<String> images = new ArrayList<>();
	/**
	 * Index of topicId inside tidList; it wraps to 0 when it runs past the end.
	 */
	private int position;
	private List<String> tidList = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_offline_dept_details_layout);
		setViews();
	}

	@Override
	protected void initVariable() {
		topicId = getIntent().getStringExtra("tid");
		// The key is read as "postion", so the sender must use that same spelling, or the default
		// -1 is kept.
		position = getIntent().getIntExtra("postion", -1);
		tidList = getIntent().getStringArrayListExtra("tidList");
		if(!TextUtils.isEmpty(topicId)) {
			loadQuestion(topicId);
		}
	}

	@Override
	protected void setTitleViews() {
		titleText.setText("问题详情");
		titleLeftIcon.setVisibility(View.INVISIBLE);
		titleRightText.setVisibility(View.VISIBLE);
		titleRightText.setText("举报");
			
	}

	@Override
	protected void setViews() {
		contentLayout = (RelativeLayout)findViewById(R.id.act_details_content);
		contentLayout.setVisibility(View.GONE);
		contentText = (TextView)findViewById(R.id.view_offline_asked_tv_content);
		genderText = (TextView)findViewById(R.id.view_offline_asked_tv_gender);
		ageText = (TextView)findViewById(R.id.view_offline_asked_tv_age);
		timeText = (TextView)findViewById(R.id.view_offline_asked_tv_time);
		fenxiEdit = (EditText)findViewById(R.id.view_offline_asked_et_fenxi);
		yijianEdit = (EditText)findViewById(R.id.view_offline_asked_et_yijian);
		fenxiLimitText = (TextView)findViewById(R.id.view_offline_asked_tv_fenxi_limit);
		yijianLimitText = (TextView)findViewById(R.id.view_offline_asked_tv_yijian_limit);
		uploadButton = (TextView)findViewById(R.id.act_offline_dept_details_tv_upload);
		// With more than one question the button first skips ahead, while with a single one it can
		// only submit.
		if(tidList.size() > 1) {
			uploadButton.setText("下一题");
		}else {
			uploadButton.setText("提交答案");
		}
		imageLayout = (LinearLayout)findViewById(R.id.view_offline_asked_lay_image);
		image1 = (ImageView)findViewById(R.id.view_offline_asked_iv_image1);
		image2 = (ImageView)findViewById(R.id.view_offline_asked_iv_image2);
		image3 = (ImageView)findViewById(R.id.view_offline_asked_iv_image3);
		replayLayout = findViewById(R.id.act_offline_dept_details_lay_replay);
		divider = findViewById(R.id.act_offline_dept_details_line);
		findViewById(R.id.act_offline_dept_details_tv_upload).setOnClickListener(this);
	}


	@Override
	protected void handleTitleClick(int viewId) {
		super.handleTitleClick(viewId);
		// Each thumbnail opens the image viewer at its own index, only when images has at least
		// that many entries.
		if(viewId == R.id.view_offline_asked_iv_image1) {
			if(images.size() >= 1) {
				new BigImageDialog(OfflineAskToMeDetailsActivity.this,images,0, "save", null);
			}
		}else if(viewId == R.id.view_offline_asked_iv_image2) {
			if(images.size() >= 2) {
				new BigImageDialog(OfflineAskToMeDetailsActivity.this,images,1, "save", null);
			}
		}else if(viewId == R.id.view_offline_asked_iv_image3) {
			if(images.size() >= 3) {
				new BigImageDialog(OfflineAskToMeDetailsActivity.this,images,2, "save", null);
			}
		}else if(viewId == R.id.act_offline_dept_details_tv_upload) {
			// Empty answers move on to the next question when there is one
			if(docInfo == null || docInfo.getOnly_one_box() == 0) {
				if(yijianEdit.getText().toString().trim().length() == 0 && fenxiEdit.getText().toString().trim().length() == 0) {
					if(tidList.size() > 1) {
						position++;
						// Cyclic advance: with 3 tids and position 2, position becomes 3 and wraps
						// to 0, so the first question loads again.
						if(position >= tidList.size()) {
							position = 0;
						}
						topicId = tidList.get(position);
						loadQuestion(topicId);
					}else {
						// With one question and empty boxes there is nowhere to skip to, so
						// submitAnswer runs and its length check rejects the empty text.
						submitAnswer(topicId);
					}
				}else {
					submitAnswer(topicId);
				}
			}else {
				if(fenxiEdit.getText().toString().trim().length() == 0) {
					if(tidList.size() > 1) {
						position++;
						if(position >= tidList.size()) {
							position = 0;
						}
						topicId = tidList.get(position);
						loadQuestion(topicId);
					}else {
						submitAnswer(topicId);
					}
				}else {
					submitAnswer(topicId);
				}
			}
		}else if(viewId == R.id.title_tv_right) {
			ActivityNavigator.toOfflineReportActivity(OfflineAskToMeDetailsActivity.this, topicId);
		}
	}
	
	private void loadQuestion(String tid) {
		// requestFlags[0] keeps a second question load from starting while one is pending; the
		// reply comes back to showDataView as request 0.
		if(requestFlags[0]) {
			showShortToast("正在请求，请稍后");
		}else {
			requestFlags[0] = true;
			showLoading();
			HttpParams params = new HttpParams();
			params.put("sid", application.userInfo.kuaiwen_sid);
			params.put("tid", tid);
			HttpClient.post("https://api.example/im/ask/askinfo", params, 0, this);
		}
		
	}
	
	/**
	 * Checks the analysis box against fenxi_words_limit on trimmed text, then, in two-box mode
	 * only, the advice box against yijian_words_limit. Example: limit 10 and 7 typed characters
	 * shakes the box and shows a toast without sending anything. In single-box mode suggest is
	 * sent as an empty string.
	 */
	private void submitAnswer(String tid) {
		if(docInfo != null) {
			String fenxi = fenxiEdit.getText().toString().trim();
			if(fenxi.length() < docInfo.getFenxi_words_limit()) {
				new ViewShaker(OfflineAskToMeDetailsActivity.this).shake(fenxiEdit);
				// In single-box mode the one visible box is named as guidance in the message,
				// though it is still the analysis field.
				if(docInfo.getOnly_one_box() == 0) {
					showShortToast("病情分析不能少于"+docInfo.getFenxi_words_limit()+"字");
				}else {
					showShortToast("指导意见不能少于"+docInfo.getFenxi_words_limit()+"字");
				}
			}else {
				String yijian = "";
				if(docInfo.getOnly_one_box() == 0) {
					yijian = yijianEdit.getText().toString().trim();
					if(yijian.length() < docInfo.getYijian_words_limit()) {
						new ViewShaker(OfflineAskToMeDetailsActivity.this).shake(yijianEdit);
						showShortToast("意见建议不能少于"+docInfo.getYijian_words_limit()+"字");
						return ;
					}
				}
				// requestFlags[1] blocks a duplicate submit while one is pending; the reply
				// arrives as request 1.
				if(!requestFlags[1]) {
					requestFlags[1] = true;
					showLoading();
					HttpParams params = new HttpParams();
					params.put("sid", application.userInfo.kuaiwen_sid);
					params.put("tid", tid);
					params.put("analyse", fenxi);
					params.put("suggest", yijian);
					HttpClient.post("https://api.example/im/ask/answer", params, 1, this);
				}
			}
		}
	}
	
	@Override
	protected void showDataView(int requestWhat, String result) {
		super.showDataView(requestWhat, result);
		dismissLoading();
		switch (requestWhat) {
		case 0:
			dismissLoading();
			// The reply holds two JSON objects, topic_info for the question and doc_info for the
			// answer rules, both parsed out of the same result string.
			TopicInfo topicInfo = JSONObject.parseObject(JSONObject.parseObject(result).getString("topic_info"), TopicInfo.class);
			topicId = topicInfo.getTid()+"";
			docInfo = JSONObject.parseObject(JSONObject.parseObject(result).getString("doc_info"), AskLimitConfig.class);
			showQuestion(topicInfo,docInfo);
			contentLayout.setVisibility(View.VISIBLE);
			if(tidList.size() > 1) {
				uploadButton.setText("下一题");
			}else {
				uploadButton.setText("提交答案");
			}
			Logger.d(result);
			break;
		case 1:
			dismissLoading();
			// Tells the question list to reload, since the answered question should leave it.
			sendBroadcast(new Intent("intent_action_offline_refresh_asktome_list"));
			// Drops the answered tid so it is not shown again. Example: [a, b, c] with position 2
			// becomes [a, b], position 2 is past the end and wraps to 0, and a loads next; an
			// empty list closes the screen.
			tidList.remove(position);
			if(position >= tidList.size()) {
				position = 0;
			}
			if(tidList.size() > 0) {
				showShortToast("提交成功，并已为你进入下一题");
				topicId = tidList.get(position);
				loadQuestion(topicId);
			}else {
				showShortToast("提交成功");
				finish();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * The docInfo parameter shadows the field and is the copy the text watchers below capture.
	 */
	private void showQuestion(TopicInfo topicInfo,final AskLimitConfig docInfo) {
		if(topicInfo != null) {
			images = topicInfo.getImg();
			contentText.setText(topicInfo.getContent());
			if(topicInfo.getDateandtime().isEmpty()) {
				timeText.setText("");
			}else {
				timeText.setText("提问时间："+topicInfo.getDateandtime());
			}
			genderText.setText(topicInfo.getSex());
			ageText.setText(topicInfo.getAge());
			// Thumbnail count sets how many of the three slots show and take clicks; counts above
			// three match no branch and leave the image row as it was.
			if(topicInfo.getThumb().size() == 0) {
				imageLayout.setVisibility(View.GONE);
			}else if(topicInfo.getThumb().size() == 1) {
				imageLayout.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(topicInfo.getThumb().get(0), image1,application.imageDisplayOptions);
				image1.setOnClickListener(this);
				image2.setVisibility(View.INVISIBLE);
				image3.setVisibility(View.INVISIBLE);
			}else if(topicInfo.getThumb().size() == 2) {
				imageLayout.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(topicInfo.getThumb().get(0), image1,application.imageDisplayOptions);
				ImageLoader.getInstance().displayImage(topicInfo.getThumb().get(1), image2,application.imageDisplayOptions);
				image1.setOnClickListener(this);
				image2.setOnClickListener(this);
				image2.setVisibility(View.VISIBLE);
				image3.setVisibility(View.INVISIBLE);
			}else if(topicInfo.getThumb().size() == 3) {
				imageLayout.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(topicInfo.getThumb().get(0), image1,application.imageDisplayOptions);
				ImageLoader.getInstance().displayImage(topicInfo.getThumb().get(1), image2,application.imageDisplayOptions);
				ImageLoader.getInstance().displayImage(topicInfo.getThumb().get(2), image3,application.imageDisplayOptions);
				image1.setOnClickListener(this);
				image2.setOnClickListener(this);
				image3.setOnClickListener(this);
				image2.setVisibility(View.VISIBLE);
				image3.setVisibility(View.VISIBLE);
			}
		}
		if(docInfo != null) {
			// only_one_box 1 hides the advice box, so only the analysis box is filled in and
			// checked.
			if(1 == docInfo.getOnly_one_box()) {
				findViewById(R.id.act_offline_dept_details_lay_yijian).setVisibility(View.GONE);
			}else {
				findViewById(R.id.act_offline_dept_details_lay_yijian).setVisibility(View.VISIBLE);
				fenxiEdit.setHint("病情分析");
				yijianEdit.setHint("意见建议");
			}
			// Both boxes are cleared because the same views are reused for each new question.
			fenxiEdit.setText("");
			fenxiLimitText.setText("还需输入"+docInfo.getFenxi_words_limit()+"个字");
			yijianLimitText.setText("还需输入"+docInfo.getYijian_words_limit()+"个字");
			yijianEdit.setText("");
			
			fenxiEdit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				// Counts untrimmed length. Example: limit 20 and 5 characters shows 15 still
				// needed; at 20 or more the hint is cleared. The button label also switches
				// between submit-and-next and plain next.
				@Override
				public void afterTextChanged(Editable s) {
					CharSequence sequence = fenxiEdit.getText();
					if(sequence.length() > 0) {
						uploadButton.setText("提交答案，并进入下一题");
					}else {
						uploadButton.setText("下一题");
					}
					if(docInfo != null) {
						if(docInfo.getFenxi_words_limit() - sequence.length() <= 0) {
							fenxiLimitText.setText("");
						}else {
							fenxiLimitText.setText("还需输入"+(docInfo.getFenxi_words_limit() - sequence.length())+"个字");
						}
						
					}
				}
			});
			
			yijianEdit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					CharSequence sequence = yijianEdit.getText();
					if(sequence.length() > 0) {
						uploadButton.setText("提交答案，并进入下一题");
					}else {
						uploadButton.setText("下一题");
					}
					if(docInfo != null) {
						if(docInfo.getYijian_words_limit() - sequence.length() <= 0) {
							yijianLimitText.setText("");
						}else {
							yijianLimitText.setText("还需输入"+(docInfo.getYijian_words_limit() - sequence.length())+"个字");
						}
					}
				}
			});
		}else {
			// Without answer rules the reply area and its divider are shown.
			divider.setVisibility(View.VISIBLE);
			replayLayout.setVisibility(View.VISIBLE);
			
		}
	}
}
