package com.ts.zlzs.apps.account.bean;

/**
 * 实名认证中选择的一项(职称, 医院等级): 编号和名称
 */
public class PositionalItem {
	public String id;
	public String name;
}
