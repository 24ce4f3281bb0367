/*
 * Shows a two-level category list for one of six reference modules, chosen by the integer "type"
 * extra, and routes taps to search, list or clinical-detail pages. initVariable reads the type and
 * fills groups from the matching database. setViews then wraps groups in a GroupedListAdapter, so
 * groups must already hold the query result when setViews runs. A child tap passes that child's
 * sid and name onward, and a group tap navigates directly only when the group has no children. The
 * same type value also picks the title and the search target.
 */
package com.ts.zlzs.ui.index.datapack;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.ixvivel.libs.views.IphoneTreeView;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.details.GroupedListAdapter;
import com.ts.zlzs.drug.Category;
import com.ts.zlzs.drug.SubCategory;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.index.datapack.database.LabDatabase;
import com.ts.zlzs.ui.index.datapack.database.MedicineDatabase;
import com.ts.zlzs.ui.index.datapack.database.MedicineDatabase2;
import com.ts.zlzs.ui.index.datapack.database.OperationDatabase;
import com.ts.zlzs.ui.index.datapack.database.RouteDatabase;
import com.ts.zlzs.ui.index.datapack.database.RouteDatabase2;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类列表页面（西药分类、中药分类、临床路径、检查手册、手术操作规范）
 *
 */
public class MedicineClassActivity extends BaseActivity 
		implements ExpandableListView.OnChildClickListener,ExpandableListView.OnGroupClickListener{
	/** 两级的扩展列表控件 (一级分组、二级子项)*/
	private IphoneTreeView treeView;
	/**
	 * Created in setViews from whatever groups holds at that moment.
	 */
	private GroupedListAdapter adapter;
	/**
	 * Starts empty, so an unrecognised type (including the -1 default) gives the adapter and click
	 * handlers an empty list instead of null.
	 */
	private List<Category> groups = new ArrayList<Category>();
	
	/**	西药分类1 中药分类2 西医临床路径7 中医临床路径8 检查手册9 手术操作规范10 */
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_medicine_class_list_layout);
		
		setViews();
	}

	/**
	 * 获得从前一页面传递过来的参数
	 */
	@Override
	protected void initVariable() {
		// Defaults to -1 when the extra is absent; no case matches -1, so groups keeps its empty
		// initial list.
		type = getIntent().getIntExtra("type", -1);
		
		switch (type) {
		case 1:
			// 西药分类
			groups = MedicineDatabase2.getInstance().getGroupCursor();
			break;
			
		case 2:
			// 中药分类
			groups = MedicineDatabase.getInstance().getGroupCursor();
			break;
			
		case 7:
			// 西医临床路径
			groups = RouteDatabase2.getInstance().getGroupCursor();
			break;
			
		case 8:
			// 中医临床路径
			groups = RouteDatabase.getInstance().getGroupCursor();
			break;
			
		case 9:
			// 检查手册
			groups = LabDatabase.getInstance().getGroupCursor();
			break;
			
		case 10:
			// 手术操作规范
			groups = OperationDatabase.getInstance().getSortList();
			break;
		}
	}

	@Override
	protected void setTitleViews() {
		String title = null;
		switch (type) {
		case 1:
			title = "西药分类";
			break;
			
		case 2:
			title = "中药分类";
			break;
			
		case 7:
			title = "西医临床路径";
			break;
			
		case 8:
			title = "中医临床路径";
			break;
			
		case 9:
			title = "检查手册";
			break;
			
		case 10:
			title = "手术操作规范";
			break;
		}
		
		// For an unmatched type, title stays null and the title text is left untouched.
		if (title != null) {
			titleText.setText(title);
		}
		
		// The right-hand icon is replaced by a text button, and handleTitleClick matches that text
		// view's id.
		titleRightIcon.setVisibility(View.GONE);
		titleRightText.setVisibility(View.VISIBLE);
		titleRightText.setText("搜索");
	}

	/**
	 * 控件被点击的监听事件
	 */
	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		switch (id) {
		case R.id.title_tv_right:
			// 搜索按钮被点击
			ActivityNavigator.toDataPackSearch(this,type);
			break;

		default:
			break;
		}
	}

	/**
	 * 准备控件
	 */
	@Override
	protected void setViews() {
		treeView = (IphoneTreeView)findViewById(R.id.fragment_medicate_expalnd_sort_elv);
		
		// 如果想改掉头，--->getLayoutInflater()----修改R.layout.adapter_list_group_head_layout
		treeView.setHeaderView(getLayoutInflater().inflate(
				R.layout.adapter_list_group_head_layout, treeView, false));
		
		// Removes the default expand/collapse arrow.
		treeView.setGroupIndicator(null);
		
		adapter = new GroupedListAdapter(this, groups, treeView);
		treeView.setAdapter(adapter);
		
		treeView.setOnChildClickListener(this);
		treeView.setOnGroupClickListener(this);		
	}
	
	/**
	 * 二级列表项被点击的监听
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// 根据不同的类型将不同类型的参数传递过去，到具体列表页面进行查询
		switch (type) {
		// Types 1, 2, 9 and 10 open a list page, and types 7 and 8 open clinical details. Each
		// passes the tapped child's sid and name plus a type equal to its case label.
		case 1:
			// 西药分类
			ActivityNavigator.toDataPackList(this,
					groups.get(groupPosition).getChildBeans().get(childPosition).getSid(),
					groups.get(groupPosition).getChildBeans().get(childPosition).getName(),
					1);
			break;

		case 2:
			// 中药分类
			ActivityNavigator.toDataPackList(this,
					groups.get(groupPosition).getChildBeans().get(childPosition).getSid(),
					groups.get(groupPosition).getChildBeans().get(childPosition).getName(),
					2);
			break;
		
		case 7:
			// 西医临床路径
			ActivityNavigator.toClinicalDetails(this,
					groups.get(groupPosition).getChildBeans().get(childPosition).getSid(),
					groups.get(groupPosition).getChildBeans().get(childPosition).getName(),
					7);
			break;
			
		case 8:
			// 中医临床路径
			ActivityNavigator.toClinicalDetails(this,
					groups.get(groupPosition).getChildBeans().get(childPosition).getSid(),
					groups.get(groupPosition).getChildBeans().get(childPosition).getName(),
					8);
			break;
			
		case 9:
			// 检查手册
			ActivityNavigator.toDataPackList(this,
					groups.get(groupPosition).getChildBeans().get(childPosition).getSid(),
					groups.get(groupPosition).getChildBeans().get(childPosition).getName(),
					9);
			break;
			
		case 10:
			// 手术操作规范
			ActivityNavigator.toDataPackList(this,
					groups.get(groupPosition).getChildBeans().get(childPosition).getSid(),
					groups.get(groupPosition).getChildBeans().get(childPosition).getName(),
					10);
			break;
		}
		// Returning false leaves the click unconsumed, so ExpandableListView still runs its
		// default handling.
		return false;
	}

	/**
	 * 一级列表项被点击的监听
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// 一级分类
		// 如果当前的一级分类下的子项为空则直接进入列表页面
        if (groups.get(groupPosition).getChildBeans().size() <= 0) {
        	// A group with no children (size 0) acts as a leaf and opens the list page with the
        	// group's own sid and name. For a group with children, returning false lets the list
        	// expand or collapse it instead.
        	ActivityNavigator.toDataPackList(this,
        			groups.get(groupPosition).getSid(),
        			groups.get(groupPosition).getName(),
					type);
		}
		return false;
	}
	
}
