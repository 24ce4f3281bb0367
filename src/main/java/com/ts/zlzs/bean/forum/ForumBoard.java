/*
 * Holds a followed board and its latest topics. The fixed flag is set apart from the constructor
 * and reads 0 until setFixed is called.
 */
package com.ts.zlzs.bean.forum;

import java.util.List;

/**
 * 关注的论坛版块，list 为版块下的最新帖子
 */
public class ForumBoard {
	public String fid;
	public String newthread;
	public String name;
	public List<BbsTopic> list;
	private int fixed;

	public ForumBoard() {
	}

	public ForumBoard(String fid, String newthread, String name, List<BbsTopic> list) {
		this.fid = fid;
		this.newthread = newthread;
		this.name = name;
		this.list = list;
	}

	public String getName() {
		return name;
	}

	public List<BbsTopic> getList() {
		return list;
	}

	public int getFixed() {
		return fixed;
	}

	public void setFixed(int fixed) {
		this.fixed = fixed;
	}
}
