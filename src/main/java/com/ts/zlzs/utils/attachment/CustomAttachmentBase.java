/*
 * Base for custom message attachments: holds a type number and a data object and writes both as
 * one JSON object. The parser creates an instance and fills it through fromJson.
 */
package com.ts.zlzs.utils.attachment;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 云信自定义消息附件，格式：{"type":类型,"data":{...}}
 */
public abstract class CustomAttachmentBase implements MsgAttachment {

	protected int type;
	protected JSONObject data;

	protected CustomAttachmentBase(int type) {
		this.type = type;
	}

	/**
	 * Keeps the given object itself, so later changes made by the caller show up in toJson.
	 */
	public void fromJson(JSONObject data) {
		this.data = data;
	}

	@Override
	public String toJson(boolean send) {
		// The output is the same whether or not send is set.
		JSONObject json = new JSONObject();
		json.put("type", type);
		json.put("data", data);
		return json.toJSONString();
	}
}
