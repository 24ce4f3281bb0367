/*
 * A Rong IM message with no content at all; the flag NONE keeps it out of storage and unread
 * counts, and it only acts as a signal.
 */
package com.ts.zlzs.utils.rongplugin;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 更新群组中的用户名片：收到后刷新该群的群成员缓存（见 ZlzsApplication.onReceived），不产生通知
 */
@MessageTag(value = "ZS:update_group_user_info", flag = MessageTag.NONE)
public class UpdateGroupUserInfoMessage extends MessageContent {

	public UpdateGroupUserInfoMessage() {
	}

	/**
	 * There are no fields, so the received bytes are ignored.
	 */
	public UpdateGroupUserInfoMessage(byte[] data) {
	}

	public UpdateGroupUserInfoMessage(Parcel in) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Creator<UpdateGroupUserInfoMessage> CREATOR = new Creator<UpdateGroupUserInfoMessage>() {

		@Override
		public UpdateGroupUserInfoMessage createFromParcel(Parcel source) {
			return new UpdateGroupUserInfoMessage(source);
		}

		@Override
		public UpdateGroupUserInfoMessage[] newArray(int size) {
			return new UpdateGroupUserInfoMessage[size];
		}
	};

	@Override
	public byte[] encode() {
		// An empty JSON object is enough because the message carries no data.
		return "{}".getBytes();
	}

}
