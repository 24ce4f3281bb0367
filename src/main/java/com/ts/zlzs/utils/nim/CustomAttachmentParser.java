/*
 * Turns attachment JSON from the NIM SDK into a CustomAttachment when its type is 0 and returns
 * null for every other type.
 */
package com.ts.zlzs.utils.nim;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.ts.zlzs.utils.attachment.CustomAttachment;
import com.ts.zlzs.utils.attachment.CustomAttachmentBase;

/**
 * 云信自定义消息解析：{"type":0,"data":{...}} 解析为 CustomAttachment，其他类型不识别（返回 null）
 */
public class CustomAttachmentParser implements MsgAttachmentParser {

	@Override
	public MsgAttachment parse(String attach) {
		try {
			JSONObject json = JSON.parseObject(attach);
			// getIntValue yields 0 when "type" is missing, so such messages are also read as type
			// 0.
			if (json.getIntValue("type") == 0) {
				CustomAttachmentBase attachment = new CustomAttachment();
				attachment.fromJson(json.getJSONObject("data"));
				return attachment;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
