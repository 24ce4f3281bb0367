/*
 * Lets the user pick a city from a list grouped by province and returns the choice to the caller.
 * setViews builds the groups through loadCityData, which reads all provinces and cities from the
 * two loaders and nests each province's cities under it. It then scrolls to and expands the group
 * at the position passed in. A child click returns city_name, city_id and the group position with
 * RESULT_OK. The other exits finish with a slide-down animation and no result data.
 */
package com.ts.zlzs.apps.account.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.CategoryAdapter;
import com.ts.zlzs.apps.account.bean.AccountBean;
import com.ts.zlzs.apps.account.bean.CityInfo;
import com.ts.zlzs.apps.account.bean.DeptChild;
import com.ts.zlzs.apps.account.bean.ProvinceInfo;
import com.ts.zlzs.apps.account.db.CityLoader;
import com.ts.zlzs.apps.account.db.ProvinceLoader;
import com.ixvivel.libs.views.IphoneTreeView;

import java.util.ArrayList;
import java.util.List;

public class SelectCityActivity extends BaseZlzsLoadingActivity implements
		ExpandableListView.OnChildClickListener {

	private List<ProvinceInfo> provinces;
	private List<List<CityInfo>> cityGroups;
	private String  currentCityId;
	private int initialPosition;
	private List<AccountBean> groups = new ArrayList<AccountBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_select_city_layout);
		setViews();
	}

	@Override
	public void initVariable() {
		// Group to scroll to and expand on open, defaulting to 0. SelectHospitalActivity passes
		// back the position this activity returned earlier.
		initialPosition = getIntent().getIntExtra("position", 0);
	}
	
	@Override
	public void setTitleViews() {
		titleText.setText("选择城市");

		titleLeftIcon.setVisibility(View.VISIBLE);
		titleRightText.setVisibility(View.GONE);
	}

	@Override
	public void setViews() {

		IphoneTreeView listView = (IphoneTreeView) findViewById(R.id.activity_select_city_layout_lv);
		listView.setStickyHeader((ViewGroup) findViewById(R.id.activity_select_city_layout_rl_top),
				R.id.activity_select_city_layout_tv_top);
		listView.setGroupIndicator(null);// 去掉自带的图标
		listView.setOnChildClickListener(this);

		loadCityData();

		CategoryAdapter adapter = new CategoryAdapter(this, groups);
		listView.setGroupAdapter(adapter, groups);
		// initialPosition is used directly as a group index.
		listView.setSelection(initialPosition);
		listView.expandGroup(initialPosition);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		exitActivity(v.getId());
	}

	protected void exitActivity(int resId) {
		finish();
		overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
	}

	@Override
	protected void exitWithAnimation() {
		super.exitWithAnimation();
		finish();
		overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The returned id may be a province id, because the first child of each group is the
		// province itself.
		String city_name = groups.get(groupPosition).children.get(childPosition).name;
		String city_id = groups.get(groupPosition).children.get(childPosition).id;

		Intent intent = new Intent();
		intent.putExtra("city_name", city_name);
		intent.putExtra("city_id", city_id);
		// The group position is returned so the next open can expand the same province.
		intent.putExtra("position", groupPosition);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
		return false;
	}

	/**
	 * 加载省份和城市数据，按省份分组
	 */
	@SuppressWarnings("unchecked")
	private void loadCityData() {
		ProvinceLoader provinceLoader = new ProvinceLoader(this);
		CityLoader cityLoader = new CityLoader(this);
		provinces = provinceLoader.load();
		// Nothing is added to groups if either loader yields null or an empty list, so the list
		// stays empty.
		if (provinces != null && provinces.size() > 0) {
			List<CityInfo> cities = cityLoader.load();
			if (cities != null && cities.size() > 0) {
				List<String> groupNames = new ArrayList<String>();
				int proSize = provinces.size();
				cityGroups = new ArrayList<List<CityInfo>>();
				for (int i = 0; i < proSize; i++) {
					ProvinceInfo pro = provinces.get(i);
					if (currentCityId != null && currentCityId.equals(pro.getId())) {
					}
					// A province with an empty name or id ends the whole load here, before the
					// second loop runs. groups then stays empty, even for provinces already
					// processed.
					if (pro == null || TextUtils.isEmpty(pro.getName())
							|| TextUtils.isEmpty(pro.getId())) {
						return;
					}
					groupNames.add(pro.getName());
					List<CityInfo> childItem = new ArrayList<CityInfo>();
					int citySize = cities.size();
					boolean isSame = true;
					// Scans cities from the end, so removing a matched entry does not shift
					// indexes still to be visited. Removed cities are skipped by later provinces.
					// Children come in reverse load order: for cities [A, B] of province P, the
					// group becomes [P, B, A]. A province with no cities gets an empty group,
					// without its own entry.
					for (int j = citySize - 1; j >= 0; j--) {
						if (pro.getId().equals(cities.get(j).getProvinceId())) {
							// 每组第一项为省份本身
							if (isSame) {
								CityInfo c = new CityInfo();
								c.setId(pro.getId());
								c.setName(pro.getName());
								childItem.add(c);
								isSame = false;
							}
							childItem.add(cities.get(j));
							cities.remove(j);
						}
					}
					cityGroups.add(childItem);
				}

				int size = provinces.size();
				// Converts each province's city list into DeptChild items for the adapter.
				// cityGroups holds one list per province in the same order, so index i matches.
				for (int i = 0; i < size; i++) {
					AccountBean group = new AccountBean();
					ArrayList<DeptChild> childItems =new ArrayList<DeptChild>();

					int citySize = cityGroups.get(i).size();
					for (int j = 0; j < citySize; j++) {
						DeptChild child = new DeptChild();
						CityInfo cc = cityGroups.get(i).get(j);
						child.id = cc.getId();
						child.name = cc.getName();
						childItems.add(child);
					}
					ProvinceInfo prinfo = provinces.get(i);
					group.children = childItems;
					group.id = prinfo.getId();
					group.name = prinfo.getName();
					groups.add(group);
				}
			}
		}
	}
}
