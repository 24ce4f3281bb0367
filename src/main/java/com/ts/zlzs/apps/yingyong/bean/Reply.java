package com.ts.zlzs.apps.yingyong.bean;

/**
 * 问题的一条回复: type "1" 患者, "2" 医生; time 为秒
 */
public class Reply {
	public String content;
	public String type;
	public String replyUser;
	public String time;
}
