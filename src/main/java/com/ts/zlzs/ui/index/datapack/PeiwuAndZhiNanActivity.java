/*
 * Shows a flat list for one of four reference modules, chosen by the "type" extra (3 to 6), and
 * opens a list page for the tapped entry. initVariable reads type and creates the adapter over the
 * empty items list, so it must run before setViews attaches that adapter. onCreate then starts
 * ListLoadTask, which queries the matching database in the background, stores the result in items
 * and hands it to the adapter on the main thread. Item clicks index into items, so click positions
 * match the list the adapter was given.
 */
package com.ts.zlzs.ui.index.datapack;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.details.IncompatibilityAdapter;
import com.ts.zlzs.drug.TitleItem;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.index.datapack.database.ChineseDiagnosisDatabase;
import com.ts.zlzs.ui.index.datapack.database.GuideDatabase;
import com.ts.zlzs.ui.index.datapack.database.PeiwuDatabase;
import com.ts.zlzs.ui.index.datapack.database.WesternDiagnosisDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 配伍药物分类、用药指南、西医诊断方案、中医诊断方案共用的列表页面，
 * 显示的内容不一样，用类型来区分。
 * 
 * 数据都用TitleItem来存储，返回List<TitleItem>
 *
 */
public class PeiwuAndZhiNanActivity extends BaseActivity  implements AdapterView.OnItemClickListener{
	/** 列表控件 */
	private ListView listView;
	private IncompatibilityAdapter adapter;
	/**
	 * Starts empty, is replaced by the query result in loadItems, and stays empty for an unmatched
	 * type.
	 */
	private List<TitleItem> items = new ArrayList<TitleItem>();
	
	/** 配伍药物分类3、用药指南4、西医诊断方案5、中医诊断方案6 四者之一 */
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_peiwu_and_zhinan_layout);
		
		setViews();
		new ListLoadTask().execute();
	}

	/**
	 * 初始化操作
	 */
	@Override
	protected void initVariable() {
		// Defaults to -1 when the extra is absent; no branch matches -1, so the page shows an
		// empty list and no title text is set.
		type = getIntent().getIntExtra("type", -1);
		adapter = new IncompatibilityAdapter(items, this);
	}

	/**
	 * 设置标题栏相关控件
	 */
	@Override
	protected void setTitleViews() {
		String title = null;
		switch (type) {
		case 3:
			title = "配伍药物分类";
			break;

		case 4:
			title = "用药指南";
			break;
			
		case 5:
			title = "西医诊断方案";
			break;
			
		case 6:
			title = "中医诊断方案";
			break;
		}
		
		if (title != null) {
			titleText.setText(title);
		}
		
		titleRightIcon.setVisibility(View.GONE);
		titleRightText.setVisibility(View.VISIBLE);
		titleRightText.setText("搜索");
	}

	/**
	 * 准备控件
	 */
	@Override
	protected void setViews() {
		listView = (ListView)findViewById(R.id.act_incompatibility_lv);
		
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(this);
	}

	/**
	 * 控件被点击的监听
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 根据类型跳转到对应的列表页面
		switch (type) {
		case 3:
			// 配伍药物
			ActivityNavigator.toDataPackList(this,items.get(position).get_id(),items.get(position).getTitle(),type);
			break;

		case 4:
			// 用药指南
			ActivityNavigator.toDataPackList(this,items.get(position).get_id(),items.get(position).getTitle(),type);
			break;
			
		case 5:
			// 西医诊断方案
			ActivityNavigator.toDataPackList(this,items.get(position).get_id(),items.get(position).getTitle(),type);
			break;
			
		case 6:
			// 中医诊断方案
			ActivityNavigator.toDataPackList(this,items.get(position).get_id(),items.get(position).getTitle(),type);
			break;
		}
	}
	
	
	/**
	 * 异步查询控件上应该显示的数据
	 *
	 */
	class ListLoadTask extends AsyncTask<Object, Integer, Object>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}
		
		/**
		 * 异步任务的执行体
		 */
		@Override
		protected Object doInBackground(Object... params) {
			return loadItems(params);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			showItems((List<TitleItem>)result);
		}
		
		/**
		 * 根据页面类型查询相关展示数据信息
		 * @return List<TitleItem>
		 */
		protected List<TitleItem> loadItems(Object... params) {
			switch (type) {
			case 3:
				// 配伍药物
				items = PeiwuDatabase.getInstance().getPeiWuList();
				break;
			case 4:
				// 用药指南
				items = GuideDatabase.getInstance().getGuideSortList();
				break;
			case 5:
				// 西医诊断方案
				items = WesternDiagnosisDatabase.getInstance().getSortList();
				break;
			case 6:
				// 中医诊断方案
				items = ChineseDiagnosisDatabase.getInstance().getSortList();
				break;

			default:
				break;
			}
			
			return items;

		}
		
		/**
		 * 数据查询成功，展示在列表上
		 */
		protected void showItems(List<TitleItem> result) {
			// Called from onPostExecute on the main thread. Loading is dismissed first, and
			// setDatas is skipped for a null result.
			super.onPostExecute(result);
			
			dismissLoading();
			if (result != null) {
				adapter.setDatas(result);
			}
		}
		
	}
	
}
