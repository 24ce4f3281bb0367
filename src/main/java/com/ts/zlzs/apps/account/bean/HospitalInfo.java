package com.ts.zlzs.apps.account.bean;

import com.ts.zlzs.data.model.NamedEntity;

/**
 * 实名认证中选择的医院: 编号和名称
 */
public class HospitalInfo extends NamedEntity {
}
