/*
 * Builds the category pages of the medication sort screen: create stores type and sortType as
 * fragment arguments, and each SortFragment reads them back, loads that data pack's category
 * groups and shows them in a tree list. Choosing a subcategory opens MedicateIndexListActivity
 * with the same type and sortType plus the subcategory's id and name.
 */
package com.ts.zlzs.apps.yongyao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.ixvivel.libs.util.AnimationHelper;
import com.ixvivel.libs.views.IphoneTreeView;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.details.GroupedListAdapter;
import com.ts.zlzs.drug.Category;
import com.ts.zlzs.drug.SubCategory;
import com.ts.zlzs.ui.index.datapack.database.MedicineDatabase;
import com.ts.zlzs.ui.index.datapack.database.MedicineDatabase2;

import java.util.List;

/**
 * 用药分类页 (MedicateSortTabActivity) 的分页: create(type, sortType) 给出数据包的分类树 (type 1 西药包, 2 中药包;
 * sortType 2 按疾病, 1 按药物), 点选二级分类打开其药品列表 (MedicateIndexListActivity).
 */
public class MedicateTabFragmentFactory {

	/**
	 * Values go through arguments rather than fields so they survive the system recreating the
	 * fragment.
	 */
	public static BaseFragment create(int type, int sortType) {
		SortFragment fragment = new SortFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putInt("sortType", sortType);
		fragment.setArguments(args);
		return fragment;
	}

	public static class SortFragment extends BaseFragment implements ExpandableListView.OnChildClickListener {
		private int type;
		private int sortType;
		private List<Category> groups;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = super.onCreateView(inflater, container, savedInstanceState);
			setContentLayout(R.layout.act_medicine_class_list_layout);
			setViews();
			return view;
		}

		@Override
		protected void initVariable() {
			type = getArguments().getInt("type");
			sortType = getArguments().getInt("sortType");
			// type 2 reads groups from MedicineDatabase; every other type, including 1, reads
			// MedicineDatabase2.
			groups = type == 2 ? MedicineDatabase.getInstance().getGroupCursor() : MedicineDatabase2.getInstance().getGroupCursor();
		}

		@Override
		protected void initViews() {
			titleLayout.setVisibility(View.GONE);
		}

		@Override
		protected void setViews() {
			IphoneTreeView treeView = (IphoneTreeView) contentLayout.findViewById(R.id.fragment_medicate_expalnd_sort_elv);
			treeView.setHeaderView(inflater.inflate(R.layout.adapter_list_group_head_layout, treeView, false));
			// A null group indicator removes the default expand arrow.
			treeView.setGroupIndicator(null);
			// The adapter and onChildClick both index into groups, so positions in the tree map
			// directly to entries of that list, and groups must be filled before this runs.
			treeView.setAdapter(new GroupedListAdapter(activity, groups, treeView));
			treeView.setOnChildClickListener(this);
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			SubCategory sub = groups.get(groupPosition).getChildBeans().get(childPosition);
			Intent intent = new Intent(activity, MedicateIndexListActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("sortType", sortType);
			// The sid is sent as a string under medicine_list_id.
			intent.putExtra("medicine_list_id", String.valueOf(sub.getSid()));
			intent.putExtra("title", sub.getName());
			startActivity(intent);
			AnimationHelper.pushLeftInAndOut(activity);
			// Returning true marks the click handled.
			return true;
		}
	}
}
