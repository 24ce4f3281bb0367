/*
 * A NamedEntity that also records the id of the province the city belongs to.
 */
package com.ts.zlzs.apps.account.bean;

import com.ts.zlzs.data.model.NamedEntity;

/**
 * 城市: 编号, 名称和所属省份的编号
 */
public class CityInfo extends NamedEntity {
	private String provinceId;

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}
}
