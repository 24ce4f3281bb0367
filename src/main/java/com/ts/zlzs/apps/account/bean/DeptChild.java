/*
 * A child row with id and name, listed under an AccountBean group.
 */
package com.ts.zlzs.apps.account.bean;

/**
 * 分组列表的子项（城市、二级科室）
 */
public class DeptChild {

	public String id;
	public String name;
}
