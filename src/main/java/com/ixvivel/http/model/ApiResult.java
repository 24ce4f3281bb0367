/*
 * Holds an API response envelope: the numeric code, the message, and the data kept as raw JSON
 * text for a second parsing step. toString prints all three.
 */
package com.ixvivel.http.model;

/**
 * 接口返回的数据 {"code":200,"msg":"","data":...}, data 为原始 json 文本
 */
public class ApiResult {
	private int code;
	private String msg;
	private String data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "ApiResult{code=" + code + ", msg=" + msg + ", data=" + data + "}";
	}
}
