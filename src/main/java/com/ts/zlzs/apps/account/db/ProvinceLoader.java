/*
 * Reads all provinces through AreaDao and copies each region's id, as a string, and its name into
 * a ProvinceInfo, keeping the DAO's order.
 */
package com.ts.zlzs.apps.account.db;

import android.content.Context;

import com.ts.zlzs.apps.account.bean.ProvinceInfo;
import com.ts.zlzs.data.Region;
import com.ts.zlzs.database.AreaDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 读出全部省份 (地区表 t_area, 由 CheckAreaInfoService 从 raw/area.json 填入)
 */
public class ProvinceLoader {
	private final Context context;

	public ProvinceLoader(Context context) {
		this.context = context;
	}

	public List<ProvinceInfo> load() {
		List<ProvinceInfo> provinces = new ArrayList<ProvinceInfo>();
		// Each call queries the DAO again and returns a new list, since nothing is cached between
		// calls.
		for (Region region : AreaDao.getInstance(context).getProvinces()) {
			ProvinceInfo province = new ProvinceInfo();
			province.setId(String.valueOf(region.getId()));
			province.setName(region.getName());
			provinces.add(province);
		}
		return provinces;
	}
}
