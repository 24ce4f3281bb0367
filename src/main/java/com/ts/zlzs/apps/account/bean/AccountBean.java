/*
 * One group of a two-level picker, holding id, name and its DeptChild rows; toString gives the
 * name.
 */
package com.ts.zlzs.apps.account.bean;

import java.util.ArrayList;

/**
 * 分组列表的一组（省份、一级科室）及其子项
 */
public class AccountBean {

	public String id;
	public String name;
	public ArrayList<DeptChild> children;

	/** 吸顶标题显示的组名 */
	@Override
	public String toString() {
		return name;
	}
}
