/*
 * Holder for one case row, filled by CaseDatabase.parseCaseList and shown by CaseListAdapter.
 */
package com.ts.zlzs.apps.bingli.bean;

/**
 * 病历列表的一条病历
 */
public class CaseItem {
	public String id;
	public String title;
	public String content;
	public String authorName;
	/** 发表时间, 秒 */
	public String time;
	public String replyCount;
}
