package com.ixvivel.libs.share.adapter;

/**
 * Plain holder for one entry in the share grid; the fields are public and are read directly by
 * ShareItemAdapter.
 */
public class ShareItem {

	
	/**分享按钮id*/
	public int id;
	/**分享提示语*/
	public String title;
	/** 分享图标 */
	public int iconRes;
	/**分享标识*/
	public String code;

	/**
	 * Leaves id and iconRes at 0 and title and code at null.
	 */
	public ShareItem() {

	}

	/**
	 * 分享实体类
	 * @param id Item按钮id
	 * @param title Item按钮提示语
	 * @param iconRes Item按钮图标
	 * @param code Item按钮标识
	 * */
	public ShareItem(int id, String title, int iconRes, String code) {
		super();
		this.title = title;
		this.iconRes = iconRes;
		this.id = id;
		this.code = code;
	}

}
