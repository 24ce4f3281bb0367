/*
 * Defines a custom message content registered under the tag ZS:Notify that carries a display text,
 * a jump type and a jump target, plus optional sender user info. It converts between three forms:
 * JSON bytes for transport (encode and the byte[] constructor), a Parcel for passing between
 * components (writeToParcel, the Parcel constructor and CREATOR), and direct construction through
 * obtain. The JSON keys and the parcel field order must stay matched on both sides.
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

@MessageTag(value = "ZS:Notify", flag = MessageTag.NONE)
public class OfflineNotifityMessage extends MessageContent {

	private String message;//显示文本
	private String forward;//跳转类型
	private String local_view;//跳转地址
	
	/**
	 * Factory for outgoing messages; user info is left unset, so encode omits the user key unless
	 * setUserInfo is called afterwards.
	 */
	public static OfflineNotifityMessage obtain(String message, String forward, String local_view) {
		OfflineNotifityMessage model = new OfflineNotifityMessage();
		model.message = message;
		model.forward = forward;
		model.local_view = local_view;
		return model;
	}

	public OfflineNotifityMessage() {
	}

	public OfflineNotifityMessage(byte[] data) {

		String jsonStr = null;

		try {
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		// All three text keys are required: getString throws on a missing key, which is logged,
		// and the fields after the missing one stay null; the user object is optional.
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			setMessage(jsonObject.getString("message"));
			setForward(jsonObject.getString("forward"));
			setLocal_view(jsonObject.getString("local_view"));
			
			if (jsonObject.has("user")) {
				setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
			}

		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, user info last; reordering
	 * either side would shift values into the wrong fields.
	 */
	public OfflineNotifityMessage(Parcel in) {
		setMessage(ParcelUtils.readFromParcel(in));
		setForward(ParcelUtils.readFromParcel(in));
		setLocal_view(ParcelUtils.readFromParcel(in));
		setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		ParcelUtils.writeToParcel(dest, message);
		ParcelUtils.writeToParcel(dest, forward);
		ParcelUtils.writeToParcel(dest, local_view);
		ParcelUtils.writeToParcel(dest, getUserInfo());

	}

	public static final Creator<OfflineNotifityMessage> CREATOR = new Creator<OfflineNotifityMessage>() {

		@Override
		public OfflineNotifityMessage createFromParcel(Parcel source) {
			return new OfflineNotifityMessage(source);
		}

		@Override
		public OfflineNotifityMessage[] newArray(int size) {
			return new OfflineNotifityMessage[size];
		}
	};

	/**
	 * 将类中的内容封装成 json 对象，再通过 encode 转成字节数组
	 */
	@Override
	public byte[] encode() {

		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("message", message);
			jsonObj.put("forward", forward);
			jsonObj.put("local_view", local_view);

			// The user key is written only when user info is set, which pairs with the has("user")
			// check when decoding.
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

		return null;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getForward() {
		return forward;
	}

	public void setForward(String forward) {
		this.forward = forward;
	}

	public String getLocal_view() {
		return local_view;
	}

	public void setLocal_view(String local_view) {
		this.local_view = local_view;
	}

}
