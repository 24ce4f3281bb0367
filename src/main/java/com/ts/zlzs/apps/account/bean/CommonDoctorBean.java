/*
 * Holds one doctor's public profile: the account fields it inherits plus an id, a friend flag, the
 * hospital, a set of counters, and lists of friends and fans.
 */
package com.ts.zlzs.apps.account.bean;

import com.ts.zlzs.data.UserInfo2;

import java.util.List;

public class CommonDoctorBean extends UserInfo2 {

	private static final long serialVersionUID = -133182186777416063L;
	
	public int id;
	public int isFriend;
	public String hospital;
	
	public DoctorDigitInfo digitInfo;
	
	public List<PeopleBean> friends;
	public List<PeopleBean> fans;

	@Override
	public String toString() {
		// Prints inherited account fields alongside the local ones, but leaves out the friends and
		// fans lists.
		return "CommonDoctorBean [id=" + id + ", isFriend=" + isFriend
				+ ", hospital=" + hospital + ", uid=" + uid + ", username="
				+ username + ", showname=" + showname + ", office=" + office
				+ ", profession=" + profession + ", digitInfo=" + digitInfo
				+ ", goodAt=" + goodAt + ", signature=" + signature
				+ ", introduce=" + introduce + ", head_pic=" + head_pic + "]";
	}

	
	
}
