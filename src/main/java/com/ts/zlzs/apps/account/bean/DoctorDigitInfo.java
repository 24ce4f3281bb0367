/*
 * Holds a doctor's activity counters, such as friends, fans, messages, posts and collections, so
 * they can be serialized with the profile.
 */
package com.ts.zlzs.apps.account.bean;

import java.io.Serializable;

public class DoctorDigitInfo implements Serializable{
	
	private static final long serialVersionUID = 8720174480825637744L;

	public int friendNum;
	public int fansNum;
	
	public int priMsgNum;
	public int dynamicNum;
	public int noticeNum;
	
	public int createNum;
	public int collectNum;
	public int sickCaseNum;
	public int commentNum;
	public int topicNum;
}
