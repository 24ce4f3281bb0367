package com.ts.zlzs.apps.account.bean;

import com.ts.zlzs.data.model.NamedEntity;

/**
 * 省份: 编号和名称
 */
public class ProvinceInfo extends NamedEntity {
}
