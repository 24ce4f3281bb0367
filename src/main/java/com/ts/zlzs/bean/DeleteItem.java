/*
 * Selection flag for one row of a multi-select delete list; it starts as false.
 */
package com.ts.zlzs.bean;

/**
 * 可多选删除的列表（BaseDeleteListActivity）中的一条：selected 为是否选中。
 */
public class DeleteItem {

	public boolean selected;
}
