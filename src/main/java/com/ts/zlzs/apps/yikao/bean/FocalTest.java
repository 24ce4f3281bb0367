/*
 * Serializable data holder whose fields are all public and are read and written directly: text
 * fields, an integer sort order, a boolean flag and an integer progress. It has no behavior of its
 * own.
 */
package com.ts.zlzs.apps.yikao.bean;

import java.io.Serializable;

public class FocalTest implements Serializable {

	private static final long serialVersionUID = 1L;
	public String category;
	public String join_num;
	public String price;
	public String title;
	public String code;
	public String percent;
	public String dept;
	public String num;
	public String is_download;
	public int sort;
	public boolean isDowning;
	public int progress;
}
