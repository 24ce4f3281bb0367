/*
 * Plain data holder for the logged-in user: AppConfig.getSavedUser fills its public fields from
 * the decrypted JSON with fastjson, and the getters return those fields unchanged.
 */
package com.ts.zlzs.data;

/**
 * 登录用户信息（登录接口返回的 data，另加 login_username / login_password），加密保存在 user_infor_key 中
 */
public class UserInfo2 {

	public String uid, username, realname, avatar, coin, qrcode_url, circle_token, cookies;
	public String kuaiwen, kuaiwen_sid, kuaiwen_realname, kuaiwen_face, kuaiwen_token, kuaiwen_deptname;
	public String kuaiwen_agent, kuaiwen_renzhen;
	public String login_username, login_password;
	public String nickname;
	// 旧版个人主页（他人主页、医友/粉丝列表）读到的医生资料, 旧版个人资料(性别, 生日)
	public String showname, office, profession, goodAt, signature, introduce, head_pic, sex, birthday;
	/**
	 * When the JSON lacks these keys they stay 0, which the codes in this comment read as not
	 * public and not certified.
	 */
	public int set_showname, status_certification;// 旧版: 公开昵称(1), 认证状态(0 未认证, 1 已认证, 2 审核中)

	/**
	 * Only some fields have getters; others, such as coin, nickname and login_password, are read
	 * directly from the public fields.
	 */
	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getRealname() {
		return realname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getCircle_token() {
		return circle_token;
	}

	public String getCookies() {
		return cookies;
	}

	public String getKuaiwen() {
		return kuaiwen;
	}

	public String getKuaiwen_sid() {
		return kuaiwen_sid;
	}

	public String getKuaiwen_face() {
		return kuaiwen_face;
	}

	public String getKuaiwen_agent() {
		return kuaiwen_agent;
	}

	public String getKuaiwen_renzhen() {
		return kuaiwen_renzhen;
	}

	public String status;// 圈子中搜索到的医友："normal" 为可添加，其余为已是好友

	public String getStatus() {
		return status;
	}
}
