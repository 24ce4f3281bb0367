/*
 * Shows forum sections as two lists, the top-level sections and the child boards of the chosen
 * section, loaded by request code 0. With the isList extra it only browses; otherwise it is a
 * follow picker in which boards already in ZlzsApplication.messageCache start checked, and the
 * right title button posts the checked boards with request code 1. When that post succeeds,
 * messageCache is rebuilt and both this screen and any open ManageBBSSectionActivity are closed.
 * selectedForums and existingForums are filled in handleTitleClick and read again when the code 1
 * response arrives.
 */
package com.ts.zlzs.ui.index.bbs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import okhttp3.Response;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.adapter3.BbsChildAdapter;
import com.ts.zlzs.adapter3.BbsGroupAdapter;
import com.ts.zlzs.bean.forum.ForumBoard;
import com.ts.zlzs.bean.forum.ForumNode;
import com.ts.zlzs.bean.forum.SelectedForum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注版块界面
 */
public class AttentionBBSSectionActivity extends BaseActivity {

	private ListView groupListView, childListView;
	private BbsGroupAdapter groupAdapter;
	private BbsChildAdapter childAdapter;

	/**
	 * Top-level sections parsed from the code 0 response; null until it arrives.
	 */
	private List<ForumNode> sections;

	private List<SelectedForum> selectedForums;// 选中的论坛版块
	/**
	 * Checked boards already present in messageCache, excluding entries whose getFixed() is 1; set
	 * on confirm and used to rebuild the cache.
	 */
	private List<SelectedForum> existingForums;

