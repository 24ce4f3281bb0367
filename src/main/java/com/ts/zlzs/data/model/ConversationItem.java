/*
 * A serializable outpatient conversation entry holding a patient's ids, nickname, avatar, unread
 * count, last-message time and body, area, department, user code and type, tags and several
 * numeric flags, all exposed through accessors.
 */
package com.ts.zlzs.data.model;

import java.io.Serializable;

/**
 * 门诊会话（患者）条目
 */
public class ConversationItem implements Serializable {

	/**
	 * Every field is a String or a primitive, so Java serialization of the whole object needs no
	 * extra handling.
	 */
	private String openid;
	private String groupid;
	private String nickname;
	private String face;
	/**
	 * The unread count defaults to 0 until it is set.
	 */
	private int no_read;
	/**
	 * Stored as a long; this class does not fix its unit.
	 */
	private long time;
	private String body;
	private String area;
	private String dept_name;
	private String did;
	/**
	 * The is_ fields are ints rather than booleans, so callers compare them against numbers; every
	 * one defaults to 0.
	 */
	private int is_srys;
	private int is_zdzx;
	private int is_jtys;
	private int is_bdhz;
	private int is_yizhen;
	private String user_code;
	private int user_type;
	/**
	 * tags is a single String, not a list; any splitting is up to callers.
	 */
	private String tags;

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public int getNo_read() {
		return no_read;
	}

	public void setNo_read(int no_read) {
		this.no_read = no_read;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getDept_name() {
		return dept_name;
	}

	public void setDept_name(String dept_name) {
		this.dept_name = dept_name;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public int getIs_srys() {
		return is_srys;
	}

	public void setIs_srys(int is_srys) {
		this.is_srys = is_srys;
	}

	public int getIs_zdzx() {
		return is_zdzx;
	}

	public void setIs_zdzx(int is_zdzx) {
		this.is_zdzx = is_zdzx;
	}

	public int getIs_jtys() {
		return is_jtys;
	}

	public void setIs_jtys(int is_jtys) {
		this.is_jtys = is_jtys;
	}

	public int getIs_bdhz() {
		return is_bdhz;
	}

	public void setIs_bdhz(int is_bdhz) {
		this.is_bdhz = is_bdhz;
	}

	public int getIs_yizhen() {
		return is_yizhen;
	}

	public void setIs_yizhen(int is_yizhen) {
		this.is_yizhen = is_yizhen;
	}

	public String getUser_code() {
		return user_code;
	}

	public void setUser_code(String user_code) {
		this.user_code = user_code;
	}

	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}
}
