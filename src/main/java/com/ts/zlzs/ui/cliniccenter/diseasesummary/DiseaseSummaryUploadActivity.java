/*
 * Screen where a doctor writes a disease summary and guidance for a patient, picks up to nine
 * images from the ones the server recognized, and edits a drug list before submitting. onCreate
 * binds the views and requests the summary by id (request index 0). showDataView fills the image
 * grid and drug tags from that reply; on status "abort" it also prefills the rejected submission
 * and keeps copies for change detection. Submitting checks text lengths, asks for confirmation and
 * posts request index 1, whose success returns RESULT_OK and finishes. Once loaded, leaving by
 * back key or title button asks for confirmation first.
 */
package com.ts.zlzs.ui.cliniccenter.diseasesummary;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.BigImageDialog;
import com.ixvivel.libs.util.TimeUtil;
import com.ixvivel.libs.views.NOScrollGridView;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.list.DiseaseUploadAdapter;
import com.ts.zlzs.adapter.list.DrugTagAdapter;
import com.ts.zlzs.data.model.ConversationItem;
import com.ts.zlzs.account.TransactionRecord.WechatProfile;
import com.ts.zlzs.account.UserBrief;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.views.DialogHelper;
import com.ts.zlzs.views.tagwidget.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DiseaseSummaryUploadActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private LinearLayout  contentLayout;
	private NOScrollGridView imageGrid;
	private TagFlowLayout drugTagLayout;
	private DiseaseUploadAdapter imageAdapter;
	private DrugTagAdapter drugAdapter;
	/**
	 * Images shown in the grid: either all of serverImages or, while imageOverflow is true, only
	 * its first nine.
	 */
	private List<String> allImages = new ArrayList<>(); //所有图片
	private List<String> serverImages = new ArrayList<>(); //从服务器返回的图片
	/**
	 * Capped at nine entries by imageSelectListener; in the "abort" case it is replaced by the
	 * server's previously submitted list.
	 */
	private List<String> selectedImages = new ArrayList<>(); //选中的图片
	/**
	 * True while the grid shows only nine of more than nine server images, so the adapter can
	 * offer an expand cell.
	 */
	private boolean imageOverflow; //图片是否超过限定
	private List<UserBrief> drugs = new ArrayList<>(); //所有药物
	private String status; //总结状态
	private LinearLayout picLayout;
	private EditText summaryEdit;
	private EditText opinionEditText;
	private RelativeLayout turndownLayout;
	private TextView timeText;
	private TextView contentText;
	private String summaryText;
	private String guideSuggestText;
	private TextView nameText;
	private String summaryId;
	/**
	 * Set once the summary has loaded; from then on leaving the screen asks for confirmation.
	 */
	private boolean loaded = false;
	private WechatProfile userInfo;
	private TextView tipsText;

	//用于记录进入界面时，总结的图片和药物，总结以及指导意见
	private List<String> originalImages = new ArrayList<>();
	private List<UserBrief> originalDrugs = new ArrayList<>();
	private String savedSummary;
	private String savedGuideSuggest;

	//选中图片监听器，回调中更新图片选中状态
	private DiseaseUploadAdapter.SelectImageListener imageSelectListener = new DiseaseUploadAdapter.SelectImageListener() {
		@Override
		public void selectImageListener(int position, View view) {
			// Toggles by value, so the same URL is matched wherever it sits in the grid. With nine
			// already selected, tapping a tenth only shows the toast and leaves the selection
			// unchanged; the adapter is refreshed in every case.
			if (selectedImages.contains(allImages.get(position))) { //已选中，取消选中
				selectedImages.remove(allImages.get(position));
			} else { //未选中，选中的图片未超过九张时加入
				if (selectedImages.size() < 9) {
					selectedImages.add(allImages.get(position));
				} else {
					showShortToast("图片最多选择9张");
				}
			}
			imageAdapter.setDatas(allImages, selectedImages, imageOverflow); //更新所有图片，选中图片，图片是否超出限定
		}
	};

	//删除药物监听器，回调中更新药物列表
	private DrugTagAdapter.DeleteListener deleteListener = new DrugTagAdapter.DeleteListener() {
		@Override
		public void onDelete(int position) {
			// Removes by index from the current drugs list, which showDataView and
			// onActivityResult may have replaced; they pass the new list to the adapter too, so
			// the index refers to what is displayed.
			drugs.remove(position);
			drugAdapter.notifyDataChanged();
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_disease_summary_upload_layout);
		setViews();
		// summaryId must already be set by initVariable at this point, or the request is sent with
		// a null id.
		loadSummary(summaryId);
	}

	@Override
	protected void initVariable() {
		imageAdapter = new DiseaseUploadAdapter(allImages, selectedImages, this, application, imageSelectListener);
		drugAdapter = new DrugTagAdapter(this, drugs, deleteListener);
		// Both extras come from the launching Intent; userinfoBean may be absent, which setViews
		// and the chat-history click handle by checking for null.
		summaryId = getIntent().getStringExtra("summaryId");
		userInfo = (WechatProfile) getIntent().getSerializableExtra("userinfoBean");
	}

	@Override
	protected void setTitleViews() {
		titleLeftIcon.setVisibility(View.GONE);
		titleRightText.setVisibility(View.VISIBLE);
		titleRightText.setText("聊天记录");
		titleText.setText("患者病情总结");
	}

	@Override
	protected void setViews() {
		contentLayout = (LinearLayout) findViewById(R.id.act_disease_summary_upload_content);
		picLayout = (LinearLayout) findViewById(R.id.act_disease_summary_lay_pic);
		// Content stays hidden until the load reply arrives in showDataView.
		contentLayout.setVisibility(View.GONE);
		drugTagLayout = (TagFlowLayout) findViewById(R.id.act_disease_summary_upload_tag_drug);
		imageGrid = (NOScrollGridView) findViewById(R.id.act_disease_summary_upload_ngv_img);
		nameText = (TextView) findViewById(R.id.act_disease_summary_upload_tv_name);
		summaryEdit = (EditText) findViewById(R.id.act_disease_summary_upload_et_summary);
		contentText = (TextView) findViewById(R.id.act_disease_summary_upload_tv_content);
		timeText = (TextView) findViewById(R.id.act_disease_summary_upload_tv_time);
		opinionEditText = (EditText) findViewById(R.id.act_disease_summary_upload_et_opinion);
		turndownLayout = (RelativeLayout) findViewById(R.id.act_disease_summary_upload_ray_turndown);
		findViewById(R.id.act_disease_summary_upload_iv_close).setOnClickListener(this);
		tipsText = (TextView) findViewById(R.id.tv_tips);
		summaryEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
					case R.id.act_disease_summary_upload_et_summary:
						// When the text can scroll, the parent is told not to steal the gesture,
						// so each of the two EditTexts can scroll on its own; ACTION_UP hands
						// control back. Returning false lets the EditText still process the touch.
						if (canScrollText(summaryEdit)){//文本可滚动时，禁止父控件拦截触摸事件
							v.getParent().requestDisallowInterceptTouchEvent(true);
						}
						switch(event.getAction() & MotionEvent.ACTION_MASK){
							case MotionEvent.ACTION_UP:
								v.getParent().requestDisallowInterceptTouchEvent(false);
								break;
						}
						break;
				}
				return false;
			}
		});
		opinionEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
					case R.id.act_disease_summary_upload_et_opinion:
						if (canScrollText(opinionEditText)){//文本可滚动时，禁止父控件拦截触摸事件
							v.getParent().requestDisallowInterceptTouchEvent(true);
						}
						switch(event.getAction() & MotionEvent.ACTION_MASK){
							case MotionEvent.ACTION_UP:
								v.getParent().requestDisallowInterceptTouchEvent(false);
								break;
						}
						break;
				}
				return false;
			}
		});
		findViewById(R.id.act_disease_summary_upload_tv_add_drug).setOnClickListener(this);
		findViewById(R.id.act_disease_summary_upload_tv_add_drug).setOnClickListener(this);
		findViewById(R.id.act_disease_summary_upload_tv_upload).setOnClickListener(this);
		imageGrid.setOnItemClickListener(this);
		imageGrid.setAdapter(imageAdapter);
		drugTagLayout.setAdapter(drugAdapter);
		drugAdapter.setDatas(drugs);
		if(userInfo != null) {
			nameText.setText("请您对" + userInfo.getNickname() + "的病情进行总结");
		} else {
			nameText.setVisibility(View.GONE);
		}
		String tip = getResources().getString(R.string.disease_summary);
		tipsText.setText(Html.fromHtml(tip));
	}

	@Override
	protected void handleTitleClick(int id) {
		switch (id) {
			case R.id.title_iv_left:
				if (loaded) {
					DialogHelper.showDialog(this, "总结尚未完成，确定退出?", "确定", "取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (v.getId() == R.id.dialog_prompt_btn_ok) {
								exitWithAnimation();
							}
						}
					});
				} else {
					exitWithAnimation();
				}
				break;
			case R.id.act_disease_summary_upload_iv_close:
				turndownLayout.setVisibility(View.GONE);
				break;
			case R.id.act_disease_summary_upload_tv_add_drug:
				ActivityNavigator.toSearchDrugs(this, drugs);
				break;
			case R.id.act_disease_summary_upload_tv_upload:
				// Lengths are counted on trimmed text in Java chars: the summary must be 20 to
				// 1000 and the guidance 30 to 1000. A failing check shows a toast and breaks out
				// of the switch without sending.
				summaryText = summaryEdit.getText().toString().trim();
				if (summaryText.length() < 20) {
					showShortToast("病情总结不少于20个字");
					break;
				}
				if (summaryText.length() > 1000) {
					showShortToast("病情总结不能超过1000个字");
					break;
				}
				guideSuggestText = opinionEditText.getText().toString().trim();
				if ( guideSuggestText.length() < 30) {
					showShortToast("指导意见不少于30个字");
					break;
				}
				if (guideSuggestText.length() > 1000) {
					showShortToast("指导意见不能超过1000个字");
					break;
				}
				// A rejected summary may only be resubmitted if text, selected images or drugs
				// differ from what was loaded.
				if (TextUtils.equals("abort",status)) {//总结被驳回
					if (!isSummaryChanged(summaryText, guideSuggestText)) {
						showShortToast("请修改内容后再提交");
						break;
					}
				}
				// The fields were saved above, so the dialog callback sends the validated values.
				DialogHelper.showDialog(this, "是否确定提交总结?", "确定", "取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.dialog_prompt_btn_ok) {
							saveSummary(summaryText, guideSuggestText);
						}
					}
				});
				break;
			case R.id.title_tv_right:
				// Without patient info this button does nothing.
				if(userInfo != null) {
					ConversationItem ci = new ConversationItem();
					ci.setArea(userInfo.getProvince());
					ci.setFace(userInfo.getHeadimgurl());
					ci.setNickname(userInfo.getNickname());
					ci.setOpenid(userInfo.getOpenid());
					ActivityNavigator.toChatHistoryActivity(this, ci, true, false);
				}
				break;
		}
	}

	//加载总结
	private void loadSummary(String id) {
		// The flag for index 0 is set before sending, so repeated calls don't fire a second load;
		// index 0 also picks the matching case in showDataView.
		if (!requestFlags[0]) {
			requestFlags[0] = true;
			showLoading();
			HttpParams params = new HttpParams();
			params.put("id", id);
			HttpClient.post("https://api.example/v9/clinique/summary_info", params, 0, this);
		}
	}

	//提交总结
	private void saveSummary(String summary, String opinion) {
		if (!requestFlags[1]) {
			requestFlags[1] = true;
			showLoading();
			HttpParams params = new HttpParams();
			// Selected images and drugs are flattened to comma-separated strings by joinImages and
			// joinDrugs; request index 1 picks the success case in showDataView.
			params.put("docid", 	application.userInfo.kuaiwen);
			params.put("id", summaryId);
			params.put("summary", summary);
			params.put("guide_suggest", opinion);
			params.put("imgs", joinImages(selectedImages));
			params.put("drug_suggest", joinDrugs(drugs));
			HttpClient.post("https://api.example/v9/clinique/summary_save", params, 1, this);
		}
	}

	@Override
	protected void showDataView(int requestIndex, String response) {
		super.showDataView(requestIndex, response);
		switch (requestIndex) {
			case 0:
				contentLayout.setVisibility(View.VISIBLE);
				loaded = true;
				// The reply is parsed again for each field; "recognize" is a nested object holding
				// the recognized drug and image arrays.
				status = JSONObject.parseObject(response).getString("status");
				String jsonRecognize = JSONObject.parseObject(response).getString("recognize");
				String jsonDrug = JSONObject.parseObject(jsonRecognize).getString("drug");
				String jsonImage = JSONObject.parseObject(jsonRecognize).getString("image");
				serverImages = JSONArray.parseArray(jsonImage, String.class);
				drugs = JSONArray.parseArray(jsonDrug, UserBrief.class);
				// For a rejected summary the recognized drugs are replaced by the previously
				// submitted drug_suggest, and the images, drugs and both texts are copied as the
				// baseline for isSummaryChanged.
				if (TextUtils.equals("abort", status)) {
					turndownLayout.setVisibility(View.VISIBLE);
					String jsonImages = JSONObject.parseObject(response).getString("imgs");
					selectedImages = JSONArray.parseArray(jsonImages, String.class);
					originalImages.addAll(selectedImages);
					String jsonDrugs = JSONObject.parseObject(response).getString("drug_suggest");
					drugs = JSONArray.parseArray(jsonDrugs, UserBrief.class);
					originalDrugs.addAll(drugs);
					String lastTime = JSONObject.parseObject(response).getString("last_time");
					timeText.setText(TimeUtil.getDateStringFromTime2(lastTime));
					String remark = JSONObject.parseObject(response).getString("remark");
					contentText.setText(remark);
					savedSummary = JSONObject.parseObject(response).getString("summary");
					summaryEdit.setText(savedSummary);
					savedGuideSuggest = JSONObject.parseObject(response).getString("guide_suggest");
					opinionEditText.setText(savedGuideSuggest);
				} else {
					turndownLayout.setVisibility(View.GONE);
				}

				// Example: 12 server images put the first nine into allImages and set
				// imageOverflow; 5 images are all shown; none hides the picture section.
				if (serverImages.size() <= 0) {
					picLayout.setVisibility(View.GONE); //隐藏放图片的布局
				} else if (serverImages.size() > 9) { //图片超出九张，只显示前面九张
					picLayout.setVisibility(View.VISIBLE);
					for (int i = 0; i < 9; i++) {
						allImages.add(serverImages.get(i));
					}
					imageOverflow = true;
					imageAdapter.setDatas(allImages, selectedImages, imageOverflow);
				} else {
					picLayout.setVisibility(View.VISIBLE);
					allImages.addAll(serverImages);
					imageOverflow = false;
					imageAdapter.setDatas(allImages, selectedImages, imageOverflow);
				}
				// Called in every branch so the tags show whichever drugs list was chosen above.
				drugAdapter.setDatas(drugs);
				break;
			case 1:
				showShortToast("总结上传成功");
				// Reaching this case means the save request returned, so the caller is told the
				// upload succeeded.
				setResult(RESULT_OK);
				finish();
				break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap at position 9 while exactly nine images are shown is taken as the expand cell:
		// with 12 server images, it refills allImages with all 12 and clears imageOverflow. Any
		// other tap opens the tapped image in a large preview over allImages.
		if (position == allImages.size() && position == 9) { //点击展开按钮，展开后将所有图片显示
			allImages.clear();
			allImages.addAll(serverImages);
			imageOverflow = false;
			imageAdapter.setDatas(allImages, selectedImages, imageOverflow);
		} else {
			new BigImageDialog(this, allImages, position, null, null);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result for request code 1102 carries the whole edited drug list under "myDrugs",
		// which replaces drugs rather than merging.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1102:
					drugs = (List<UserBrief>) data.getSerializableExtra("myDrugs");
					drugAdapter.setDatas(drugs);
					break;
			}
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {//监听返回键操作
		// Only the key-down of back is intercepted, and only after loading; returning true stops
		// the default back handling, so exit happens only through the dialog's OK. Before loading,
		// back falls through to the normal behaviour.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && loaded) {
			DialogHelper.showDialog(DiseaseSummaryUploadActivity.this, "总结尚未完成，确定退出?", "确定", "取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.dialog_prompt_btn_ok) {
						exitWithAnimation();
					}
				}
			});
			return true;
		}
		return super.dispatchKeyEvent(event);

	}

	//将图片链接拼接起来
	private String joinImages(List<String> imageUrls) {
		// Null gives null; an empty list gives an empty string; ["a","b"] gives "a,b".
		if (imageUrls == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		boolean isAdded = false;
		for (String url : imageUrls) {
			if (!isAdded) {
				isAdded = true;
			} else {
				sb.append(",");
			}
			sb.append(url);
		}
		return sb.toString();
	}

	//将药物名称和编号拼接起来
	private String joinDrugs(List<UserBrief> userBries) {
		// Each drug is written as name{id}, comma-separated: two drugs A with id 1 and B with id 2
		// give "A{1},B{2}".
		if (userBries == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		boolean isAdded = false;
		for (UserBrief ub : userBries) {
			if (!isAdded) {
				isAdded = true;
			} else {
				sb.append(",");
			}
			sb.append(ub.getName()).append("{").append(ub.getId()).append("}");
		}
		return sb.toString();
	}

	//处理问题： 总结意见和指导意见 两个edittext 只能滑动一个问题
	private boolean canScrollText(EditText editText) {
		// Example: text height 600 and visible height 400 give a difference of 200; at scrollY 0,
		// 0 < 199 holds, so the text can still scroll down. When the text is shorter than the view
		// the difference is negative and the method returns false at scrollY 0.
		int scrollY = editText.getScrollY();  //若上下可滑动，scrollY>0
		int scrollRange = editText.getLayout().getHeight(); //输入的文本高度
		int scrollExtent = editText.getHeight()
				- editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom(); //edittext可以显示文本的高度
		int scrollDifference = scrollRange - scrollExtent; //文本高度减去可显示高度
		if(scrollDifference == 0) {
			return false;
		}
		return (scrollY > 0) || (scrollY < scrollDifference - 1);
	}

	//判断提交的总结内容 与 进入界面之初显示的内容是否有改变
	private boolean isSummaryChanged(String summary, String guideSuggest) {
		// savedSummary and savedGuideSuggest stay null unless the "abort" branch ran; this method
		// is only called in that case.
		return !TextUtils.equals(savedSummary, summary) || !TextUtils.equals(savedGuideSuggest, guideSuggest)
				|| !isSameCollection(originalImages, selectedImages) || !isSameCollection(originalDrugs, drugs);
	}

	//判断两个集合内容相同
	private boolean isSameCollection(Collection first, Collection second) {
		// Order is ignored: equal size plus containment both ways. containsAll compares with
		// equals, so for UserBrief the result depends on how that class defines equality.
		return first.size() == second.size() && first.containsAll(second) && second.containsAll(first);
	}

}
