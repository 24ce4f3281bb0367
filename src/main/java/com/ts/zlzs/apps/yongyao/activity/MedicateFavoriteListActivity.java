package com.ts.zlzs.apps.yongyao.activity;

import com.ts.zlzs.ZlzsApplication;
import android.content.Intent;

import com.ts.zlzs.apps.account.activity.FavoriteBaseListActivity;
import com.ts.zlzs.apps.yongyao.data.DrugRemoteApi;
import com.ts.zlzs.apps.yongyao.bean.FavoriteDrugItem;
import com.ixvivel.libs.util.AnimationHelper;

import java.util.List;

/**
 * 收藏中心列表界面
 */
public class MedicateFavoriteListActivity extends
		FavoriteBaseListActivity<FavoriteDrugItem> {
	
	private int type;
	
	@Override
	public void initData() {
		super.initData();
		type = getIntent().getIntExtra("type", -1);
	}
	
	@Override
	protected List<FavoriteDrugItem> loadItems() {
		return favoriteDao.queryFavorites(String.valueOf(type), ZlzsApplication.instance.userInfo.uid);
	}

	@Override
	public void initViews() {
		super.initViews();
	}

	@Override
	protected void openDetail(int index) {
		switch(type) {
		case 1:
			String tableName = DrugRemoteApi.getInstance("").getTableName(this.items.get(index).id);
			Intent intent1 = new Intent(this, MedicateDetailActivity.class);
			intent1.putExtra("type", type);
			intent1.putExtra("title", this.items.get(index).title);
			intent1.putExtra("medicine_id", this.items.get(index).id);
			intent1.putExtra("table_name", tableName);
			startActivity(intent1);
			
			AnimationHelper.pushLeftInAndOut(this);
			
			break;
		case 2:
			Intent intent2 = new Intent(this, MedicateDetailActivity.class);
			intent2.putExtra("type", type);
			intent2.putExtra("title", this.items.get(index).title);
			intent2.putExtra("medicine_id", this.items.get(index).id);
			startActivity(intent2);
			
			AnimationHelper.pushLeftInAndOut(this);
			
			break;
		case 3:
			Intent intent3 = new Intent(this, MedicateGuideDetailActivity.class);
			intent3.putExtra("type", type);
			intent3.putExtra("title", this.items.get(index).title);
			intent3.putExtra("gid", this.items.get(index).id);
			startActivity(intent3);
			
			AnimationHelper.pushLeftInAndOut(this);
			
			break;
		case 4:
			Intent intent4 = new Intent(this, PeiwuDetailActivity.class);
			intent4.putExtra("medicine_id", this.items.get(index).id);
			intent4.putExtra("title", this.items.get(index).title);
			startActivity(intent4);
			
			AnimationHelper.pushLeftInAndOut(this);
			
			break;
		}
	}

	@Override
	protected void deleteFavorites(boolean isDeleteAll) {
		if (isDeleteAll) {
			favoriteDao.clearFavorites(String.valueOf(type));
		} else {
			for (FavoriteDrugItem item : items) {
				if (item.checked) {
					favoriteDao.removeFavorite(item.id, String.valueOf(type));
				}
			}
		}
	}
	
}
