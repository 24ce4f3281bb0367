/*
 * Serializable question record whose text fields start as empty strings and whose selected answer
 * starts at -1. toString joins every field into one "/&"-separated line.
 */
package com.ts.zlzs.apps.yikao.bean;

import java.io.Serializable;

public class Question implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Starting every text field at "" means toString prints "null" only if a caller later assigns
	 * null to one of these fields.
	 */
	public String id = "";
	public String sort = "";
	public String ca = "";
	public String cb = "";
	public String cc = "";
	public String cd = "";
	public String ce = "";
	public String cnum = "";
	public String answer = "";
	public String analysis = "";
	public String title = "";

	public boolean isTest;

	public boolean isRight;
	/**
	 * 本题选中的答案，-1:未选择
	 */
	public int checkNum = -1;

	public Question() {
	}

	/**
	 * 拼接为以 /& 分隔的字符串
	 */
	@Override
	public String toString() {
		// Fields are written in declaration order: 14 values joined by 13 "/&" separators, with
		// none at the end. Adding, removing or reordering a field shifts the position of every
		// value after it.
		StringBuilder addid = new StringBuilder();

		addid.append(id).append("/&") // 1
				.append(sort).append("/&") // 2
				.append(ca).append("/&") // 3
				.append(cb).append("/&") // 4
				.append(cc).append("/&") // 5
				.append(cd).append("/&") // 6
				.append(ce).append("/&") // 7
				.append(cnum).append("/&") // 8
				.append(answer).append("/&") // 9
				.append(analysis).append("/&") // 10
				.append(title).append("/&") // 11
				.append(isTest).append("/&") // 12
				.append(isRight).append("/&") // 13
				.append(checkNum); // 14
		return addid.toString();
	}

}
