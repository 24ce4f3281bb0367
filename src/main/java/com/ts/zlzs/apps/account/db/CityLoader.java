/*
 * Builds a flat list of every city by walking the provinces from AreaDao and, for each one, the
 * cities it returns, storing numeric ids as strings.
 */
package com.ts.zlzs.apps.account.db;

import android.content.Context;

import com.ts.zlzs.apps.account.bean.CityInfo;
import com.ts.zlzs.data.Region;
import com.ts.zlzs.database.AreaDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 读出全部城市和各自的省份编号 (地区表 t_area)
 */
public class CityLoader {
	private final Context context;

	public CityLoader(Context context) {
		this.context = context;
	}

	public List<CityInfo> load() {
		List<CityInfo> cities = new ArrayList<CityInfo>();
		AreaDao dao = AreaDao.getInstance(context);
		for (Region province : dao.getProvinces()) {
			// Cities come out grouped by province, in the order getProvinces returns them; each
			// city's province id comes from its own pid, not from the loop's province.
			for (Region region : dao.getCity(province.getId())) {
				CityInfo city = new CityInfo();
				city.setId(String.valueOf(region.getId()));
				city.setName(region.getName());
				city.setProvinceId(String.valueOf(region.getPid()));
				cities.add(city);
			}
		}
		return cities;
	}
}
