/*
 * A Rong IM message content that carries a user's id, name and avatar address, plus an optional
 * UserInfo. It is converted in both directions as UTF-8 JSON (encode and the byte[] constructor)
 * and as a Parcel (writeToParcel and the Parcel constructor). The tag stores the message and
 * counts it as unread.
 */
package com.ts.zlzs.utils.rongplugin;

import android.os.Parcel;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名片消息：推荐给好友或群的医圈用户名片
 */
@MessageTag(value = "ZS:IDCard", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class IDCardMessage extends MessageContent {

	private String userid;//用户id
	private String userName;//用户名
	private String userAvatar;//头像地址

	/**
	 * Builds a message ready to send from the three card fields.
	 */
	public static IDCardMessage obtain(String userid, String userName, String userAvatar) {
		IDCardMessage model = new IDCardMessage();
		model.userid = userid;
		model.userName = userName;
		model.userAvatar = userAvatar;
		return model;
	}

	public IDCardMessage() {
	}

	public IDCardMessage(byte[] data) {

		String jsonStr = null;

		try {
			// UTF-8 is a charset every Java platform must support, so the catch is not reached.
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// getString throws when a key is missing, so the fields after it stay null; a card
			// without userName also gets no avatar.
			setUserid(jsonObject.getString("userid"));
			setUserName(jsonObject.getString("userName"));
			setUserAvatar(jsonObject.getString("userAvatar"));

			// The user object is optional and read only when present.
			if (jsonObject.has("user")) {
				setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
			}

		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
	}

	public IDCardMessage(Parcel in) {
		// Reads in the same order writeToParcel writes; changing one without the other mixes up
		// the fields.
		setUserid(ParcelUtils.readFromParcel(in));
		setUserName(ParcelUtils.readFromParcel(in));
		setUserAvatar(ParcelUtils.readFromParcel(in));
		setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Three strings and then the UserInfo, the order the Parcel constructor expects.
		ParcelUtils.writeToParcel(dest, userid);
		ParcelUtils.writeToParcel(dest, userName);
		ParcelUtils.writeToParcel(dest, userAvatar);
		ParcelUtils.writeToParcel(dest, getUserInfo());
	}

	/**
	 * Used by the platform to rebuild messages from a Parcel.
	 */
	public static final Creator<IDCardMessage> CREATOR = new Creator<IDCardMessage>() {

		@Override
		public IDCardMessage createFromParcel(Parcel source) {
			return new IDCardMessage(source);
		}

		@Override
		public IDCardMessage[] newArray(int size) {
			return new IDCardMessage[size];
		}
	};

	/**
	 * 将类中的内容封装成 json 对象，再通过 encode 转成字节数组
	 */
	@Override
	public byte[] encode() {

		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("userid", userid);
			jsonObj.put("userName", userName);
			jsonObj.put("userAvatar", userAvatar);

			// user is added only when a UserInfo is set, matching the has("user") check on decode.
			if (getJSONUserInfo() != null)
				jsonObj.putOpt("user", getJSONUserInfo());
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}

		try {
			return jsonObj.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Reached only if UTF-8 encoding failed.
		return null;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

}
