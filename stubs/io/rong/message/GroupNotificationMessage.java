// Stands in for RongCloud's io.rong.message.GroupNotificationMessage (RongCloud is not served): a group event
// (operation and its JSON data), stored by the in-memory RongIM as JSON.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

@MessageTag(value = "RC:GrpNtf", flag = MessageTag.NONE)
public class GroupNotificationMessage extends MessageContent {
    private String operation;
    private String data;

    public GroupNotificationMessage(byte[] bytes) {
        try {
            JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            operation = json.optString("operation", null);
            data = json.optString("data", null);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getOperation() {
        return operation;
    }

    public String getData() {
        return data;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().putOpt("operation", operation).putOpt("data", data).toString()
                    .getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }
}
