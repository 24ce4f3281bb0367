package com.ts.zlzs.apps.yingyong.bean;

/**
 * 推广答题统计的一条: 患者的提问, 提问时间(秒), 是否已回复
 */
public class SpreadAnswerItem {
	public String content;
	public String time;
	public boolean replied;
}
