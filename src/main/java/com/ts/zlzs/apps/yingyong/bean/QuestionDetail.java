package com.ts.zlzs.apps.yingyong.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭医生问题详情: 提问, 患者信息, 图片, 回复; status 为 "1" 时问题已关闭
 */
public class QuestionDetail {
	public String title;
	public String content;
	public String gender;
	public String age;
	public String province;
	public String city;
	/** 提问时间, 秒 */
	public String time;
	public String source;
	public String status;
	/** 回复者(本医生)的名字 */
	public String replyUser;
	public ArrayList<String> images = new ArrayList<String>();
	public List<Reply> replies = new ArrayList<Reply>();
}
