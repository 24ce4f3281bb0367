/*
 * Serializable so that a topic can travel in an Intent; dateline is a long, not text.
 */
package com.ts.zlzs.bean.forum;

import java.io.Serializable;

/**
 * 论坛版块下的一条帖子
 */
public class BbsTopic implements Serializable {
	public String tid;
	public String title;
	public String replies;
	public long dateline;
	public String avatar;
}
