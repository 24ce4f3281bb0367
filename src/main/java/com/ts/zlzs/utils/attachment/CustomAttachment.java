package com.ts.zlzs.utils.attachment;

/**
 * 诊所提示/操作消息（type 0）：data 中的 tip 为提示，op 为操作（end 结束、delay 延时、cancel_timing 取消计时）
 */
public class CustomAttachment extends CustomAttachmentBase {

	public CustomAttachment() {
		super(0);
	}
}
