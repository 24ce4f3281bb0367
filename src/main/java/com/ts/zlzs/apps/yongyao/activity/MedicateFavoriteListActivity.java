/*
 * Lists the current user's favorites for one type code and opens or deletes them. The base list
 * activity drives the flow: it calls loadDataList for the rows, createAdapter to display them,
 * openDetail when a row is tapped, and deleteItems when rows are removed. The type code comes from
 * the launching intent. It selects both the favorites query and the detail screen a tapped row
 * opens.
 */
package com.ts.zlzs.apps.yongyao.activity;

import com.ts.zlzs.ZlzsApplication;
import android.content.Intent;
import android.view.View;

import com.ts.zlzs.activity.BaseDeleteListActivity;
import com.ts.zlzs.apps.yingyong.db.FavoriteManager;
import com.ts.zlzs.apps.yongyao.adapter.FavoriteDrugAdapter;
import com.ts.zlzs.apps.yongyao.dao.DrugRemoteApi;
import com.ts.zlzs.apps.yongyao.bean.FavoriteDrugBean;
import com.ts.zlzs.pager.DeleteListAdapter;
import com.ixvivel.libs.util.AnimationHelper;

import java.util.List;

/**
 * 收藏中心列表界面
 */
public class MedicateFavoriteListActivity extends
		BaseDeleteListActivity<FavoriteDrugBean> {
	
	private int type;
	private FavoriteManager favoriteDao;
	
	@Override
	public void initVariable() {
		super.initVariable();
		// A missing extra gives -1; the query still runs with it, but openDetail then matches no
		// case and does nothing.
		type = getIntent().getIntExtra("type", -1);
		favoriteDao = FavoriteManager.getInstance(this);
	}
	
	@Override
	protected List<FavoriteDrugBean> loadDataList() {
		// The type is stored as a string key in the favorites store, so it is converted before the
		// query, together with the logged-in user's uid.
		return favoriteDao.queryFavorites(String.valueOf(type), ZlzsApplication.instance.userInfo.uid);
	}

	@Override
	public void setViews() {
		super.setViews();
	}

	@Override
	protected DeleteListAdapter createAdapter(List<FavoriteDrugBean> dataList, boolean editMode) {
		return new FavoriteDrugAdapter(this, dataList, editMode);
	}

	@Override
	protected void openDetail(View view, int index) {
		switch(type) {
		case 1:
			// Western drugs need a table name to load their detail, so it is looked up from the
			// saved id before the detail screen opens.
			String tableName = DrugRemoteApi.getInstance("").getTableName(dataList.get(index).id);
			Intent intent1 = new Intent(this, MedicateDetailActivity.class);
			intent1.putExtra("type", type);
			intent1.putExtra("title", dataList.get(index).title);
			intent1.putExtra("medicine_id", dataList.get(index).id);
			intent1.putExtra("table_name", tableName);
			startActivity(intent1);
			
			AnimationHelper.pushLeftInAndOut(this);
			
			break;
		case 2:
			Intent intent2 = new Intent(this, MedicateDetailActivity.class);
			intent2.putExtra("type", type);
			intent2.putExtra("title", dataList.get(index).title);
			intent2.putExtra("medicine_id", dataList.get(index).id);
			startActivity(intent2);
			
			AnimationHelper.pushLeftInAndOut(this);
			
			break;
		case 3:
			Intent intent3 = new Intent(this, com.ts.zlzs.ui.index.datapack.MedicateGuideDetailActivity.class);
			intent3.putExtra("type", type);
			intent3.putExtra("title", dataList.get(index).title);
			// Guide ids are stored as strings but the guide screen takes an int, so a non-numeric
			// id throws NumberFormatException here.
			intent3.putExtra("gid", Integer.parseInt(dataList.get(index).id));
			startActivity(intent3);
			
			AnimationHelper.pushLeftInAndOut(this);
			
			break;
		case 4:
			Intent intent4 = new Intent(this, PeiwuDetailActivity.class);
			intent4.putExtra("medicine_id", dataList.get(index).id);
			intent4.putExtra("title", dataList.get(index).title);
			startActivity(intent4);
			
			AnimationHelper.pushLeftInAndOut(this);
			
			break;
		}
	}

	@Override
	protected void deleteItems(boolean isDeleteAll) {
		if (isDeleteAll) {
			// Delete-all passes only the type to the store.
			favoriteDao.clearFavorites(String.valueOf(type));
		} else {
			// Otherwise each row marked selected is removed one at a time by id and type.
			for (FavoriteDrugBean item : dataList) {
				if (item.selected) {
					favoriteDao.removeFavorite(item.id, String.valueOf(type));
				}
			}
		}
	}
	
}
