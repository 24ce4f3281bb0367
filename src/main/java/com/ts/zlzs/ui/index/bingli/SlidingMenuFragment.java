/*
 * Shows a side menu of disease categories read from a bundled asset and tells the rest of the app
 * which category was picked. Selecting an item calls toggle on the sliding menu, marks only that
 * item as checked, and sends a broadcast carrying its id as "sortId".
 */
package com.ts.zlzs.ui.index.bingli;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.ixvivel.libs.util.AssetUtil;
import com.ixvivel.libs.views.slidingmenu.SlidingMenu;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.SlidingMenuAdapter;
import com.ts.zlzs.model.entity.CheckItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lint warns about fragments with non-default constructors; this one needs the SlidingMenu passed
 * in through its constructor.
 */
@SuppressLint("ValidFragment")
public class SlidingMenuFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	private View rootView;
	private ListView listView;
	private SlidingMenuAdapter adapter;
	private List<CheckItem> menuItems=new ArrayList<CheckItem>();

	private SlidingMenu slidingMenu;
	
	public SlidingMenuFragment(SlidingMenu slidingMenu){
		this.slidingMenu=slidingMenu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView=super.onCreateView(inflater, container, savedInstanceState);
		setContentLayout(R.layout.frag_sliding_menu_layout);
		setViews();
		return rootView;
	}

	@Override
	protected void initVariable() {
		adapter=new SlidingMenuAdapter(activity, menuItems);
		loadMenuItems();
	}

	@Override
	protected void initViews() {
		ivLeft.setVisibility(View.GONE);
		ivRight.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {
		listView=(ListView) rootView.findViewById(R.id.frag_sliding_menu_lv);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		slidingMenu.toggle();
		// All checks are cleared first, so exactly one item is checked after the click.
		for(int i=0;i<menuItems.size();i++){
			menuItems.get(i).setCheck(false);
		}
		menuItems.get(position).setCheck(true);
		adapter.setDatas(menuItems);
		
		Intent intent=new Intent("inient_action_case_sort");
		intent.putExtra("sortId",menuItems.get(position).getId());
		// The sortId is the clicked item's id, which is "0" for the all-cases entry.
		activity.sendBroadcast(intent);
	}
	
	private void loadMenuItems(){
		String menu=AssetUtil.getAssets(getResources(), "disease_sorts.txt");
		if(!TextUtils.isEmpty(menu)){
			// The parsed list replaces menuItems, so the adapter receives the new list through
			// setDatas.
			menuItems=JSONArray.parseArray(menu, CheckItem.class);
			CheckItem item=new CheckItem();
			item.setId("0");
			item.setName("全部病例");
			item.setCheck(true);
			// The all-cases entry goes at index 0 and starts checked, and the list positions
			// follow this shifted list. If the asset is empty, the menu stays empty.
			menuItems.add(0, item);
			adapter.setDatas(menuItems);
		}
	}

}
