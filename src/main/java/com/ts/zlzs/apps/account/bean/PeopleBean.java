/*
 * Holds one person entry with an avatar and an fid, used in friend and fan lists.
 */
package com.ts.zlzs.apps.account.bean;

import java.io.Serializable;

public class PeopleBean implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public String avatar;
	
	public String fid;
	
}