	private boolean isListMode;// true：列表形式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_attention_bbs);
		setViews();
	}

	@Override
	protected void initVariable() {
		// isList defaults to false, which selects picker mode.
		isListMode = getIntent().getBooleanExtra("isList", false);
	}

	@Override
	protected void setTitleViews() {
		if (isListMode) {
			titleText.setText("论坛");
		} else {
			titleText.setText("关注版块");
			titleRightText.setVisibility(View.VISIBLE);
			titleRightText.setText("确定");
		}
		titleLeftIcon.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {
		groupListView = (ListView) findViewById(R.id.lv_bbs_group);
		childListView = (ListView) findViewById(R.id.lv_bbs_child);

		childAdapter = new BbsChildAdapter(this, isListMode);
		childListView.setAdapter(childAdapter);

		// sections is still null here; the group adapter gets real data through setData once the
		// response is parsed.
		groupAdapter = new BbsGroupAdapter(this, sections, childAdapter);
		groupListView.setAdapter(groupAdapter);

		showLoading();
		HttpClient.post("https://api.example/app/v9/forum/forum", new HttpParams(), 0, this);
	}

	@Override
	protected void handleTitleClick(int viewId) {
		super.handleTitleClick(viewId);
		switch (viewId) {
		case R.id.title_tv_right:
			// Each checked child board becomes a SelectedForum named by its short name, or by its
			// full name when the short name is empty.
			if (sections != null && sections.size() > 0) {
				selectedForums = new ArrayList<>();
				for (int i = 0; i < sections.size(); i++) {
					for (int j = 0; j < sections.get(i).children.size(); j++) {
						if (sections.get(i).children.get(j).isSelect) {
							final SelectedForum forum = new SelectedForum();
							forum.fid = sections.get(i).children.get(j).fid;
							forum.name = TextUtils.isEmpty(sections.get(i).children
									.get(j).shorts) ? sections.get(i).children
									.get(j).name : sections.get(i).children
									.get(j).shorts;
							selectedForums.add(forum);
						}
					}
				}
				if (selectedForums.size() > 0) {
					showLoading();
					// A board counts as existing when some messageCache entry has the same fid and
					// a fixed flag other than 1.
					existingForums = new ArrayList<>();// 已经存在于消息界面的版块
					for (int i = 0; i < ZlzsApplication.messageCache.size(); i++) {
						for (int j = 0; j < selectedForums.size(); j++) {
							if (ZlzsApplication.messageCache.get(i).fid
									.equals(selectedForums.get(j).fid)
									&& ZlzsApplication.messageCache.get(i)
											.getFixed() != 1) {
								existingForums.add(selectedForums.get(j));
							}
						}
					}
					// Existing boards move to the front and new ones follow, each keeping its
					// order; removeAll matches because both lists hold the same objects. Example:
					// selected A, B, C with only B cached is sent as B, A, C.
					selectedForums.removeAll(existingForums);
					selectedForums.addAll(0, existingForums);
					HttpParams htp = new HttpParams();
					htp.put("data", JSONArray.toJSONString(selectedForums));
					HttpClient.post("https://api.example/app/v9/forum/attention_update", htp, 1,
							this);
				} else {
					showShortToast("至少关注一个吧~");
				}
			} else {
				// Before sections load, confirm sends nothing and just closes this screen and the
				// manage screen if it is open.
				if (ManageBBSSectionActivity.currentInstance != null
						&& !ManageBBSSectionActivity.currentInstance
								.isFinishing()) {
					ManageBBSSectionActivity.currentInstance.finish();
				}
				this.finish();
			}

			break;
		}
	}

	@Override
	protected void showDataView(int requestCode, String message) {
		super.showDataView(requestCode, message);
		if (requestCode == 0) {// 获取所有的版块
			sections = new ArrayList<>();
			try {
				// The body is a JSON array of sections; a parse error ends in the toast below and
				// leaves sections holding whatever was parsed before it.
				org.json.JSONArray forums_ = new org.json.JSONArray(message);
				for (int i = 0; i < forums_.length(); i++) {
					final ForumNode node = new ForumNode();
					JSONObject object = forums_.getJSONObject(i);
					node.fid = object.optString("fid");
					node.name = object.optString("name");
					node.shorts = object.optString("short");
					// The icon pair is chosen by fid; any fid not listed falls back to the office
					// area icons.
					switch (node.fid) {
					case "110":
						node.icResSelected = R.drawable.ic_bbs_site_issues_selected;
						node.icResUnselect = R.drawable.ic_bbs_site_issues_unselect;
						break;
					case "233":
						node.icResSelected = R.drawable.ic_bbs_internal_selected;
						node.icResUnselect = R.drawable.ic_bbs_internal_unselect;
						break;
					case "234":
						node.icResSelected = R.drawable.ic_bbs_surgicalfield_selected;
						node.icResUnselect = R.drawable.ic_bbs_surgicalfield_unselect;
						break;
					case "235":
						node.icResSelected = R.drawable.ic_bbs_clinic_third_selected;
						node.icResUnselect = R.drawable.ic_bbs_clinic_third_unselect;
						break;
					case "242":
						node.icResSelected = R.drawable.ic_bbs_clinic_fourth_selected;
						node.icResUnselect = R.drawable.ic_bbs_clinic_fourth_unselect;
						break;
					case "479":
						node.icResSelected = R.drawable.ic_bbs_nursing_selected;
						node.icResUnselect = R.drawable.ic_bbs_nursing_unselect;
						break;
					case "228":
						node.icResSelected = R.drawable.ic_bbs_chinese_medicine_selected;
						node.icResUnselect = R.drawable.ic_bbs_chinese_medicine_unselect;
						break;
					case "225":
						node.icResSelected = R.drawable.ic_bbs_clinical_examination_selected;
						node.icResUnselect = R.drawable.ic_bbs_clinical_examination_unselect;
						break;
					case "71":
						node.icResSelected = R.drawable.ic_bbs_job_qualification_selected;
						node.icResUnselect = R.drawable.ic_bbs_job_qualification_unselect;
						break;
					case "245":
						node.icResSelected = R.drawable.ic_bbs_medical_education_selected;
						node.icResUnselect = R.drawable.ic_bbs_medical_education_unselect;
						break;
					case "430":
						node.icResSelected = R.drawable.ic_bbs_clinical_pharmacy_selected;
						node.icResUnselect = R.drawable.ic_bbs_clinical_pharmacy_unselect;
						break;
					case "197":
						node.icResSelected = R.drawable.ic_bbs_medical_resources_selected;
						node.icResUnselect = R.drawable.ic_bbs_medical_resources_unselect;
						break;
					case "120":
						node.icResSelected = R.drawable.ic_bbs_mood_selected;
						node.icResUnselect = R.drawable.ic_bbs_mood_unselect;
						break;
					case "170":
						node.icResSelected = R.drawable.ic_bbs_office_area_selected;
						node.icResUnselect = R.drawable.ic_bbs_office_area_unselect;
						break;
					case "173":
						node.icResSelected = R.drawable.ic_bbs_cooperation_selected;
						node.icResUnselect = R.drawable.ic_bbs_cooperation_unselect;
						break;
					default:
						node.icResSelected = R.drawable.ic_bbs_office_area_selected;
						node.icResUnselect = R.drawable.ic_bbs_office_area_unselect;
						break;
					}
					// A missing children array is treated as empty, so each parsed section gets a
					// children list, which handleTitleClick needs when it calls children.size().
					org.json.JSONArray child = object.optJSONArray("children");
					if (child == null) {
						child = new org.json.JSONArray();
					}
					if (!TextUtils.isEmpty(child.toString())) {
						final List<ForumNode> caches = new ArrayList<>();
						for (int j = 0; j < child.length(); j++) {
							final ForumNode node_ = new ForumNode();
							object = child.getJSONObject(j);
							node_.fid = object.optString("fid");
							// Only in picker mode are boards already in messageCache shown as
							// checked.
							if (!isListMode) {// 不是列表形式
								for (int k = 0; k < ZlzsApplication.messageCache
										.size(); k++) {
									if (node_.fid
											.equals(ZlzsApplication.messageCache
													.get(k).fid)) {
										node_.isSelect = true;
									}
								}
							}
							node_.name = object.optString("name");
							node_.shorts = object.optString("short");
							caches.add(node_);
						}
						node.children = caches;
					}
					this.sections.add(node);
				}
				// The first section is opened by default: its boards fill the child list and it is
				// marked selected.
				childAdapter.setData(sections.get(0).children);
				sections.get(0).isSelect = true;
				groupAdapter.setData(sections);
			} catch (JSONException e) {
				e.printStackTrace();
				showShortToast("数据解析失败，请稍后再试");
			}
		} else if (requestCode == 1) {
			// Keeps only cache entries whose fid matches an existing board; i-- re-checks the same
			// index because remove shifts later entries left. Example: cache X, B, Y with existing
			// B leaves only B.
			for (int i = 0; i < ZlzsApplication.messageCache.size(); i++) {
				boolean keep = false;
				for (int j = 0; j < existingForums.size(); j++) {
					if (ZlzsApplication.messageCache.get(i).fid
							.equals(existingForums.get(j).fid)) {
						keep = true;
					}
				}
				if (!keep) {
					ZlzsApplication.messageCache.remove(i);
					i--;
				}
			}
			selectedForums.removeAll(existingForums);
			// Newly followed boards are appended after the kept ones as ForumBoard entries.
			for (int i = 0; i < selectedForums.size(); i++) {
				ZlzsApplication.messageCache.add(new ForumBoard(
						selectedForums.get(i).fid, "0",
						selectedForums.get(i).name, null));
			}

			// The entries of application.messageHistory are placed ahead of all boards.
			ZlzsApplication.messageCache.addAll(0,
					application.messageHistory);

			if (ManageBBSSectionActivity.currentInstance != null
					&& !ManageBBSSectionActivity.currentInstance.isFinishing()) {
				ManageBBSSectionActivity.currentInstance.finish();
			}
			if (!isFinishing()) {
				finish();
			}
		}
	}

	@Override
	protected void showNetworkToast(Response error, int requestCode) {
		super.showNetworkToast(error, requestCode);
		// The slow-loading toast is shown only when the section list request fails.
		if (requestCode == 0) {
			showShortToast("数据加载较慢，请稍后再试");
		}
	}

	@Override
	protected void showErrorMessage(int failureCode, String msg) {
		super.showErrorMessage(failureCode, msg);
		// The server message is shown only for failure code 0.
		if (failureCode == 0) {
			showShortToast(msg);
		}
	}
}
