/*
 * Lets the user build a set of disease tags for the "good at" profile field. setViews seeds the
 * tag cloud from the comma-separated "str_disease" extra, and getData fetches suggestion names
 * that showDataView binds to the autocomplete input. Picking a suggestion adds a tag unless it
 * duplicates one or 30 are already counted. Confirming joins the tags with commas and sends them
 * through sendRequest, with code 1 for the profile modify endpoint or code 2 for the IM save
 * endpoint when type is "clinc". tagCount decides whether drawTags receives false (exactly one
 * tag) or true.
 */
package com.ts.zlzs.ui.personal.personalsetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.ToastUtil;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.DiseaseAdapter;
import com.ts.zlzs.views.tagwidget.TagCloudLinkView;
import com.ts.zlzs.views.tagwidget.TagItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiseaseActivity extends BaseActivity {
	private AutoCompleteTextView diseaseInput;
	/**
	 * Built in sendRequest by appending tags; the leading comma from the loop is stripped
	 * afterwards.
	 */
	private String goodAt = "";
	private List<String> diseaseNames;
	/**
	 * Read from the save reply: 0 shows the review message, any other value shows success. A reply
	 * that fails to parse leaves the previous value.
	 */
	private int status = 0;
	private TagCloudLinkView tagCloud;
	/**
	 * Tag count kept in step by the seed loop and the add and delete listeners rather than read
	 * from the cloud.
	 */
	private int tagCount = 0;
	private String type;
	private HttpParams params ;

	private List<TagItem> selectedTags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_disease_layout);
		getData();
		setViews();
	}

	@Override
	protected void initVariable() {
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
	}

	@Override
	protected void setTitleViews() {
		titleRightText.setText("确定");
		titleRightText.setVisibility(View.VISIBLE);
		titleRightIcon.setVisibility(View.GONE);
		titleText.setText("擅长疾病");
	}

	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		switch (id) {
		case R.id.title_tv_right:
			// Both branches refuse an empty selection with a toast; only the request code differs.
			selectedTags = tagCloud.getTags();
			if (type.equals("clinc")) {
				if(selectedTags.size()<1){
					showShortToast("请选择标签");
					return;
				}
				sendRequest(2);
			} else {
				if(selectedTags.size()<1){
					showShortToast("请选择标签");
					return;
				}
				sendRequest(1);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void setViews() {
		Intent intent = getIntent();
		tagCloud = (TagCloudLinkView) findViewById(R.id.test);
		String str = intent.getStringExtra("str_disease");
		// A string of one character or less is treated as no tags; otherwise each comma-separated
		// piece becomes a tag, e.g. "A,B" gives two tags and tagCount 2.
		if (str.length() > 1) {
			String[] list = str.split(",");
			for (int i = 0; i < list.length; i++) {
				tagCloud.add(new TagItem(1, list[i].toString()));
			}
			tagCount = list.length;

			if (tagCount == 1) {
				tagCloud.drawTags(false);
			} else {
				tagCloud.drawTags(true);
			}
		}

		diseaseInput = (AutoCompleteTextView) findViewById(R.id.act_disease_autoCompleteTextView);
		diseaseInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Additions are allowed while tagCount is at most 29, so the cloud tops out at 30.
				if (tagCount <= 29) {
					Boolean flag = true;
					// Compares the picked suggestion text with each existing tag's text; a match
					// clears the input and adds nothing.
					for (int i = 0; i < tagCloud.getTags().size(); i++) {
						if (tagCloud.getTags().get(i).getText()
								.equals(parent.getItemAtPosition(position).toString())) {
							showShortToast("已有此疾病标签");
							diseaseInput.setText("");
							flag = false;
							break;
						}
					}
					if (flag) {
						tagCount++;
						diseaseInput.setText("");
						tagCloud.add(new TagItem(1, parent
								.getItemAtPosition(position).toString()));
						if (tagCount == 1) {
							tagCloud.drawTags(false);
						} else {
							tagCloud.drawTags(true);
						}
					}
				} else {
					showShortToast("最多选择30个");
				}
			}
		});
		tagCloud.setOnTagDeleteListener(new TagCloudLinkView.OnTagDeleteListener() {

			@Override
			public void onTagDeleted(TagItem tag, int position) {
				// Deleting lowers the count, and drawTags(false) is re-applied only when exactly
				// one tag remains.
				tagCount--;
				if (tagCount == 1) {
					tagCloud.drawTags(false);
				}
			}
		});
	}

	/**
	 * Posts empty params; the reply arrives in showDataView as requestType 0.
	 */
	public void getData() {
		if (!requestFlags[0]) {
			showLoading();
			params = new HttpParams();
			HttpClient.post("https://app.medical.example/zlzs/v9/center/disease_names", params,
					0, this);// 请求

		}
	}

	@Override
	protected void showDataView(int requestType, String result) {
		super.showDataView(requestType, result);
		switch (requestType) {
		case 0:
			Logger.d(result);
			// The reply is parsed as a JSON array of strings, e.g. ["A","B"], and wrapped in a
			// DiseaseAdapter for the autocomplete dropdown.
			diseaseNames = JSONArray.parseArray(result,String.class);
			DiseaseAdapter adapter = new DiseaseAdapter(diseaseNames, getApplicationContext());
			diseaseInput.setAdapter(adapter);
			break;
		case 1:
			try {
				status = new JSONObject(result).getInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(status == 0){
				ToastUtil.showToastShort(this, "您的资料已提交，我们会在1个工作日内完成审核");
			}else {
				ToastUtil.showToastShort(this, "修改成功");
			}
			// Only the modify path broadcasts the refresh action; case 2 just closes.
			sendBroadcast(new Intent("intent_action_refresh_personal_data"));
			finish();
			break;
		case 2:
			try {
				status = new JSONObject(result).getInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(status == 0){
				showShortToast("您的资料已提交，我们会在1个工作日内完成审核");
			}else {
				showShortToast("修改成功");
			}
			finish();
			break;

		default:
			break;
		}
	}

	public void sendRequest(int type, Object... args) {
		switch (type) {
		case 1:
			if (!requestFlags[1]) {
				showLoading();
				requestFlags[1] = true;
				Logger.d(goodAt);
				// Each tag is appended after a comma and the first character is dropped
				// afterwards, so starting from an empty goodAt, tags A and B give ",A,B" and then
				// "A,B".
				for (int i = 0; i < selectedTags.size(); i++) {
					goodAt = goodAt + "," + selectedTags.get(i).getText() ;
					Logger.d(goodAt);
				}
				if(goodAt.length()>0){
					goodAt = goodAt.substring(1);
				}
				params = new HttpParams();
				params.put("field", "good_at");
				params.put("value", goodAt);
				HttpClient.post("https://app.medical.example/zlzs/v9/center/modify", params,
						1, this);// 请求

			}
			break;
		case 2:
			if (!requestFlags[2]) {
				showLoading();
				requestFlags[2] = true;
				Logger.d(goodAt);
				for (int i = 0; i < selectedTags.size(); i++) {
					goodAt = goodAt + "," +selectedTags.get(i).getText();
				}
				if(goodAt.length()>0){
					goodAt = goodAt.substring(1);
				}
				params = new HttpParams();
				// The IM endpoint takes the session id and the joined tags under good_at instead
				// of a field/value pair.
				params.put("sid", application.userInfo.kuaiwen_sid);
				params.put("good_at", goodAt);
				HttpClient.post("https://im.medical.example/im/soft/save_info", params, 2,
						this);

			}
			break;

		default:
			break;
		}
	}

}
