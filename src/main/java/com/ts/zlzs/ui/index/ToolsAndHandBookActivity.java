/*
 * Shows the tools and handbook screen as an expandable list of four groups, built in initVariable
 * and bound in setViews, so setViews needs the adapter to exist first. The first two groups hold
 * icon items and open or close with animation on tap; the last two have no children, and a tap
 * opens another screen instead. A result with request code 120 sends the user on to the download
 * center.
 */
package com.ts.zlzs.ui.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.ixvivel.libs.views.AnimatedExpandableListView;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.content.adapter.ToolsGroupAdapter;
import com.ts.zlzs.bean.forum.ExpandableGroup;
import com.ts.zlzs.bean.forum.IconItem;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.index.mt.MedicalToolsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具手册界面
 */
public class ToolsAndHandBookActivity extends BaseActivity {

	private ToolsGroupAdapter adapter;
	private AnimatedExpandableListView groupListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_tools_and_handbook);
		setViews();
	}

	@Override
	protected void initVariable() {
		adapter = new ToolsGroupAdapter(this);

		List<ExpandableGroup> groups = new ArrayList<>();

		// 所有子项都由同一个模板克隆出来
		IconItem item;
		{
			List<IconItem> childList = new ArrayList<>();
			// The template item is itself the first child of the first group; it is declared
			// outside the blocks so the second group can clone it as well.
			item = new IconItem("西药",
					R.drawable.ic_tools_handbook_western_medicine);
			childList.add(item);
			childList.add(item.clone("中成药",
					R.drawable.ic_tools_handbook_chinese_patent_medicine));
			childList.add(item.clone("配伍禁忌",
					R.drawable.ic_tools_handbook_incompatibility));
			childList.add(item.clone("用药指南",
					R.drawable.ic_tools_handbook_medication_guide));
			groups.add(new ExpandableGroup("安全用药", childList));
		}
		{
			List<IconItem> childList = new ArrayList<>();
			childList.add(item.clone("西医诊断方案",
					R.drawable.ic_tools_handbook_western_medicine_diagnosis_scheme));
			childList.add(item.clone("中医诊断方案",
					R.drawable.ic_tools_handbook_tcm_diagnosis_scheme));
			childList.add(item.clone("西医临床路径",
					R.drawable.ic_tools_handbook_western_medicine_clinical_pathway));
			childList.add(item.clone("中医临床路径",
					R.drawable.ic_tools_handbook_chinese_medicine_clinical_pathway));
			childList.add(item.clone("检验手册",
					R.drawable.ic_tools_handbook_testing_manual));
			childList.add(item.clone("手术操作规范",
					R.drawable.ic_tools_handbook_operation_specification));
			groups.add(new ExpandableGroup("诊疗规范", childList));
		}
		{
			// These two groups carry null child lists; their taps are handled as navigation at
			// positions 2 and 3, so they are never expanded.
			groups.add(new ExpandableGroup("医学文献", null));
		}
		{
			groups.add(new ExpandableGroup("医学工具", null));
		}

		adapter.setData(groups);
	}

	@Override
	protected void setTitleViews() {
		titleText.setText("工具手册");
		titleLeftIcon.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setViews() {
		groupListView = (AnimatedExpandableListView) findViewById(R.id.act_tools_handbook_el);
		groupListView.setAdapter(adapter);
		// The first group starts expanded.
		groupListView.expandGroup(0);

		groupListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Positions 0 and 1 are the groups with children and toggle with
						// animation; returning true below consumes every group click, so the
						// list's default expand never runs.
						if (groupPosition < 2) {
							if (groupListView.isGroupExpanded(groupPosition)) {
								groupListView
										.collapseGroupWithAnimation(groupPosition);
							} else {
								groupListView
										.expandGroupWithAnimation(groupPosition);
							}
						} else {
							switch (groupPosition) {
							case 2:
								// Position 2 opens the document screen only for a logged-in user
								// and sends everyone else to login.
								if (application.isLoggedIn) {
									ActivityNavigator
											.toDocument(ToolsAndHandBookActivity.this);
								} else {
									ActivityNavigator
											.toLogin(ToolsAndHandBookActivity.this);
								}
								break;
							case 3:
								ToolsAndHandBookActivity.this
										.startActivity(new Intent(
												ToolsAndHandBookActivity.this,
												MedicalToolsActivity.class));
								break;
							case 4:
								showShortToast("医考宝典");
								break;
							}
						}

						return true;
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// type falls back to -1 when no data comes back or the extra is absent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 120:
				int type = -1;
				if (data != null) {
					type = data.getIntExtra("type", -1);
				}
				ActivityNavigator.toDownLoadCenter(this, type);
				break;
			}
		}
	}
}
